/*
 * Drives the saved-address screens end to end against the stub services, using AppTestBase's
 * helpers to set up a first address and add more. The tests check what a user would see: the
 * address list, the address, pickup label and message count on the home screen, and the text of
 * the latest alert dialog. The private helpers long-press a row, press the positive button of the
 * newest dialog and read that dialog's message. The first two then let the main looper run, so the
 * app has reacted before the next assertion.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.AddressFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J7: the saved addresses: adding one, switching, deleting, and one whose municipality left. */
public class AddressesTest extends AppTestBase {

    @Test
    public void addAnotherAddressAndSwitchToIt() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        ListView list = addAddress(activity, "Sydby Kommune", "Torvet", "Torvet 1, 9980 Sydby", true);
        // A new address is added after the existing ones, so the first address set up stays at row
        // 0.
        assertEquals("Skolevej 1, 9990 Nordby", list.getItemAtPosition(0));
        // The list ticks the address in use, which is still Nordby until row 1 is tapped.
        await("current address checked", () -> list.getCheckedItemPosition() == 0);

        shadowOf(list).performItemClick(1);
        await("home", () -> shown(activity) instanceof MainFragment);
        assertEquals("Torvet 1, 9980 Sydby", ((TextView) activity.findViewById(R.id.tfAddress)).getText().toString());
        // The current municipality changes with the address; 202 is the code the test expects for
        // Sydby.
        assertEquals(202, App.get_current_municipality().getMunicipalitycode());
        // Sydby's pickup data and messages arrive from the stub only after the switch, so the test
        // waits for them.
        await("Sydby's pickup", () -> "I dag".equals(((TextView) activity.findViewById(R.id.tf_bigDay)).getText().toString()));
        ListView messages = activity.findViewById(R.id.infoList);
        await("Sydby's message", () -> messages.getCount() == 1);
    }

    @Test
    public void deletingRefusesTheLastAndTheCurrentAddress() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        tapDrawer(activity, "Adresser");
        await("address list", () -> shown(activity) instanceof AddressFragment);
        // With a single address saved, a long press brings up a refusal instead of a confirmation.
        longPress(activity, 0);
        assertEquals("Du skal tilføje en adresse for at kunne slette den valgte.", latestMessage());

        ListView list = addAddress(activity, "Nordby Kommune", "Skovvej", "Skovvej 2, 9990 Nordby", false);
        // Row 0 is still the address in use, so after the confirmation the app refuses and the
        // count stays at 2.
        longPress(activity, 0);
        confirm();
        assertEquals("Du kan ikke slette den adresse du har valgt. Tilføj en ny først.", latestMessage());
        assertEquals(2, list.getCount());

        // Row 1 is neither the last address nor the current one, so it is removed both from the
        // list and from the stored addresses.
        longPress(activity, 1);
        assertEquals("Vil du slette Skovvej 2, 9990 Nordby?", latestMessage());
        confirm();
        assertEquals(1, list.getCount());
        assertEquals(1, App.get_user_addresses().size());
    }

    @Test
    public void addressWhoseMunicipalityLeftIsDropped() {
        // Marks the stub's third municipality entry as active so the Vestby address can be added;
        // the line after adding it withdraws that entry again.
        stub.data.getAsJsonArray("municipalities").get(2).getAsJsonObject().addProperty("active", 1);
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        addAddress(activity, "Vestby Kommune", "Gammel Landevej", "Gammel Landevej 7, 9970 Vestby", true);
        stub.data.getAsJsonArray("municipalities").get(2).getAsJsonObject().addProperty("active", 0);

        // Going home and reopening the address list makes the app fetch the municipality list
        // again, and it now has two entries.
        activity.onBackPressed();
        await("home", () -> shown(activity) instanceof MainFragment);
        tapDrawer(activity, "Adresser");
        await("new municipality list", () -> App.receivedMuniList != null && App.receivedMuniList.length == 2);
        // Tapping the address whose municipality is no longer listed makes the app warn and drop
        // it, leaving the remaining address current.
        shadowOf((ListView) activity.findViewById(R.id.saved_addresses_list)).performItemClick(1);
        await("home", () -> shown(activity) instanceof MainFragment);
        assertTrue(latestMessage().startsWith("Bemærk kommune udgået."));
        assertEquals(1, App.get_user_addresses().size());
        assertEquals(1001, App.get_current_address().getId());
    }

    private static void longPress(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.saved_addresses_list);
        // Calls the list's long-click listener directly, passing the row as both position and id,
        // instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
