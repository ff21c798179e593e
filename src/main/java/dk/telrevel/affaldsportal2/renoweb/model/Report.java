/*
 * Holds the values for one report as a mutable bean: address and municipality codes, a key, type
 * and module numbers, notifier contact fields, a comment, a road flag, a photo list and id
 * strings. Each field is read and written through a getter and setter pair that does no checking.
 * Defaults are set where the fields are declared. A new instance therefore starts with type 2,
 * module 0, and empty notifier, comment and problem id strings. The key, user id, road flag,
 * photos and material ids stay null until they are set.
 */
package dk.telrevel.affaldsportal2.renoweb.model;

import java.util.ArrayList;

public class Report {
    private int _addressId; //addressid
    private int _municipalitycode;//kommune.nr.
    private String _apikey;
    /**
     * Starts at 2 rather than 0, so a report built without calling the setter carries type 2.
     */
    private int _deviationtype = 2;
    private int _moduleid = 0;
    /**
     * The notifier strings start empty rather than null, so a caller can call isEmpty on them
     * without a null check unless a setter has stored null.
     */
    private String _notifiername = ""; //Reporters Navn
    private String _notifierphone = ""; //Reporters telefon
    private String _notifieremail = ""; //Reporters email
    private String _notifiermobile = ""; //Reporters SMS#
    private String _comment = "";
    /**
     * Boxed Boolean, so it has three states: null until set, then true or false. Unboxing the
     * getter's result into a boolean throws if it was never set.
     */
    private Boolean _entireroad; //Hele denne vej Y/N
    /**
     * Null until set_photos is called. The setter keeps the caller's list object itself, so later
     * changes to that list show through get_photos.
     */
    private ArrayList<String> _photos;
    private String _materielids; //ID of problemer
    /**
     * Unlike its neighbours, this field has no leading underscore and starts as an empty string,
     * not null.
     */
    private String problemtypeids = "";
    private String _userid;

    public int get_addressId() {
        return _addressId;
    }

    public void set_addressId(int _addressId) {
        this._addressId = _addressId;
    }

    public int get_municipalitycode() {
        return _municipalitycode;
    }

    public void set_municipalitycode(int _municipalitycode) {
        this._municipalitycode = _municipalitycode;
    }

    public String get_apikey() {
        return _apikey;
    }

    public void set_apikey(String _apikey) {
        this._apikey = _apikey;
    }

    public int get_deviationtype() {
        return _deviationtype;
    }

    public void set_deviationtype(int _deviationtype) {
        this._deviationtype = _deviationtype;
    }

    public int get_moduleid() {
        return _moduleid;
    }

    public void set_moduleid(int _moduleid) {
        this._moduleid = _moduleid;
    }

    public String get_notifiername() {
        return _notifiername;
    }

    public void set_notifiername(String _notifiername) {
        this._notifiername = _notifiername;
    }

    public String get_notifierphone() {
        return _notifierphone;
    }

    public void set_notifierphone(String _notifierphone) {
        this._notifierphone = _notifierphone;
    }

    public String get_notifieremail() {
        return _notifieremail;
    }

    public void set_notifieremail(String _notifieremail) {
        this._notifieremail = _notifieremail;
    }

    public String get_notifiermobile() {
        return _notifiermobile;
    }

    public void set_notifiermobile(String _notifiermobile) {
        this._notifiermobile = _notifiermobile;
    }

    public String get_comment() {
        return _comment;
    }

    public void set_comment(String _comment) {
        this._comment = _comment;
    }

    public String getProblemtypeids() {
        return problemtypeids;
    }

    public void setProblemtypeids(String problemtypeids) {
        this.problemtypeids = problemtypeids;
    }

    public String get_userid() {
        return _userid;
    }

    public void set_userid(String _userid) {
        this._userid = _userid;
    }

    public Boolean get_entireroad() {
        return _entireroad;
    }

    public void set_entireroad(Boolean _entireroad) {
        this._entireroad = _entireroad;
    }

    public ArrayList<String> get_photos() {
        return _photos;
    }

    public void set_photos(ArrayList<String> _photos) {
        this._photos = _photos;
    }

    public String get_materielids() {
        return _materielids;
    }

    public void set_materielids(String _materielids) {
        this._materielids = _materielids;
    }
}
