/*
 * Appends query parameters to a URL: the current municipality code, plus the address id and the
 * contact details when App holds them.
 */
package dk.telrevel.affaldsportal2.fragments.utils;

import android.net.Uri;

import dk.telrevel.affaldsportal2.App;

public class Utils {
    public static String formatUrlStringWithMuniCodeMyAddressAndContactName(String url) {
        // Starts the query with "?", so the URL passed in should have no query part already.
        url += "?municipalitycode=" + App.get_current_municipality().getMunicipalitycode();
        if (App.get_current_address() != null) {
            url += "&myaddressid=" + App.get_current_address().getId();
        }
        if (App.get_current_contact() != null) {
            // Only the contact values go through Uri.encode, so "Ole Hansen" becomes
            // "Ole%20Hansen"; the code and id are appended as they are.
            url += "&contactname=" + Uri.encode(App.get_current_contact().get_name()) + "&contactmail=" + Uri.encode(App.get_current_contact().get_email())
                    + "&contactmobile=" + Uri.encode(App.get_current_contact().get_mobileNumber());
        }
        return url;
    }
}
