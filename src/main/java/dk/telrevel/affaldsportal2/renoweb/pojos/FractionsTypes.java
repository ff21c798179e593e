/*
 * Holds the fraction list from a service answer, each entry with an id, module id and name;
 * getList gives an empty array when the answer had no list, so callers can loop without a null
 * check.
 */
package dk.telrevel.affaldsportal2.renoweb.pojos;

/**
 * Response wrapper holding the fractions a report can be about.
 */
public class FractionsTypes {

    private List[] list;

    public List[] getList() {
        return list != null ? list : new List[0];
    }

    public static class List {
        private int id;
        private int moduleid;
        private String name;

        public int getId() {
            return id;
        }

        public int getModuleid() {
            return moduleid;
        }

        public String getName() {
            return name;
        }
    }
}
