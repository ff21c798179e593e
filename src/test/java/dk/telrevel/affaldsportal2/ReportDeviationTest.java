/*
 * Starts ReportDeviation directly on a set-up address and checks its two-pane layout. container_a
 * holds the fraction list and container_b the complaint list. Picking a fraction fills the
 * complaints beside it on the same screen.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import dk.telrevel.affaldsportal2.activities.ReportDeviation;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectComplaint;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectFraction;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J15: ReportDeviation shows the fraction list and the complaint list side by side. */
public class ReportDeviationTest extends AppTestBase {

    @Test
    public void fractionsBesideTheirComplaints() {
        setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        ReportDeviation screen = Robolectric.buildActivity(ReportDeviation.class).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container_a) instanceof FragmentSelectFraction);
        FragmentSelectComplaint beside = (FragmentSelectComplaint) screen.getSupportFragmentManager().findFragmentById(R.id.container_b);
        View fractions = screen.findViewById(R.id.container_a);
        // The fraction list loads asynchronously; two fractions are expected for this address.
        await("fractions", () -> ((ListView) fractions.findViewById(R.id.selectFractionListView)).getCount() == 2);

        ListView fractionList = fractions.findViewById(R.id.selectFractionListView);
        // The click is sent with a null view and id 0; only the position from rowOf picks the
        // Restaffald row.
        fractionList.performItemClick(null, rowOf(fractionList, "Restaffald"), 0);
        ListView complaints = beside.getView().findViewById(R.id.selectComplainTypesList);
        await("Restaffald's complaints beside", () -> complaints.getCount() == 3);
        // Restaffald has three complaints, and "Beholderen er ikke tømt" is the first of them.
        assertEquals(0, rowOf(complaints, "Beholderen er ikke tømt"));
    }
}
