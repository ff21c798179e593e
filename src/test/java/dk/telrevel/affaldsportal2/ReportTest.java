/*
 * Walks the fragment-per-step report from the drawer entry through fraction, material, complaint,
 * comment with photos, contact, summary and send. Each step is a separate fragment that shown()
 * can identify. Besides the full path, the tests cover validation toasts on next, the exact fields
 * the stub recorded, back on the send screen, sends refused by the service or left mid-way, a
 * recreate after sending, lists that cannot be fetched, an address without equipment, and the
 * shared joinList helper. The local next helper idles the main looper before and after the click,
 * so queued transactions and callbacks settle around each press.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragment;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentCommetPhoto;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentContactInfo;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectComplaint;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectMaterial;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSendReport;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSummery;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J9: reporting a missed pickup, step by step, to the stub. */
public class ReportTest extends AppTestBase {

    @Test
    public void reportWithPhotosReachesTheStub() throws IOException {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        tapDrawer(activity, "Manglende afhentning");
        tapRow(activity, R.id.selectFractionListView, "Papir");
        // Papir has more than one bin at this address, so the material step shows instead of the
        // complaint step.
        assertTrue(shown(activity) instanceof FragmentSelectMaterial);

        // Equipment on the address and shared equipment from another address can't go together.
        tapRow(activity, R.id.selectMaterialListView, "Papir 240 L");
        tapRow(activity, R.id.selectMaterialListView, "Papir 660 L, fælles");
        next(activity);
        assertEquals("Du kan kun vælge materiel som enten står på din adresse eller fra en fællesordning.", ShadowToast.getTextOfLatestToast());
        tapRow(activity, R.id.selectMaterialListView, "Papir 660 L, fælles");
        next(activity);
        assertTrue(shown(activity) instanceof FragmentSelectComplaint);

        // rowOf gives the row's position. Waiting for position 1 makes sure the complaint list has
        // loaded before next is pressed with nothing selected.
        await("complaints", () -> rowOf(activity.findViewById(R.id.selectComplainTypesList), "Beholderen er ikke tømt") == 1);
        next(activity);
        // Next with no complaint chosen stays on the step and shows this toast.
        assertEquals("Du skal vælge mindst et klagepunkt.", ShadowToast.getTextOfLatestToast());
        tapRow(activity, R.id.selectComplainTypesList, "Beholderen er ikke tømt");
        next(activity);
        assertTrue(shown(activity) instanceof FragmentCommetPhoto);

        grantPhotoPermissions(activity);
        type(activity, R.id.tf_comment, "Papiret blev ikke hentet.");
        takePhoto(activity);
        activity.findViewById(R.id.btnPickPhoto).performClick();
        // The gallery pick is not run. The started intent is captured, and a fresh JPEG in the
        // cache dir is handed back as its RESULT_OK data Uri.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        LinearLayout photos = activity.findViewById(R.id.photoLayout);
        // Two holders now exist: one from the camera and one from the gallery.
        assertEquals(2, photos.getChildCount());
        // Deleting the first holder leaves one photo, so only Billede0 is sent and Billede1 is
        // absent at 267.
        photos.getChildAt(0).findViewById(R.id.btnDeletePhotoHolder).performClick();
        assertEquals(1, photos.getChildCount());
        next(activity);

        assertTrue(shown(activity) instanceof FragmentContactInfo);
        assertEquals("Anna Jensen", text(activity, R.id.tf_complaint_name));
        // A malformed email is refused on next, and the flow stays on the contact step until a
        // valid one is typed.
        type(activity, R.id.tf_complaint_email, "anna@");
        next(activity);
        assertEquals("Udfyld venlist en valid email eller ingen email.", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.tf_complaint_email, "anna@example.com");
        next(activity);

        assertTrue(shown(activity) instanceof FragmentSummery);
        String summary = text(activity, R.id.tf_summery);
        // Unlike the single-screen report, this summary also contains the chosen address.
        for (String part : new String[]{"Beholderen er ikke tømt", "Papir 240 L", "Anna Jensen", "Skolevej 1, 9990 Nordby",
                "Papiret blev ikke hentet.", "Du har tilføjet 1 billede(r)"}) {
            assertTrue(part + " in " + summary, summary.contains(part));
        }
        next(activity);

        assertTrue(shown(activity) instanceof FragmentSendReport);
        await("case number", () -> text(activity, R.id.tvCaseNumber).startsWith("Dit sagsnummer er: "));
        Map<String, Object> report = stub.reports.get(0);
        assertEquals("Dit sagsnummer er: " + report.get("casenumber"), text(activity, R.id.tvCaseNumber));
        // Every pair is compared as a string, and the field name is the assertion message, so a
        // mismatch names the field.
        String[][] parts = {{"municipalitycode", "101"}, {"apikey", "nordby-key"}, {"moduleid", "12"}, {"deviationtype", "2"},
                {"addressid", "1001"}, {"notifiername", "Anna Jensen"}, {"notifiermobile", "12345678"},
                {"notifieremail", "anna@example.com"}, {"comment", "Papiret blev ikke hentet."}, {"problemtypeids", "4"},
                {"materielid", "502"}, {"origin", "103"}};
        for (String[] part : parts) {
            assertEquals(part[0], part[1], report.get(part[0]));
        }
        assertTrue(((byte[]) report.get("file:Billede0")).length > 0);
        assertFalse(report.containsKey("file:Billede1"));

        // Back is swallowed here; the button goes home.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof FragmentSendReport);
        // The next button on the send screen is the only way home shown here.
        next(activity);
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void singleContainerSkipsEquipmentMandatoryContactAndRefusedSend() {
        // At this address Restaffald has one bin, so the fraction tap goes straight to the
        // complaint step, and the summary still names that bin at 293.
        MainActivity activity = setUpAddress(passWelcome(), "Sydby Kommune", "Torvet", "Torvet 1, 9980 Sydby");
        tapDrawer(activity, "Manglende afhentning");
        tapRow(activity, R.id.selectFractionListView, "Restaffald");
        assertTrue(shown(activity) instanceof FragmentSelectComplaint);
        tapRow(activity, R.id.selectComplainTypesList, "Beholderen er ikke tømt");
        // The two presses pass the comment step and then land on the contact step, both with their
        // fields as they are.
        next(activity);
        next(activity);

        type(activity, R.id.tf_complaint_name, "");
        next(activity);
        // This toast appears only when the municipality makes contact mandatory, as
        // ValidateUserInputTest shows for the report mode, so an empty name is refused here.
        assertEquals("Udfyld venlist navn.", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.tf_complaint_name, "Anna Jensen");
        next(activity);
        assertTrue(text(activity, R.id.tf_summery).contains("Restaffald 190 L"));

        // The service no longer takes this key: the send is refused and the app returns home.
        stub.data.getAsJsonArray("municipalities").get(1).getAsJsonObject().addProperty("webserviceapikey", "new-key");
        next(activity);
        await("home", () -> shown(activity) instanceof MainFragment);
        assertEquals("Der opstod desværre en fejl. Prøv venligst igen.", ShadowToast.getTextOfLatestToast());
        // The refused send leaves no report in the stub.
        assertTrue(stub.reports.isEmpty());
    }

    @Test
    public void sendRefusedOrLeftIsToldAndARotationDoesNotSendAgain() {
        MainActivity activity = setUpAddress(passWelcome(), "Sydby Kommune", "Torvet", "Torvet 1, 9980 Sydby");
        toSummary(activity);
        // The register no longer holds the bin: the service answers, but refuses the report.
        JsonElement bin = stub.data.getAsJsonArray("containers").remove(4);
        next(activity);
        await("home", () -> shown(activity) instanceof MainFragment);
        assertEquals("Der opstod desværre en fejl. Prøv venligst igen.", ShadowToast.getTextOfLatestToast());

        stub.data.getAsJsonArray("containers").add(bin);

        // Left for the front page while it is sent, and the send fails: the user is only told.
        JsonObject sydby = stub.data.getAsJsonArray("municipalities").get(1).getAsJsonObject();
        // The original key is kept so it can be restored at 327 for the final, successful send.
        JsonElement key = sydby.get("webserviceapikey");
        toSummary(activity);
        sydby.addProperty("webserviceapikey", "new-key");
        int toasts = ShadowToast.shownToastCount();
        // The click is not followed by an idle. Pending transactions are executed so the send
        // screen is attached and sending, and the drawer then leaves it before the answer arrives.
        activity.findViewById(R.id.btnNext).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        clickDrawer(activity, "Forside");
        // Exactly one more toast must come from the failed send, even though its screen is gone.
        await("told", () -> ShadowToast.shownToastCount() == toasts + 1);
        assertTrue(shown(activity) instanceof MainFragment);

        sydby.add("webserviceapikey", key);
        toSummary(activity);
        next(activity);
        await("case number", () -> text(activity, R.id.tvCaseNumber).startsWith("Dit sagsnummer er: "));
        // Recreating after the case number is shown must not send again; the stub still holds one
        // report.
        activity.recreate();
        settle();
        assertEquals(1, stub.reports.size());
    }

    @Test
    public void stepsWhoseListsCannotBeHadAreTold() {
        MainActivity activity = setUpAddress(passWelcome(), "Sydby Kommune", "Torvet", "Torvet 1, 9980 Sydby");
        int toasts = ShadowToast.shownToastCount();
        JsonArray containers = stub.data.getAsJsonArray("containers");
        // With containers missing, opening the report fails on its first list; the spinner must be
        // hidden and one toast shown.
        stub.data.remove("containers");
        tapDrawer(activity, "Manglende afhentning");
        awaitError(activity, R.id.RepportProgressBarA, toasts + 1);

        stub.data.add("containers", containers);
        JsonArray fractions = stub.data.getAsJsonArray("fractions");
        // Containers are restored first, so this failure comes only from the missing fractions.
        stub.data.remove("fractions");
        tapDrawer(activity, "Manglende afhentning");
        awaitError(activity, R.id.RepportProgressBarA, toasts + 2);

        stub.data.add("fractions", fractions);
        tapDrawer(activity, "Manglende afhentning");
        await("fractions", () -> rowOf(activity.findViewById(R.id.selectFractionListView), "Restaffald") >= 0);
        // The key changes after the fraction list has arrived, so the complaint-type fetch started
        // by the tap is the call that fails.
        stub.data.getAsJsonArray("municipalities").get(1).getAsJsonObject().addProperty("webserviceapikey", "new-key");
        ListView list = activity.findViewById(R.id.selectFractionListView);
        // The row is clicked through the shadow, and only pending transactions are run, so the
        // complaint fetch is still outstanding when next is pressed at 359.
        shadowOf(list).performItemClick(rowOf(list, "Restaffald"));
        activity.getSupportFragmentManager().executePendingTransactions();
        // Next before the complaint types have come does nothing.
        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(shown(activity) instanceof FragmentSelectComplaint);
        awaitError(activity, R.id.RepportProgressBarA, toasts + 3);
    }

    @Test
    public void addressWithoutContainersGoesHome() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Strandvejen", "Strandvejen 5, 9990 Nordby");
        // Left again before the answer came: it does not reach the screen that is gone.
        clickDrawer(activity, "Manglende afhentning");
        activity.onBackPressed();
        settle();
        assertTrue(shown(activity) instanceof MainFragment);
        tapDrawer(activity, "Manglende afhentning");
        await("home", () -> shown(activity) instanceof MainFragment);
        // An address without equipment ends on home with this toast instead of showing the
        // fraction list.
        assertEquals("Der findes ikke materiel på adressen.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinListGivesTheIdsTheServiceTakes() {
        // Items are joined in list order with the given separator, with none after the last. An
        // empty list gives an empty string, and the three classes' joinList give matching results.
        assertEquals("5,8,13", FragmentSelectMaterial.joinList(Arrays.asList(5, 8, 13), ","));
        assertEquals("4", FragmentSelectComplaint.joinList(Arrays.asList(4), ","));
        assertEquals("12;7", ReportProblemFragment.joinList(Arrays.asList(12, 7), ";"));
        assertEquals("", ReportProblemFragment.joinList(Arrays.asList(), ","));
    }

    /** From home, a report on the address's only bin, up to its summary. */
    private static void toSummary(MainActivity activity) {
        tapDrawer(activity, "Manglende afhentning");
        tapRow(activity, R.id.selectFractionListView, "Restaffald");
        tapRow(activity, R.id.selectComplainTypesList, "Beholderen er ikke tømt");
        for (int step = 0; step < 3; step++) {
            next(activity);
        }
        assertTrue(shown(activity) instanceof FragmentSummery);
    }

    /** The step's spinner stops and the error is told, as toast number count. */
    private static void awaitError(MainActivity activity, int spinner, int count) {
        // The count must match exactly, so callers pass the toast count taken before the failure
        // plus the number of failures since.
        await("error " + count, () -> ShadowToast.shownToastCount() == count);
        assertEquals("Der opstod desværre en fejl. Prøv venligst igen.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(spinner).getVisibility());
    }

    private static void next(MainActivity activity) {
        // Idling first lets earlier taps and loads finish, so the button belongs to the current
        // step. Idling after runs the transaction and callbacks the click queued.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
