/*
 * Checks how the app handles each version-check answer. Each test sets up a home address with the
 * base class helpers. It then edits stub.data, pauses and resumes the activity (or restarts the
 * app), and waits on App's static state or on a dialog with the expected message. The cases are:
 * an up-to-date answer followed by a newer config that rebuilds the drawer, a minimum version that
 * sends the user to the store, and a municipality made inactive, whose address is then removed.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.AddressFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.navigation.NavigationDrawerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J11: the version check on every resume, for each status the stub answers. */
public class VersionCheckTest extends AppTestBase {

    @Test
    public void upToDateThenNewerConfigIsFetched() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        // The check finishes after setup returns, so the test polls until App.mAppVersion is
        // filled before it reads status 0.
        await("version check", () -> App.mAppVersion != null);
        assertEquals(0, App.mAppVersion.getD().getStatus());

        JsonObject nordby = stub.data.getAsJsonArray("municipalities").get(0).getAsJsonObject();
        // Raising lastconfigchange to 2000 and renaming the second module entry means the config
        // fetched after the next resume differs in both its timestamp and a module name.
        nordby.addProperty("lastconfigchange", 2000);
        nordby.getAsJsonArray("moduleconfig").get(1).getAsJsonObject().addProperty("navn", "Affaldsguiden");
        resume(activity);
        await("new config", () -> App.get_current_municipality().getLastconfigchange() == 2000);
        // The new timestamp can arrive before the drawer is rebuilt, so the main looper is idled
        // so that posted UI work finishes before the modules are read.
        shadowOf(Looper.getMainLooper()).idle();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        assertEquals("Affaldsguiden", drawer.get_currentModules().get(2).getNavn());
    }

    @Test
    public void outdatedAppPointsToTheStore() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        // A minimum of 9.0 puts the running app below it, so the check after the resume answers
        // with the update message.
        stub.data.addProperty("minimumAppVersion", "9.0");
        resume(activity);
        AlertDialog dialog = awaitDialog("Der er en ny version af appen. Opdater venligst.");
        // Confirming the dialog must start an activity whose data is the store URL from the app's
        // string resources.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.app_url_google_play), store.getDataString());
    }

    @Test
    public void inactiveMunicipalityLosesItsAddresses() {
        // Index 2 is the Vestby entry, and the test keeps the object so it can change its active
        // flag after setup.
        JsonObject vestby = stub.data.getAsJsonArray("municipalities").get(2).getAsJsonObject();
        MainActivity activity = homeInVestby(vestby);

        vestby.addProperty("active", 0);
        resume(activity);
        AlertDialog dialog = awaitDialog("Din kommune bruger ikke længere appen. Dine adresser i kommunen er fjernet.");
        // The removal happens while the dialog is still open: one address remains, and the current
        // address (id 1001) and municipality (code 101) have moved to it.
        assertEquals(1, App.get_user_addresses().size());
        assertEquals(1001, App.get_current_address().getId());
        assertEquals(101, App.get_current_municipality().getMunicipalitycode());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog is confirmed, the address screen's saved list shows only the remaining
        // address.
        assertTrue(shown(activity) instanceof AddressFragment);
        assertEquals(1, ((ListView) activity.findViewById(R.id.saved_addresses_list)).getCount());
    }

    @Test
    public void inactiveMunicipalityBeforeTheListHasCome() {
        JsonObject vestby = stub.data.getAsJsonArray("municipalities").get(2).getAsJsonObject();
        homeInVestby(vestby);

        // A new start, whose municipality list fails to come: one entry is not readable.
        vestby.addProperty("active", 0);
        JsonObject unreadable = new JsonObject();
        unreadable.addProperty("municipalitycode", "x");
        unreadable.addProperty("active", 1);
        stub.data.getAsJsonArray("municipalities").add(unreadable);
        // Clearing the received list makes the restart begin without one, so the removal must work
        // before any list has been read.
        App.receivedMuniList = null;
        restart();
        awaitDialog("Din kommune bruger ikke længere appen. Dine adresser i kommunen er fjernet.");
        assertEquals(1, App.get_user_addresses().size());
        assertEquals(1001, App.get_current_address().getId());
    }

    /** Home at an address in Vestby, for the while it takes part, with one in Nordby beside it. */
    private static MainActivity homeInVestby(JsonObject vestby) {
        // Vestby is made active first so that it can be chosen as an address; the tests switch it
        // off later.
        vestby.addProperty("active", 1);
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        addAddress(activity, "Vestby Kommune", "Gammel Landevej", "Gammel Landevej 7, 9970 Vestby", true);
        tapRow(activity, R.id.saved_addresses_list, "Gammel Landevej 7, 9970 Vestby");
        // Vestby's code is 303, so waiting for both the main screen and that code shows the switch
        // to the Vestby address has finished.
        await("Vestby home", () -> shown(activity) instanceof MainFragment && App.get_current_municipality().getMunicipalitycode() == 303);
        return activity;
    }

    /**
     * Pausing first keeps the lifecycle in order before onResume runs again, and each resume
     * starts a new check.
     */
    private static void resume(MainActivity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Play services' own dialog, from the start, may come after the one awaited. */
    private static AlertDialog awaitDialog(String message) {
        // A one-element array lets the lambda record the match, because a captured local variable
        // cannot be reassigned.
        AlertDialog[] found = new AlertDialog[1];
        await("dialog " + message, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned on each poll, not only the latest, and only a
                // dialog still showing with exactly this message counts.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
