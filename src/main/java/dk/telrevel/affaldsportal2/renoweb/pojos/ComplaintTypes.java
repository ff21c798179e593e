package dk.telrevel.affaldsportal2.renoweb.pojos;

/**
 * Response wrapper holding the complaint types of one fraction and module.
 */
public class ComplaintTypes {

    private List[] list;

    /**
     * Never returns null. A missing list yields an empty array.
     */
    public List[] getList() {
        return list != null ? list : new List[0];
    }

    /**
     * Sorted by name, so the complaint list reads alphabetically.
     */
    public static class List implements Comparable<List> {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(List other) {
            return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
        }
    }
}
