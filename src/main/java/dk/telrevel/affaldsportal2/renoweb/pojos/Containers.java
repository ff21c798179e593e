package dk.telrevel.affaldsportal2.renoweb.pojos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Response wrapper holding the containers (equipment) on one address.
 */
public class Containers {

    private List[] list;

    /**
     * Never returns null. A missing list yields an empty array.
     */
    public List[] getList() {
        return list != null ? list : new List[0];
    }

    public static class List {
        private int id;
        private String name;
        private int fractionid;
        private int rwadrid;
        private boolean sharedEquipment;
        private int sharedEquipmentAddressId;
        /**
         * Ends in the date as dd-MM-yyyy, for example "Mandag 21-12-2026".
         */
        private String nextpickupdate;
        private Module module;
        /**
         * Parsed from nextpickupdate by MainFragment; transient, so Gson neither reads nor
         * writes it.
         */
        private transient Date convertedDate;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getFractionid() {
            return fractionid;
        }

        public int getRwadrid() {
            return rwadrid;
        }

        public boolean isSharedEquipment() {
            return sharedEquipment;
        }

        public int getSharedEquipmentAddressId() {
            return sharedEquipmentAddressId;
        }

        public String getNextpickupdate() {
            return nextpickupdate;
        }

        public Module getModule() {
            return module;
        }

        public Date getConvertedDate() {
            return convertedDate;
        }

        public void setConvertedDate(Date convertedDate) {
            this.convertedDate = convertedDate;
        }

        /**
         * The Danish weekday, a comma, then the date: "mandag, 21.12.2026". MainFragment splits
         * the text at the comma.
         */
        public String getConvertedDateToString() {
            return new SimpleDateFormat("EEEE, dd.MM.yyyy", new Locale("da", "DK")).format(convertedDate);
        }
    }

    public static class Module {
        private String name;
        private String fractionname;

        public String getName() {
            return name;
        }

        public String getFractionname() {
            return fractionname;
        }
    }
}
