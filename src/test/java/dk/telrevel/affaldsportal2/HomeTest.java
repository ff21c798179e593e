/*
 * Checks the home screen after address setup. It covers the next-pickup line (day label, date, day
 * count, fractions and circle image), the logo and the service messages, and where a message tap,
 * the date box and back lead. The second test edits the shared stub's containers in place and
 * re-enters home through the drawer to see a pickup today, one three days out and no dates at all.
 * The third starts with a municipality but no address and expects municipality selection. The
 * helpers poll for the pickup line and build expected dates from today's calendar.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.controller.privacypolicy.PrivacyPolicyController;
import dk.telrevel.affaldsportal2.fragments.InternalWebviewFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.fragments.SelectMuniFragment;
import dk.telrevel.affaldsportal2.fragments.ServiceMessageFragment;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** J4: the home screen's logo, next pickup, messages, and where its taps and back lead. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsPickupLogoAndMessages() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        // The pickup line fills asynchronously; awaitPickup waits until the fractions text has
        // left its "..." placeholder.
        awaitPickup(activity);
        assertEquals("I morgen", text(activity, R.id.tf_bigDay));
        assertEquals("den " + dayFromToday(1), text(activity, R.id.tf_dato));
        assertEquals("1", text(activity, R.id.bigDageNumber));
        assertEquals("Restaffald, Papir", text(activity, R.id.tf_fractions));
        // With one day to go, home shows the single-day circle; the next test expects the other
        // drawable when the count is 0.
        assertEquals(R.drawable.cirkel_dag, shadowOf(((ImageView) activity.findViewById(R.id.imageViewPhotoHolder)).getDrawable()).getCreatedFromResId());
        ImageView logo = activity.findViewById(R.id.logoView);
        await("logo", () -> logo.getDrawable() != null);

        ListView messages = activity.findViewById(R.id.infoList);
        // The message list fills asynchronously from the stub; of the two messages, the second row
        // is the bulky-waste one opened here.
        await("messages", () -> messages.getCount() == 2);
        shadowOf(messages).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ServiceMessageFragment);
        assertEquals("Storskrald", text(activity, R.id.messageTitle));
        assertTrue(text(activity, R.id.messageText).startsWith("Husk at bestille storskrald"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MainFragment);
        activity.findViewById(R.id.datoContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InternalWebviewFragment calendar = (InternalWebviewFragment) shown(activity);
        // Tapping the date box opens the calendar page in the in-app web view, with the
        // municipality code and address id appended.
        assertTrue(shadowOf(calendar._webView).getLastLoadedUrl().contains("/pages/kalender?municipalitycode=101&myaddressid=1001"));

        // Back returns home with the same pickup line; back from home leaves the app.
        activity.onBackPressed();
        awaitPickup(activity);
        assertEquals("Restaffald, Papir", text(activity, R.id.tf_fractions));
        activity.onBackPressed();
        // Back from home finishes the activity rather than showing an earlier screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickupLineForTodayLaterAndNoDates() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        // The stub's container JSON is edited in place, and re-entering home through the drawer
        // makes it load again, so each edit shows on the next pickup line. With container 501 due
        // today, the fractions shrink to Restaffald alone.
        container(501).addProperty("daysFromToday", 0);
        tapDrawer(activity, "Forside");
        awaitPickup(activity);
        assertEquals("I dag", text(activity, R.id.tf_bigDay));
        assertEquals("0", text(activity, R.id.bigDageNumber));
        assertEquals("Restaffald", text(activity, R.id.tf_fractions));
        assertEquals(R.drawable.cirkel_dage, shadowOf(((ImageView) activity.findViewById(R.id.imageViewPhotoHolder)).getDrawable()).getCreatedFromResId());

        container(501).addProperty("daysFromToday", 3);
        container(502).addProperty("daysFromToday", 3);
        tapDrawer(activity, "Forside");
        awaitPickup(activity);
        // For a pickup three days out, the label is the Danish weekday name with its first letter
        // upper-cased, so "torsdag" becomes "Torsdag".
        String weekday = new SimpleDateFormat("EEEE", new Locale("da", "DK")).format(day(3).getTime());
        assertEquals(weekday.substring(0, 1).toUpperCase() + weekday.substring(1), text(activity, R.id.tf_bigDay));
        assertEquals("den " + dayFromToday(3), text(activity, R.id.tf_dato));
        assertEquals("3", text(activity, R.id.bigDageNumber));

        for (String id : new String[]{"501", "502", "503"}) {
            // When no container carries daysFromToday, the fractions line falls back to "Ingen
            // fundne".
            container(Integer.parseInt(id)).remove("daysFromToday");
        }
        tapDrawer(activity, "Forside");
        awaitPickup(activity);
        assertEquals("Ingen fundne", text(activity, R.id.tf_fractions));
    }

    @Test
    public void withoutAddressHomeGoesToMunicipalitySelection() {
        // Its policy was accepted before, so no policy comes back to the replaced home.
        PrivacyPolicyController.setPolicyRead("303", "1.0", true);
        // The third stub municipality is stored with its "{base}" placeholder replaced by the
        // server base. Both flags are cleared so the restart skips the welcome screen.
        App.set_current_municipality(Municipalities.List.create(stub.data.getAsJsonArray("municipalities").get(2).toString()
                .replace("{base}", System.getProperty("affaldsportal.config_url").replace("/config/", ""))));
        App.SetIsFirstTime(false);
        App.setShowAgain(false);
        MainActivity activity = restart().get();
        await("municipality selection", () -> shown(activity) instanceof SelectMuniFragment);
        assertNotNull(activity.findViewById(R.id.spinner));
    }

    private static JsonObject container(int id) {
        // The loop has no end bound: an id not in the stub runs past the array, which throws and
        // fails the test.
        for (int i = 0; ; i++) {
            JsonObject c = stub.data.getAsJsonArray("containers").get(i).getAsJsonObject();
            if (c.get("id").getAsInt() == id) {
                return c;
            }
        }
    }

    private static void awaitPickup(MainActivity activity) {
        // The null check covers the moment before home's view exists; "..." is the placeholder
        // shown until the pickup data arrives.
        await("pickup line", () -> shown(activity) instanceof MainFragment && activity.findViewById(R.id.tf_fractions) != null
                && !text(activity, R.id.tf_fractions).equals("..."));
    }

    private static Calendar day(int fromToday) {
        // Today shifted by the given number of days, in the default time zone.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    private static String dayFromToday(int days) {
        // Two-digit day and month, then the year, separated by dots, matching the date text home
        // shows after "den ".
        return new SimpleDateFormat("dd.MM.yyyy").format(day(days).getTime());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
