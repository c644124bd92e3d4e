package app.ixnonix.cloudlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    @Test
    public void firstRunOpensFromItsLayoutAndShowsTheTerms() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();

        assertTrue(splash.findViewById(R.id.splash) instanceof ImageView);
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals("Terms of use", shadowOf(terms).getTitle().toString());
    }
}
