/*
 * Holds an address lookup result as a status plus an array of address entries, in the shape Gson
 * fills from JSON. getList never returns null: a missing array becomes a new empty array, so
 * callers can loop without a null check. Each entry carries street, number, floor, coordinate and
 * id fields. An entry can also turn itself into a JSON string and be rebuilt from one, so a single
 * address can be passed around as text.
 */
package dk.telrevel.affaldsportal2.renoweb.pojos;

import com.google.gson.Gson;

public class Addresses {

    private Status status;
    /**
     * Null when the JSON had no list; read it through getList rather than the field.
     */
    private List[] list;

    public Status getStatus() {
        return status;
    }
    public void setStatus(Status value) {
        this.status = value;
    }

    public List[] getList() {
        // When list is null, a new zero-length array is made on each call and is not stored, so
        // the field itself stays null.
        if (list != null) {
            return list;
        } else {
            return new List[0];
        }
    }
    public void setList(List[] value) {
        this.list = value;
    }


    /**
     * Static nested class named List. Inside this file the name hides java.util.List, so code here
     * that wants the collection type must spell out its full name.
     */
    public static class List {
        private String postalcode;
        /**
         * Both coordinates are kept as text as received, so callers must parse them before doing
         * any arithmetic.
         */
        private String xcoord;
        private String streetcode;
        private String letter;
        private String presentationString;
        private String ycoord;
        private String districtName;
        private String propertynumber;
        private String floor;
        private String suite;
        private String streetname;
        /**
         * Reads false when absent from the JSON.
         */
        private boolean fulllist;
        /**
         * These ints read 0 when the JSON lacks them, so a stored 0 cannot be told apart from a
         * missing value.
         */
        private int id;
        private int distance;
        private int streetBuildingIdentifier;
        private int municipalityId;

        public String getPostalcode() {
            return postalcode;
        }

        public void setPostalcode(String postalcode) {
            this.postalcode = postalcode;
        }

        public String getXcoord() {
            return xcoord;
        }

        public void setXcoord(String xcoord) {
            this.xcoord = xcoord;
        }

        public String getStreetcode() {
            return streetcode;
        }

        public void setStreetcode(String streetcode) {
            this.streetcode = streetcode;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        public String getPresentationString() {
            return presentationString;
        }

        public void setPresentationString(String presentationString) {
            this.presentationString = presentationString;
        }

        public String getYcoord() {
            return ycoord;
        }

        public void setYcoord(String ycoord) {
            this.ycoord = ycoord;
        }

        public String getDistrictName() {
            return districtName;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }

        public String getPropertynumber() {
            return propertynumber;
        }

        public void setPropertynumber(String propertynumber) {
            this.propertynumber = propertynumber;
        }

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public String getSuite() {
            return suite;
        }

        public void setSuite(String suite) {
            this.suite = suite;
        }

        public String getStreetname() {
            return streetname;
        }

        public void setStreetname(String streetname) {
            this.streetname = streetname;
        }

        public boolean isFulllist() {
            return fulllist;
        }

        public void setFulllist(boolean fulllist) {
            this.fulllist = fulllist;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getStreetBuildingIdentifier() {
            return streetBuildingIdentifier;
        }

        public void setStreetBuildingIdentifier(int streetBuildingIdentifier) {
            this.streetBuildingIdentifier = streetBuildingIdentifier;
        }

        /**
         * Serialize the class to JSON
         *
         * @return Serialized string
         */
        public String serialize(){
            // Gson writes every non-transient field under its Java name, including fields with no
            // getter, and leaves out null fields by default.
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /***
         * Create a class by de-serializing a JSON string
         *
         * @param pojoastext the JSON string to de-serialize
         * @return List
         */
        public static List create(String pojoastext){
            Gson gson = new Gson();
            // Gson returns null for a null or empty input string and throws JsonSyntaxException on
            // malformed JSON, so callers must handle both outcomes.
            return gson.fromJson(pojoastext, List.class);
        }

        public int getMunicipalityId() {
            return municipalityId;
        }

        public void setMunicipalityId(int municipalityId) {
            this.municipalityId = municipalityId;
        }
    }

}
