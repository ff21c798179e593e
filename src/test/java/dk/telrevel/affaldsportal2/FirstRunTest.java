package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.SelectMuniFragment;
import dk.telrevel.affaldsportal2.fragments.Welcomescreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void welcomeScreenLeadsToMunicipalitySelection() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = first.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof Welcomescreen);

        first.findViewById(R.id.btnStartApp).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity second = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SelectMuniFragment);
    }
}
