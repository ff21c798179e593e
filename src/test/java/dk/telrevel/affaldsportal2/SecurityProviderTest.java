/*
 * With no Play services in Robolectric, the security provider install fails at start, and
 * MainActivity shows the Play services error dialog under a known fragment tag. The test dismisses
 * it, returns a cancelled activity result, and resumes, which brings the dialog back. Cancelling
 * that dialog is checked through a log line.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import dk.telrevel.affaldsportal2.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** J13: with no Play services here, the provider install fails and the code's handling runs. */
public class SecurityProviderTest extends AppTestBase {

    /**
     * The dialog is found by this fragment tag, so the lookup fails if the app shows it under any
     * other tag.
     */
    private static final String TAG = "GooglePlayServicesErrorDialog";

    @Test
    public void failedInstallShowsPlayServicesDialogAndRetriesOnReturn() {
        // setup() runs the activity through create, start and resume, which is where the first
        // install attempt happens.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DialogFragment error = awaitErrorDialog(activity);

        // Coming back from Play services' resolution retries the install on resume.
        error.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 2 with RESULT_CANCELED stands for coming back from the resolution. The
        // pause and resume that follow are what trigger the retry.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        Dialog again = awaitErrorDialog(activity).getDialog();

        // Turning the dialog down leaves a log line.
        again.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The log entry is looked up under the tag GoogleApiAvailability, not under the dialog's
        // tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleApiAvailability").stream()
                .anyMatch(log -> log.msg.equals("onProviderInstallerNotAvailable.")));
    }

    private static DialogFragment awaitErrorDialog(MainActivity activity) {
        // The fragment can exist before its dialog does, so both the fragment and a showing dialog
        // are required.
        await("Play services dialog", () -> {
            DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
            return shown != null && shown.getDialog() != null && shown.getDialog().isShowing();
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }
}
