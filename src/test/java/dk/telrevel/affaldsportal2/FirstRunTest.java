/*
 * Walks the first launch. The welcome screen shows its header and three feature texts, and its
 * toggle and start button leave both the first-run and show-again flags false. The button then
 * starts a new MainActivity, and that second activity opens on municipality selection instead of
 * the welcome screen.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.SelectMuniFragment;
import dk.telrevel.affaldsportal2.fragments.Welcomescreen;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2: the welcome screen, its "don't show again" toggle and its button. */
public class FirstRunTest extends AppTestBase {

    @Test
    public void welcomeScreenLeadsToMunicipalitySelection() {
        // With fresh app state, the first MainActivity opens on the welcome screen; idling lets
        // its fragment transaction finish before it is checked.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(first) instanceof Welcomescreen);
        assertTrue(text(first, R.id.headerText).startsWith("Velkommen"));
        assertTrue(text(first, R.id.textViewInsideContainer1).startsWith("Tømmedage"));
        assertTrue(text(first, R.id.textViewInsideContainer2).startsWith("Driftsbeskeder"));
        assertTrue(text(first, R.id.textViewInsideContainer3).startsWith("Manglende afhentning"));

        // The toggle is what turns show-again off; the start button then clears the first-run flag
        // and starts the next activity.
        first.findViewById(R.id.toggleButton).performClick();
        first.findViewById(R.id.btnStartApp).performClick();
        assertFalse(App.IsFirstRun());
        assertFalse(App.showAgain());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The second activity is built from the captured intent, so it sees whatever the welcome
        // screen put in it, and with both flags cleared it skips the welcome screen.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(second) instanceof SelectMuniFragment);
        assertFalse(App.IsFirstRun());
    }

    /**
     * Reads a TextView's current text as a plain string.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
