/*
 * Drives the contact form on a fully set-up address. It opens the form from the drawer and checks
 * the prefilled contact, then rejects a bad phone number with a toast. Finally it saves a new
 * contact and shows that the saved name is still there after a restart.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.ContactInfoFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J8: the contact form from the drawer shows, validates and saves the contact. */
public class ContactInfoTest extends AppTestBase {

    @Test
    public void contactFormShowsValidatesAndSaves() {
        // The prefilled name and number checked below come from the setup path, not from anything
        // typed in this test.
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        tapDrawer(activity, "Kontaktoplysninger");
        assertTrue(shown(activity) instanceof ContactInfoFragment);
        assertEquals("Anna Jensen", ((EditText) activity.findViewById(R.id.tf_contact_name)).getText().toString());
        assertEquals("12345678", ((EditText) activity.findViewById(R.id.tf_contact_tlf)).getText().toString());

        type(activity, R.id.tf_contact_tlf, "tlf");
        activity.findViewById(R.id.finish_contact_button).performClick();
        // A non-numeric phone value keeps the form open and raises this toast instead of saving.
        assertEquals("Udfyld venlist et validt telefonnummer eller intet telefonnummer.", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.tf_contact_name, "Bo Hansen");
        type(activity, R.id.tf_contact_tlf, "+45 87654321");
        activity.findViewById(R.id.finish_contact_button).performClick();
        // Idling the main looper lets the navigation that follows the save finish before the shown
        // fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MainFragment);
        // Reading the contact from App after a restart shows it was stored, not just held by the
        // old activity.
        restart();
        assertEquals("Bo Hansen", App.get_current_contact().get_name());
    }
}
