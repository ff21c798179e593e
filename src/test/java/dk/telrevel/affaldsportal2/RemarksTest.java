/*
 * Checks that the missed-pickup drawer entry opens the collector's remarks before the report when
 * the address has remarks. The list shows the address and its single remark, close returns home,
 * and continue leads to fraction selection, where a Haveaffald row is tapped.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.CollectorRemarkFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectFraction;

import org.junit.Test;

/** J10: the collector's remarks on the address come before a report. */
public class RemarksTest extends AppTestBase {

    @Test
    public void remarksListLeadsToTheReportOrHome() {
        setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 3, 9990 Nordby");
        // The restart makes the app load remarks for the stored address; the load is asynchronous,
        // so the test waits until App holds them.
        MainActivity activity = restart().get();
        await("remarks", () -> App.remarksForCurrentAddress != null);

        tapDrawer(activity, "Manglende afhentning");
        assertTrue(shown(activity) instanceof CollectorRemarkFragment);
        assertEquals("Skolevej 3, 9990 Nordby", ((TextView) activity.findViewById(R.id.textViewAddress)).getText().toString());
        RecyclerView remarks = activity.findViewById(R.id.remarkRecyclerView);
        // Idling lets the RecyclerView lay out its row before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, remarks.getAdapter().getItemCount());
        View row = remarks.getChildAt(0);
        assertEquals("14-12-2026 - Haveaffald", ((TextView) row.findViewById(R.id.remarkTitle)).getText().toString());
        // The remark text puts the note and the container line on separate lines.
        assertEquals("Haveaffaldet var ikke bundtet\nHaveaffald 370 L", ((TextView) row.findViewById(R.id.remarkText)).getText().toString());

        activity.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MainFragment);

        tapDrawer(activity, "Manglende afhentning");
        activity.findViewById(R.id.btnConineu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof FragmentSelectFraction);
        // The fraction list must hold a row labelled Haveaffald for this tap to find.
        tapRow(activity, R.id.selectFractionListView, "Haveaffald");
    }
}
