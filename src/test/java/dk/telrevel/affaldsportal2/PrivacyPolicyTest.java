/*
 * Checks when the privacy policy screen appears. After a municipality is chosen, the policy must
 * be accepted, because back does not close it. Acceptance is stored per municipality code and
 * version in a Room database, and a version change in the stub brings the policy back on the next
 * home. The other tests check that an address in another municipality leaves the stored acceptance
 * alone, and that a home replaced before its policy arrived leaves the prompt to the newer home.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.activities.PrivacyPolicyActivity;
import dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage.PolicyMunicipalityDatabase;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PolicyMunicipalityRoom;

import java.util.concurrent.Executors;

import org.junit.Test;

/** J12: the privacy policy shows while unseen or changed; Accept stores it as seen. */
public class PrivacyPolicyTest extends AppTestBase {

    @Test
    public void shownUntilAcceptedAndAgainWhenChanged() {
        MainActivity activity = passWelcome();
        chooseMunicipality(activity, "Nordby Kommune");
        PrivacyPolicyActivity policy = acceptAfterTryingBack(activity);
        assertEquals("Privatlivspolitik for Nordby Kommune", ((TextView) policy.findViewById(R.id.policyTitle)).getText().toString());
        assertEquals("Version: 2.0", ((TextView) policy.findViewById(R.id.policyVersion)).getText().toString());
        assertTrue(policy.isFinishing());
        // Storing runs asynchronously, so the test polls until the row for code 101 is marked seen
        // at version 2.0.
        await("stored as seen", () -> {
            PolicyMunicipalityRoom row = stored("101");
            return row != null && row.getSeen() && row.getPolicyVersion().equals("2.0");
        });

        chooseAddress(activity, "Skolevej", "Skolevej 1, 9990 Nordby");
        activity.findViewById(R.id.finish_contact_button).performClick();
        settle();
        // The queued intents are drained and none may be the policy screen, since version 2.0 is
        // already stored.
        assertNoPolicyShown(activity);

        // Raising the stub's version makes the stored 2.0 out of date, so the next home shows the
        // policy again.
        stub.data.getAsJsonArray("policies").get(0).getAsJsonObject().addProperty("version", "2.1");
        tapDrawer(activity, "Forside");
        PrivacyPolicyActivity changed = acceptAfterTryingBack(activity);
        assertEquals("Version: 2.1", ((TextView) changed.findViewById(R.id.policyVersion)).getText().toString());
    }

    @Test
    public void anAddressElsewhereLeavesTheAcceptedPolicyAlone() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        // Adding a Sydby address must not overwrite Nordby's row, which stays at version 2.0.
        addAddress(activity, "Sydby Kommune", "Torvet", "Torvet 1, 9980 Sydby", true);
        tapDrawer(activity, "Forside");
        settle();
        assertNoPolicyShown(activity);
        assertEquals("2.0", stored("101").getPolicyVersion());
    }

    @Test
    public void aHomeLeftBeforeItsPolicyCameLeavesItToTheNextOne() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        settle();
        stub.data.getAsJsonArray("policies").get(0).getAsJsonObject().addProperty("version", "2.1");
        // The front page twice in a row: the first new home is gone before its policy comes.
        activity.cleanBackstackAndNavigateToMain();
        // Committing the first home right away means the second call replaces a home that already
        // exists but has not yet received its policy.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.cleanBackstackAndNavigateToMain();
        // Only one policy is accepted, the second home's, and the drain afterwards shows the first
        // home did not raise its own.
        acceptPolicy(activity);
        settle();
        assertNoPolicyShown(activity);
    }

    /** Accepts the policy the activity shows, after checking that back leaves it open, that its
     *  text reaches the page unchanged and that a mail link opens a mail app. */
    private static PrivacyPolicyActivity acceptAfterTryingBack(MainActivity activity) {
        return acceptPolicy(activity, policy -> {
            // Back is tried first and must leave the policy screen open.
            policy.onBackPressed();
            assertFalse(policy.isFinishing());
            WebView page = policy.findViewById(R.id.webViewInternalPrivacy);
            JsonObject given = stub.data.getAsJsonArray("policies").get(0).getAsJsonObject();
            // The page data is the stub's changes and text joined by a single space.
            assertEquals(given.get("changes").getAsString() + " " + given.get("text").getAsString(),
                    shadowOf(page).getLastLoadDataWithBaseURL().data);
            // The web view client intercepts a mailto link (returns true) and starts an
            // ACTION_SENDTO intent for it.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("mailto:affald@nordby.dk")));
            assertEquals(Intent.ACTION_SENDTO, shadowOf(policy).getNextStartedActivity().getAction());
        });
    }

    private static void assertNoPolicyShown(MainActivity activity) {
        // Drains every queued started intent, so later checks see only intents started after this
        // call.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            assertNotEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** The stored row, read off the main thread as Room wants. */
    private static PolicyMunicipalityRoom stored(String code) {
        try {
            // Each call uses a new single-thread executor, and get() blocks until the query
            // returns.
            return Executors.newSingleThreadExecutor().submit(() -> PolicyMunicipalityDatabase.Companion
                    .getInstance(App.getInstance()).policyMunicipalityDAO().getPolicyForMunicipality(code)).get();
        } catch (Exception e) {
            // Any failure, including an exception thrown by the query, becomes an AssertionError,
            // so the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }
}
