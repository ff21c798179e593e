package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.activities.PrivacyPolicyActivity;
import dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage.PolicyMunicipalityDatabase;
import dk.telrevel.affaldsportal2.fragments.AddressFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.navigation.NavigationDrawerFragment;
import dk.telrevel.affaldsportal2.renoweb.pojos.Moduleconfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubServer;

/**
 * Runs the app against the stub services, started once for all tests; each test gets the stub's
 * data afresh and the app's static state as after a new start. The helpers act as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer stub;
    private static JsonObject pristine;

    @BeforeClass
    public static void startStub() throws Exception {
        if (stub == null) {
            stub = new StubServer(Paths.get("stubs"));
            stub.start(0);
            stub.pointAppHere();
            pristine = stub.data.deepCopy();
        }
    }

    @Before
    public void freshState() throws Exception {
        stub.data = pristine.deepCopy();
        stub.reports.clear();
        stub.statistics.clear();
        App.receivedMuniList = null;
        App.remarksForCurrentAddress = null;
        App.mAppVersion = null;
        App.report_to_send = null;
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(PolicyMunicipalityDatabase.class, "INSTANCE");
        // FileProvider keeps the first test's files folder; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Lets the answers still on their way arrive in the test that asked for them. */
    @After
    public void settle() {
        await("answers in flight", new BooleanSupplier() {
            int rounds;

            @Override
            public boolean getAsBoolean() {
                return ++rounds == 25;
            }
        });
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lets the app's clock and the main looper run until the condition holds, while HTTP
     *  answers arrive. */
    protected static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Restarts the process as far as the app can tell: App reloads its stored state. */
    protected static ActivityController<MainActivity> restart() {
        App.getInstance().onCreate();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** First run: the welcome screen with "don't show again" ticked, then its button. */
    protected static MainActivity passWelcome() {
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        welcome.findViewById(R.id.toggleButton).performClick();
        welcome.findViewById(R.id.btnStartApp).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    protected static void chooseMunicipality(MainActivity activity, String name) {
        await("municipality list", () -> activity.findViewById(R.id.spinner) != null
                && ((Spinner) activity.findViewById(R.id.spinner)).getCount() > 1);
        Spinner spinner = activity.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        await("road search", () -> activity.findViewById(R.id.searchViewRoadName) != null);
    }

    /** Taps the list row with this text once it is listed. */
    protected static void tapRow(MainActivity activity, int listId, String text) {
        await("row " + text, () -> rowOf(activity.findViewById(listId), text) >= 0);
        ListView list = activity.findViewById(listId);
        shadowOf(list).performItemClick(rowOf(list, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the row that shows this text. */
    protected static int rowOf(ListView list, String text) {
        for (int i = 0; list != null && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the drawer row with this name. */
    protected static void tapDrawer(MainActivity activity, String name) {
        clickDrawer(activity, name);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same, with the screen it opens made at once, before any answer it asks for can come. */
    protected static void clickDrawer(MainActivity activity, String name) {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        List<Moduleconfig> modules = drawer.get_currentModules();
        int position = 0;
        while (!modules.get(position).getNavn().equals(name)) {
            position++;
        }
        RecyclerView rows = (RecyclerView) drawer.getView();
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Waits for the privacy policy the activity opens on top of itself, and accepts it. */
    protected static PrivacyPolicyActivity acceptPolicy(MainActivity activity) {
        return acceptPolicy(activity, policy -> {
        });
    }

    /** The same, with a look at the policy screen before Accept. */
    protected static PrivacyPolicyActivity acceptPolicy(MainActivity activity, Consumer<PrivacyPolicyActivity> beforeAccept) {
        Intent[] policy = new Intent[1];
        await("privacy policy", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && PrivacyPolicyActivity.class.getName().equals(next.getComponent().getClassName())) {
                policy[0] = next;
            }
            return policy[0] != null;
        });
        PrivacyPolicyActivity shownPolicy = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy[0]).setup().get();
        beforeAccept.accept(shownPolicy);
        shownPolicy.findViewById(R.id.btnAccept).performClick();
        return shownPolicy;
    }

    /** A tap on a link in a web page. */
    protected static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new java.util.HashMap<>();
            }
        };
    }

    protected static void type(MainActivity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    /** Road search, house number and contact form, ending on home. */
    protected static void chooseAddress(MainActivity activity, String road, String house) {
        ((SearchView) activity.findViewById(R.id.searchViewRoadName)).setQuery(road.substring(0, 3), false);
        tapRow(activity, R.id.roadslistView, road);
        tapRow(activity, R.id.addresslistView, house);
    }

    /** The first setup from the municipality selection, as a user: municipality, road, house,
     *  contact, home. */
    protected static MainActivity setUpAddress(MainActivity activity, String municipality, String road, String house) {
        chooseMunicipality(activity, municipality);
        acceptPolicy(activity);
        chooseAddress(activity, road, house);
        type(activity, R.id.tf_contact_name, "Anna Jensen");
        type(activity, R.id.tf_contact_tlf, "12345678");
        type(activity, R.id.tf_contact_email, "anna@example.com");
        activity.findViewById(R.id.finish_contact_button).performClick();
        await("home", () -> shown(activity) instanceof MainFragment);
        TextView address = activity.findViewById(R.id.tfAddress);
        assertTrue(address.getText().toString().startsWith(house));
        return activity;
    }

    /** From home or the address list: "new address", then municipality, road and house in
     *  extra-address mode, back to the list. */
    protected static ListView addAddress(MainActivity activity, String municipality, String road, String house, boolean policyToAccept) {
        if (!(shown(activity) instanceof AddressFragment)) {
            tapDrawer(activity, "Adresser");
        }
        await("address list", () -> shown(activity) instanceof AddressFragment);
        int before = App.get_user_addresses().size();
        activity.findViewById(R.id.new_address_button).performClick();
        chooseMunicipality(activity, municipality);
        if (policyToAccept) {
            acceptPolicy(activity);
        }
        chooseAddress(activity, road, house);
        await("address list with the new address", () -> shown(activity) instanceof AddressFragment
                && ((ListView) activity.findViewById(R.id.saved_addresses_list)).getCount() == before + 1);
        ListView list = activity.findViewById(R.id.saved_addresses_list);
        assertEquals(house, list.getItemAtPosition(before));
        return list;
    }

    /** The user answers the app's permission request with yes. */
    protected static void grantPhotoPermissions(MainActivity activity) {
        assertFalse(activity.findViewById(R.id.btnAddPhoto).isEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertTrue(activity.findViewById(R.id.btnAddPhoto).isEnabled());
        assertTrue(activity.findViewById(R.id.btnPickPhoto).isEnabled());
    }

    protected static void writeJpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The camera app writes its photo where the app asked it to, and returns. */
    protected static void takePhoto(MainActivity activity) throws IOException {
        activity.findViewById(R.id.btnAddPhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}
