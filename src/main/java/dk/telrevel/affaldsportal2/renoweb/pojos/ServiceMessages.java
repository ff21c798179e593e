/*
 * Holds the title and text of each operational message; getList returns an empty array instead of
 * null when the answer carried no list.
 */
package dk.telrevel.affaldsportal2.renoweb.pojos;

/**
 * Response wrapper holding the municipality's operational messages.
 */
public class ServiceMessages {

    private List[] list;

    public List[] getList() {
        return list != null ? list : new List[0];
    }

    public static class List {
        private String title;
        private String message;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
