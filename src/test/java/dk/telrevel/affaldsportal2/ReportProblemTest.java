/*
 * Drives the single-screen report, a ReportProblemFragment whose ViewFlipper shows one step at a
 * time, from fraction choice to the sent report, and checks the fields the stub recorded. open
 * places a new fragment in the container. step waits for the flipper to show a child, runs its
 * slide-in to the end, and checks the fragment's currentFlipperIndex and the title. next presses
 * the shared btnNext and then does the same checks. The second test changes stub.data between
 * runs, so the same flow skips the material step, then fails at send, then fails on opening, and
 * each failure ends on the home screen with one more toast.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragment;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J14: the one-screen report, hosted in MainActivity's fragment_container. */
public class ReportProblemTest extends AppTestBase {

    @Test
    public void oneScreenReportReachesTheStub() throws IOException {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        ReportProblemFragment report = open(activity);

        // The first step is checked before back is pressed, so the assertion below proves back
        // changed nothing.
        step(activity, report, ReportProblemFragment.VIEW_SELECT_FRACTION, "Vælg affaldstype");
        // Back, as its host passes it on, does not step before the first step.
        report.onBackPressed();
        assertEquals(ReportProblemFragment.VIEW_SELECT_FRACTION, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        tapRow(activity, R.id.selectFractionListView, "Papir");
        // Tapping a fraction row moves on without btnNext. The material step shows here because
        // Papir has more than one bin at this address; with one left, the second test lands
        // straight on the complaint step.
        step(activity, report, ReportProblemFragment.VIEW_SELECT_MATERIAL, "Hvilket materiel drejer det sig om?");
        tapRow(activity, R.id.selectMaterialListView, "Papir 240 L");
        // Material and complaint rows can be tapped without moving on, so next presses btnNext to
        // advance.
        next(activity, report, ReportProblemFragment.VIEW_SELECT_COMPLAINT, "Hvad er problemet?");
        tapRow(activity, R.id.selectComplainTypesList, "Beholderen er ikke tømt");
        next(activity, report, ReportProblemFragment.VIEW_ADD_COMMENT, "Tilføj kommentar og billeder");

        // Permissions are granted before takePhoto, so the camera path is not stopped by a
        // permission request.
        grantPhotoPermissions(activity);
        type(activity, R.id.tf_comment, "Ikke hentet.");
        takePhoto(activity);
        // The taken photo sits in the fragment's photos list; the summary and the file:Billede0
        // field below both depend on it.
        assertEquals(1, report.photos.size());
        next(activity, report, ReportProblemFragment.VIEW_CONTACT_INFO, "Indtast kontaktoplysninger");
        // The name comes prefilled from the contact saved during setup; nothing is typed on this
        // step.
        assertEquals("Anna Jensen", text(activity, R.id.tf_complaint_name));
        next(activity, report, ReportProblemFragment.VIEW_SUMMERY, "Bekræft oplysninger");
        String summary = text(activity, R.id.tf_summery);
        // Each part is checked on its own, and the message carries the whole summary so a failure
        // shows what was rendered.
        for (String part : new String[]{"Beholderen er ikke tømt", "affaldsbeholdere for Papir", "Papir 240 L", "Anna Jensen",
                "Ikke hentet.", "Du har tilføjet 1 billede(r)"}) {
            assertTrue(part + " in " + summary, summary.contains(part));
        }

        // The thank-you step first shows a waiting title while the send runs; the status text
        // changes only when the stub answers.
        next(activity, report, ReportProblemFragment.VIEW_THANK_YOU, "Vent venligst…");
        await("case number", () -> text(activity, R.id.tf_status).startsWith("Tak for din henvendelse. Dit sagsnummer er: "));
        Map<String, Object> sent = stub.reports.get(0);
        // The case number on screen must be the one the stub stored with the report it received.
        assertEquals("Tak for din henvendelse. Dit sagsnummer er: " + sent.get("casenumber"), text(activity, R.id.tf_status));
        assertEquals("12", sent.get("moduleid"));
        assertEquals("502", sent.get("materielid"));
        assertEquals("4", sent.get("problemtypeids"));
        assertEquals("Ikke hentet.", sent.get("comment"));
        // The one photo is sent under the key with index 0.
        assertTrue(sent.containsKey("file:Billede0"));
        // Nor does it step back into the sent report.
        report.onBackPressed();
        // The flipper must still show the thank-you step after back.
        assertEquals(ReportProblemFragment.VIEW_THANK_YOU, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());

        Button end = activity.findViewById(R.id.btnNext);
        // On the last step the shared next button is relabelled, and pressing it leaves the report
        // for the home fragment.
        assertEquals("Afslut", end.getText().toString());
        end.performClick();
        // Idling runs the fragment transaction the click posted before shown() is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void aLoneSharedBinIsReportedAndFailuresEndAtHome() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        // Papir's only bin for the address is now the shared one of another address.
        JsonArray containers = stub.data.getAsJsonArray("containers");
        // Removing index 1 leaves a single Papir entry that belongs to another address, so
        // papirToSummary skips the material step. The id sent is then 503, not the 502 of the
        // first test.
        containers.remove(1);
        ReportProblemFragment report = papirToSummary(activity);
        next(activity, report, ReportProblemFragment.VIEW_THANK_YOU, "Vent venligst…");
        await("case number", () -> stub.reports.size() == 1);
        assertEquals("503", stub.reports.get(0).get("materielid"));

        // The register no longer holds that bin: the service answers, but refuses the report.
        report = papirToSummary(activity);
        containers.remove(1);
        // The count is taken just before the failing send, because awaitErrorAtHome waits for an
        // exact count.
        int toasts = ShadowToast.shownToastCount();
        next(activity, report, ReportProblemFragment.VIEW_THANK_YOU, "Vent venligst…");
        awaitErrorAtHome(activity, toasts + 1);

        JsonArray fractions = stub.data.getAsJsonArray("fractions");
        // With fractions gone, opening the report fails. They are put back before containers are
        // removed, so each case lacks only one list.
        stub.data.remove("fractions");
        open(activity);
        awaitErrorAtHome(activity, toasts + 2);
        stub.data.add("fractions", fractions);
        stub.data.remove("containers");
        open(activity);
        awaitErrorAtHome(activity, toasts + 3);
    }

    /** The one-screen report on Papir, the address's lone bin of it, up to its summary. */
    private static ReportProblemFragment papirToSummary(MainActivity activity) {
        // papirToSummary expects the complaint step straight after the fraction tap, so it only
        // works once Papir has a single bin at the address.
        ReportProblemFragment report = open(activity);
        step(activity, report, ReportProblemFragment.VIEW_SELECT_FRACTION, "Vælg affaldstype");
        tapRow(activity, R.id.selectFractionListView, "Papir");
        step(activity, report, ReportProblemFragment.VIEW_SELECT_COMPLAINT, "Hvad er problemet?");
        tapRow(activity, R.id.selectComplainTypesList, "Beholderen er ikke tømt");
        next(activity, report, ReportProblemFragment.VIEW_ADD_COMMENT, "Tilføj kommentar og billeder");
        next(activity, report, ReportProblemFragment.VIEW_CONTACT_INFO, "Indtast kontaktoplysninger");
        next(activity, report, ReportProblemFragment.VIEW_SUMMERY, "Bekræft oplysninger");
        return report;
    }

    /** Hosts the one-screen report in MainActivity's fragment_container. */
    private static ReportProblemFragment open(MainActivity activity) {
        ReportProblemFragment report = ReportProblemFragment.newInstance();
        // Each call builds a new fragment and adds the transaction to the back stack. A second
        // open in the same test therefore starts from the first step, not from the earlier
        // fragment's state.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, report).addToBackStack(null).commit();
        return report;
    }

    private static void awaitErrorAtHome(MainActivity activity, int toasts) {
        // The test expects exactly one new toast and the home fragment together, so the count
        // passed in must be the count before the failure plus one.
        await("error at home", () -> ShadowToast.shownToastCount() == toasts && shown(activity) instanceof MainFragment);
        assertEquals("Der opstod desværre en fejl. Prøv venligst igen.", ShadowToast.getTextOfLatestToast());
    }

    private static void next(MainActivity activity, ReportProblemFragment report, int step, String title) {
        activity.findViewById(R.id.btnNext).performClick();
        step(activity, report, step, title);
    }

    /** Waits for the flipper to show the step, and plays its slide-in to the end, where the step
     *  is set up: Robolectric's ViewFlipper shows a child without starting the animation a
     *  device would run. */
    private static void step(MainActivity activity, ReportProblemFragment report, int step, String title) {
        // The flipper is looked up again on each poll, because the fragment's view may not be
        // attached yet.
        await("step " + step, () -> activity.findViewById(R.id.flipper) != null
                && ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild() == step);
        Animation slideIn = ((ViewFlipper) activity.findViewById(R.id.flipper)).getInAnimation();
        // START_ON_FIRST_FRAME makes the first getTransformation call fix the start at now. The
        // second call at now plus the duration gives normalized time 1, which ends the animation.
        // For a 300 ms slide the calls come at now and now+300.
        slideIn.setStartTime(Animation.START_ON_FIRST_FRAME);
        long now = SystemClock.uptimeMillis();
        slideIn.getTransformation(now, new Transformation());
        slideIn.getTransformation(now + slideIn.getDuration(), new Transformation());
        // Idling runs any work posted when the animation ended before the fragment's state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // currentFlipperIndex proves the fragment itself took the step, not only the flipper.
        assertEquals(step, report.currentFlipperIndex);
        assertEquals(title, text(activity, R.id.mainTextField));
    }

    private static String text(MainActivity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
