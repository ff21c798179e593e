/*
 * Checks a contact form's name, phone and email. It returns an empty string when they pass, or a
 * Danish message for the first field that fails, checked in the order name, phone, email. Whether
 * the fields are required depends on the current municipality's contactmandatory flag and on the
 * selected contact function.
 */
package dk.telrevel.affaldsportal2.renoweb.model;

import android.text.TextUtils;
import android.util.Patterns;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.fragments.ContactInfoFragment;

import java.util.regex.Pattern;

public class ValidateUserInput {



    /**
     * Returns false for null or empty text without touching the pattern; otherwise the whole text
     * must match, not just a part of it.
     */
    private boolean isValidInput(CharSequence target, Pattern pattern){
       if(TextUtils.isEmpty(target)){
           return false;
       }else{
           return pattern.matcher(target).matches();
       }
    }

    /**
     * Precondition: name, phone and email must be non-null, because isEmpty is called on them
     * directly. Example: with contactmandatory at 1 and the report option, an empty name returns
     * the name message at once, and phone and email are not looked at.
     */
    public String checkInputsIfReturningEmptyStringItsValid(String name, String phone, String email, int selectedOption){
        if(App.get_current_municipality().getContactmandatory() == 1 && selectedOption == ContactInfoFragment.CONTACT_FUNCTION_REPORT){
            // Allows only letters of any script, spaces, dots, apostrophes and hyphens, so
            // "Anne-Marie O'Neil" passes but a name containing a digit fails.
            if (name.isEmpty() || !isValidInput(name, Pattern.compile("^[\\p{L} .'-]+$"))){
                return "Udfyld venlist navn.";
            }else if(phone.isEmpty() || !isValidInput(phone, Patterns.PHONE)){
                return "Udfyld venlist telefonnummer.";
            }else if(email.isEmpty() || !isValidInput(email, Patterns.EMAIL_ADDRESS)){
                return "Udfyld venlist email.";
            }
        }else{
            // Otherwise, for options 1 to 3, every field is optional, but any value given must be
            // valid. Any other option skips all checks.
            if(selectedOption == ContactInfoFragment.CONTACT_FUNCTION_INITIAL_SETUP || selectedOption == ContactInfoFragment.CONTACT_FUNCTION_UPDATE_CURRENT || selectedOption == ContactInfoFragment.CONTACT_FUNCTION_REPORT){
                if (!name.isEmpty() && !isValidInput(name, Pattern.compile("^[\\p{L} .'-]+$"))){
                    return "Udfyld venlist et validt navn eller intet navn.";
                }else if (!phone.isEmpty() && !isValidInput(phone, Patterns.PHONE)){
                    return "Udfyld venlist et validt telefonnummer eller intet telefonnummer.";
                }else if (!email.isEmpty() && !isValidInput(email, Patterns.EMAIL_ADDRESS)){
                    return "Udfyld venlist en valid email eller ingen email.";
                }
            }
        }
        return "";
    }



}
