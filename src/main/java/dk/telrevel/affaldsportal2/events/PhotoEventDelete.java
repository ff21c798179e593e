/*
 * Holds one integer id that is set when the object is built and can be read or replaced through
 * its getter and setter.
 */
package dk.telrevel.affaldsportal2.events;

public class PhotoEventDelete {

    private int _id;

    public PhotoEventDelete(int id) {
        _id = id;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
