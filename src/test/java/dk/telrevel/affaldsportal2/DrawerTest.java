/*
 * Checks the navigation drawer of a set-up address: its rows come in a fixed order, and each row,
 * tapped by name, does one of three things. It swaps in a fragment, loads a page in the in-app web
 * view, or starts an outside view intent. A second test calls the URL builder directly to show how
 * the municipality code, address id and contact fields are appended and percent-encoded as each
 * one becomes set.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.activities.PrivacyPolicyActivity;
import dk.telrevel.affaldsportal2.fragments.AddressFragment;
import dk.telrevel.affaldsportal2.fragments.ContactInfoFragment;
import dk.telrevel.affaldsportal2.fragments.InternalWebviewFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectFraction;
import dk.telrevel.affaldsportal2.fragments.utils.Utils;
import dk.telrevel.affaldsportal2.navigation.NavigationDrawerFragment;
import dk.telrevel.affaldsportal2.renoweb.model.Contact;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo.SimplePrivacyModel;
import dk.telrevel.affaldsportal2.renoweb.pojos.Addresses;
import dk.telrevel.affaldsportal2.renoweb.pojos.Moduleconfig;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J5: the drawer's rows, and what a tap does for each funktion. */
public class DrawerTest extends AppTestBase {

    @Test
    public void drawerRowsActByFunktion() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        // Removing "/config/" from the config URL property gives the server base that every
        // expected page link is built on.
        String base = System.getProperty("affaldsportal.config_url").replace("/config/", "");
        List<String> names = new ArrayList<>();
        // The drawer fragment is looked up through the framework fragment manager, not the support
        // one, and its current modules give the row names in display order.
        for (Moduleconfig m : ((NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_drawer)).get_currentModules()) {
            names.add(m.getNavn());
        }
        assertEquals(List.of("Forside", "Manglende afhentning", "Affaldsguide", "Sorteringsvejledning", "Bestil storskrald",
                "Kommunens hjemmeside", "Privatlivspolitik", "Adresser", "Kontaktoplysninger"), names);

        tapDrawer(activity, "Manglende afhentning");
        assertTrue(shown(activity) instanceof FragmentSelectFraction);
        tapDrawer(activity, "Affaldsguide");
        InternalWebviewFragment page = (InternalWebviewFragment) shown(activity);
        // The in-app page gets the municipality code, the address id and the setup contact
        // appended, with the space in the name sent as %20 and the mail's "@" as %40.
        assertEquals(base + "/pages/affaldsguide?municipalitycode=101&myaddressid=1001&contactname=Anna%20Jensen"
                + "&contactmail=anna%40example.com&contactmobile=12345678", shadowOf(page._webView).getLastLoadedUrl());
        tapDrawer(activity, "Forside");
        assertTrue(shown(activity) instanceof MainFragment);
        // The front page clears the screens opened before it, so back from it leaves the app.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        tapDrawer(activity, "Sorteringsvejledning");
        // The sorting guide link opens unchanged, with no parameters. The bulky-waste page below
        // gets the same parameters as the in-app page, but only its prefix is checked.
        assertEquals(base + "/pages/sortering.pdf", startedView(activity));
        tapDrawer(activity, "Bestil storskrald");
        assertTrue(startedView(activity).startsWith(base + "/pages/storskrald?municipalitycode=101&myaddressid=1001&contactname="));
        tapDrawer(activity, "Kommunens hjemmeside");
        assertEquals(base + "/pages/kommune", startedView(activity));

        tapDrawer(activity, "Adresser");
        assertTrue(shown(activity) instanceof AddressFragment);
        tapDrawer(activity, "Kontaktoplysninger");
        assertTrue(shown(activity) instanceof ContactInfoFragment);

        // The policy shows on demand though it was accepted during setup.
        tapDrawer(activity, "Privatlivspolitik");
        Intent[] policy = new Intent[1];
        // The policy screen starts asynchronously, so the test polls until an intent appears; the
        // one-element array lets the lambda keep the intent it found.
        await("privacy policy", () -> (policy[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy[0].getComponent().getClassName());
        // The started intent carries the policy model as a parcelable extra named "policy".
        assertEquals("2.0", policy[0].<SimplePrivacyModel>getParcelableExtra("policy").getVersion());
    }

    @Test
    public void urlParametersFollowAddressAndContact() {
        App.set_current_municipality(Municipalities.List.create("{\"municipalitycode\": 101}"));
        // With only a municipality set, only municipalitycode is appended.
        assertEquals("http://x/p?municipalitycode=101", Utils.formatUrlStringWithMuniCodeMyAddressAndContactName("http://x/p"));

        App.set_current_address(Addresses.List.create("{\"id\": 1001}"));
        App.set_current_contact(new Contact("Åse Bø", "+45 1234", "a&b@c.dk"));
        // Once the address and contact are set, all five parameters follow in this order.
        // Non-ASCII letters become UTF-8 escapes (Å as %C3%85), and "&", "@", "+" and the space
        // are escaped so they cannot split the query.
        assertEquals("http://x/p?municipalitycode=101&myaddressid=1001&contactname=%C3%85se%20B%C3%B8"
                + "&contactmail=a%26b%40c.dk&contactmobile=%2B45%201234", Utils.formatUrlStringWithMuniCodeMyAddressAndContactName("http://x/p"));
    }

    private static String startedView(MainActivity activity) {
        // Idling first lets the tap's outside view start be recorded. Each call takes the next
        // queued intent, so calls must follow taps one for one.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
