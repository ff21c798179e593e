/*
 * Checks that the start screen fills the municipality spinner from the stub, and that after
 * setting up an address a restarted activity goes straight home. The restart must keep the
 * address, municipality, contact, one saved address and the received municipality list.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.MainFragment;

import org.junit.Test;

/** J1: the start fetches the municipalities, and a restart keeps every choice. */
public class StartTest extends AppTestBase {

    @Test
    public void restartKeepsTheChosenAddress() {
        MainActivity first = passWelcome();
        Spinner spinner = first.findViewById(R.id.spinner);
        // Position 0 is not a municipality: the spinner counts three items, with the two
        // municipalities at positions 1 and 2.
        await("municipality list", () -> spinner.getCount() > 1);
        assertEquals("Nordby Kommune", spinner.getItemAtPosition(1));
        assertEquals("Sydby Kommune", spinner.getItemAtPosition(2));
        assertEquals(3, spinner.getCount());

        setUpAddress(first, "Sydby Kommune", "Torvet", "Torvet 1, 9980 Sydby");

        // restart() builds a new activity, so everything asserted below must come back from what
        // the first run kept.
        MainActivity again = restart().get();
        await("home", () -> shown(again) instanceof MainFragment);
        assertEquals("Torvet 1, 9980 Sydby", ((TextView) again.findViewById(R.id.tfAddress)).getText().toString());
        assertEquals(202, App.get_current_municipality().getMunicipalitycode());
        assertEquals("Anna Jensen", App.get_current_contact().get_name());
        assertEquals(1, App.get_user_addresses().size());
        assertTrue(App.receivedMuniList.length > 0);
    }
}
