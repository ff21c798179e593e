package dk.telrevel.affaldsportal2.renoweb.pojos;

/**
 * Answer of the version check: the response status and, in d, the verdict for this app and
 * municipality (see App.VERSION_*) with the message to show.
 */
public class AppVersionInfo {

    private Status status;
    private D d;

    public Status getStatus() {
        return status;
    }

    public D getD() {
        return d;
    }

    public static class D {
        private int status;
        private String message;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
