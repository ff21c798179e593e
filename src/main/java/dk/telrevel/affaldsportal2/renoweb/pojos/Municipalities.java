/*
 * Holds a municipality lookup result: a status, an array of municipality entries and a single
 * entry d, in the shape Gson fills from JSON. getList returns an empty array instead of null, and
 * getD creates and keeps a blank entry on its first call, so both give callers a non-null value.
 * Each entry carries a municipality's code, name, logo path, web service path and key, several int
 * flags and its module settings. An entry can also be turned into a JSON string and back.
 */
package dk.telrevel.affaldsportal2.renoweb.pojos;

import android.util.Log;

import com.google.gson.Gson;

public class Municipalities {
    /**
     * Package-private fields, so other classes in this package can read them directly and get past
     * the null handling in the getters.
     */
    List[] list;
    List d;
    Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List[] getList() {
        if (list != null) {
            return list;
        } else {
            return new List[0];
        }
    }


    public void setList(List[] list) {
        this.list = list;
    }

    public List getD() {
        // Unlike getList, the blank entry is stored. Later calls return the same object and
        // changes to it persist; its ints are 0 and its strings null.
        if (d == null) {
            d = new List();
        }
        return d;
    }

    public void setD(List d) {
        this.d = d;
    }

    /**
     * Named List, which hides java.util.List inside this file.
     */
    public static class List {
        private int municipalitycode;
        private String municipalityname;
        private String municipalitylogopath;
        private int active;
        private int testmunicipality;
        private String webservicepath;
        private String appname;
        /**
         * Flags such as active, testmunicipality, contactmandatory and handleaddresseswithmateriel
         * are ints, not booleans. ValidateUserInput treats contactmandatory equal to 1 as on.
         */
        private int contactmandatory;
        private int handleaddresseswithmateriel;
        private String webserviceapikey;
        private int lastconfigchange;
        /**
         * Null when absent; getModuleconfig returns it as is, so callers need a null check before
         * looping.
         */
        private Moduleconfig[] moduleconfig;

        /**
         * Serialize the class to JSON
         *
         * @return Serialized string
         */
        public String serialize(){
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
            // Gson sets fields by reflection, not through setters, so the setters below that write
            // a verbose log line are not called while parsing.
            return gson.fromJson(pojoastext, List.class);
        }

        public int getHandleaddresseswithmateriel() {
            return handleaddresseswithmateriel;
        }

        public void setHandleaddresseswithmateriel(int handleaddresseswithmateriel) {
            this.handleaddresseswithmateriel = handleaddresseswithmateriel;
        }

        public Moduleconfig[] getModuleconfig() {
            return moduleconfig;
        }

        public void setModuleconfig(Moduleconfig[] moduleconfig) {
            this.moduleconfig = moduleconfig;
        }

        public int getLastconfigchange() {
            return lastconfigchange;
        }

        public void setLastconfigchange(int lastconfigchange) {
            this.lastconfigchange = lastconfigchange;
        }

        public String getWebserviceapikey() {
            return webserviceapikey;
        }

        public void setWebserviceapikey(String webserviceapikey) {
            this.webserviceapikey = webserviceapikey;
        }

        public int getContactmandatory() {
            return contactmandatory;
        }

        public void setContactmandatory(int contactmandatory) {
            this.contactmandatory = contactmandatory;
        }

        public int getMunicipalitycode() {
            return municipalitycode;
        }

        public void setMunicipalitycode(int municipalitycode) {
            this.municipalitycode = municipalitycode;
        }

        public String getAppname() {
            return appname;
        }

        public void setAppname(String appname) {
            this.appname = appname;
        }

        public String getWebservicepath() {
            return webservicepath;
        }

        public void setWebservicepath(String webservicepath) {
            Log.v("--affaldsportal--","***************************************"+municipalitylogopath);
            this.webservicepath = webservicepath;
        }

        public int getActive() {
            return active;
        }

        public void setActive(int active) {
            this.active = active;
        }

        public int getTestmunicipality() {
            return testmunicipality;
        }

        public void setTestmunicipality(int testmunicipality) {
            this.testmunicipality = testmunicipality;
        }

        public String getMunicipalitylogopath() {
            return municipalitylogopath;
        }

        public void setMunicipalitylogopath(String municipalitylogopath) {
            Log.v("--affaldsportal--","***************************************"+municipalitylogopath);
            this.municipalitylogopath = municipalitylogopath;
        }

        public String getMunicipalityname() {
            return municipalityname;
        }

        public void setMunicipalityname(String municipalityname) {
            this.municipalityname = municipalityname;
        }




    }

}
