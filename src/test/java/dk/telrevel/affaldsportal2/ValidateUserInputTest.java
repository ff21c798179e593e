/*
 * Calls ValidateUserInput directly for modes 1 to 3, setting the current municipality first,
 * because the mandatory rules depend on its contactmandatory flag. An empty string result means
 * valid; otherwise the result is the toast text. With the flag off, empty fields pass and only
 * malformed ones are refused in every mode. With the flag on, mode 3 needs every field, while mode
 * 1 still accepts all fields empty.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;

import dk.telrevel.affaldsportal2.renoweb.model.ValidateUserInput;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact rules of setup (1), the contact form (2) and the report (3). */
@RunWith(RobolectricTestRunner.class)
public class ValidateUserInputTest {

    private final ValidateUserInput validator = new ValidateUserInput();

    private static void municipalityWithContactMandatory(int mandatory) {
        // The validator reads App's current municipality, so each test must set it before
        // validating.
        App.set_current_municipality(Municipalities.List.create("{\"municipalitycode\": 1, \"contactmandatory\": " + mandatory + "}"));
    }

    @Test
    public void emptyFieldsPassButInvalidOnesAreRefused() {
        municipalityWithContactMandatory(0);
        for (int mode : new int[]{1, 2, 3}) {
            // Empty fields are valid in every mode here, because contact is not mandatory.
            assertEquals("", validator.checkInputsIfReturningEmptyStringItsValid("", "", "", mode));
            assertEquals("Udfyld venlist et validt navn eller intet navn.", validator.checkInputsIfReturningEmptyStringItsValid("Anna 2", "", "", mode));
            assertEquals("Udfyld venlist et validt telefonnummer eller intet telefonnummer.", validator.checkInputsIfReturningEmptyStringItsValid("Anna", "abc", "", mode));
            assertEquals("Udfyld venlist en valid email eller ingen email.", validator.checkInputsIfReturningEmptyStringItsValid("Anna", "12345678", "anna@", mode));
        }
    }

    @Test
    public void reportNeedsEveryFieldOnlyWhereContactIsMandatory() {
        municipalityWithContactMandatory(1);
        assertEquals("Udfyld venlist navn.", validator.checkInputsIfReturningEmptyStringItsValid("", "12345678", "a@b.dk", 3));
        assertEquals("Udfyld venlist telefonnummer.", validator.checkInputsIfReturningEmptyStringItsValid("Anna", "", "a@b.dk", 3));
        // In mandatory mode an email without a dotted domain gets the missing-email message, not
        // the invalid-email one that mode-free checks give.
        assertEquals("Udfyld venlist email.", validator.checkInputsIfReturningEmptyStringItsValid("Anna", "12345678", "a@b", 3));
        // Letters with diacritics, an apostrophe and a hyphen pass in a name, and a leading plus
        // with spaces passes in a phone number.
        assertEquals("", validator.checkInputsIfReturningEmptyStringItsValid("Åse O'Neil-Bø", "+45 12 34 56 78", "a@b.dk", 3));
        // Setup and the contact form keep every field optional even there.
        assertEquals("", validator.checkInputsIfReturningEmptyStringItsValid("", "", "", 1));
    }
}
