package dk.telrevel.affaldsportal2.renoweb.pojos;

/**
 * Status part of every service response. Id 0 means the request was handled.
 */
public class Status {

    private int id;

    public int getId() {
        return id;
    }
}
