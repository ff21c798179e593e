package dk.telrevel.affaldsportal2.renoweb.pojos;

/**
 * Response wrapper holding the roads that matched the search.
 */
public class Roads {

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

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
