/*
 * Holds one module setting as plain fields with getters and setters: a sort value, an icon id, a
 * name, a municipality number, a URL and a function number. Municipalities.List keeps an array of
 * these for each municipality.
 */
package dk.telrevel.affaldsportal2.renoweb.pojos;

public class Moduleconfig {
    /**
     * The int fields read 0 when the JSON does not give them.
     */
    private int sortering;
    private int ikonid;
    private String navn;
    private int kommunenr;
    private String url;
    private int funktion;


    public int getSortering() {
        return sortering;
    }

    public void setSortering(int sortering) {
        this.sortering = sortering;
    }

    public int getIkonid() {
        return ikonid;
    }

    public void setIkonid(int ikonid) {
        this.ikonid = ikonid;
    }

    public String getNavn() {
        return navn;
    }

    public void setNavn(String navn) {
        this.navn = navn;
    }

    public int getKommunenr() {
        return kommunenr;
    }

    public void setKommunenr(int kommunenr) {
        this.kommunenr = kommunenr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFunktion() {
        return funktion;
    }

    public void setFunktion(int funktion) {
        this.funktion = funktion;
    }
}
