/*
 * Runs first setup against the stub: municipality, policy, road search, house choice and contact
 * form, ending on the home screen. It checks the road list after each query, the statistic
 * recorded when a house is chosen, the email validation on finishing, and the address,
 * municipality and contact held by App afterwards. A second test changes the stub's key between
 * the road search and the house fetch, so the house lookup fails with a toast and a hidden
 * spinner.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.ContactInfoFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3: first setup from the municipality list to home. */
public class SetupTest extends AppTestBase {

    @Test
    public void roadSearchHouseAndValidatedContactLeadHome() {
        MainActivity activity = passWelcome();
        chooseMunicipality(activity, "Nordby Kommune");
        acceptPolicy(activity);

        SearchView search = activity.findViewById(R.id.searchViewRoadName);
        ListView roads = activity.findViewById(R.id.roadslistView);
        // Each query replaces the list: S gives three roads and Sko narrows them to two.
        search.setQuery("S", false);
        await("three roads", () -> roads.getCount() == 3);
        search.setQuery("Sko", false);
        await("two roads", () -> roads.getCount() == 2);
        // An empty query sends nothing: the list keeps the last answer, not all three roads.
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, roads.getCount());

        tapRow(activity, R.id.roadslistView, "Skolevej");
        await("two houses", () -> activity.findViewById(R.id.addresslistView) != null
                && ((ListView) activity.findViewById(R.id.addresslistView)).getCount() == 2);
        tapRow(activity, R.id.addresslistView, "Skolevej 1, 9990 Nordby");
        // Choosing the house records a statistic whose value equals the id the current address
        // gets at 518.
        assertEquals("1001", stub.statistics.get(0).get("value"));

        type(activity, R.id.tf_contact_email, "anna@");
        // An invalid email keeps the form open; only the toast changes.
        activity.findViewById(R.id.finish_contact_button).performClick();
        assertEquals("Udfyld venlist en valid email eller ingen email.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof ContactInfoFragment);

        // An empty email passes setup, and App stores the contact's email as an empty string.
        type(activity, R.id.tf_contact_email, "");
        activity.findViewById(R.id.finish_contact_button).performClick();
        await("home", () -> shown(activity) instanceof MainFragment);
        assertEquals(1001, App.get_current_address().getId());
        assertEquals(101, App.get_current_municipality().getMunicipalitycode());
        assertEquals("", App.get_current_contact().get_email());
    }

    @Test
    public void housesThatCannotBeHadAreTold() {
        MainActivity activity = passWelcome();
        chooseMunicipality(activity, "Nordby Kommune");
        acceptPolicy(activity);
        ((SearchView) activity.findViewById(R.id.searchViewRoadName)).setQuery("Sko", false);
        await("roads", () -> rowOf(activity.findViewById(R.id.roadslistView), "Skolevej") >= 0);
        // The service stops taking the app's key before the houses are asked for.
        stub.data.getAsJsonArray("municipalities").get(0).getAsJsonObject().addProperty("webserviceapikey", "new-key");
        tapRow(activity, R.id.roadslistView, "Skolevej");
        await("error", () -> "Der opstod desværre en fejl. Prøv venligst igen.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the address spinner must be hidden, not left running.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarAddress).getVisibility());
    }
}
