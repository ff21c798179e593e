package dk.telrevel.affaldsportal2.renoweb.model;

import com.google.gson.Gson;

/**
 * Plain contact holder. Gson uses the field names, underscores included, as JSON keys, so renaming
 * a field changes the JSON written by serialize and read by create.
 */
public class Contact {

    private String _name;
    private String _mobileNumber;
    private String _email;

    /**
     * Model Contact
     */
    public Contact(String name, String number, String email){
        this._name = name;
        this._mobileNumber = number;
        this._email = email;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_mobileNumber() {
        return _mobileNumber;
    }

    public void set_mobileNumber(String _mobileNumber) {
        this._mobileNumber = _mobileNumber;
    }

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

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
     * @return Contact
     */
    public static Contact create(String pojoastext){
        // Gson returns null for a null or empty string, so callers must handle a null Contact.
        Gson gson = new Gson();
        return gson.fromJson(pojoastext, Contact.class);
    }

}
