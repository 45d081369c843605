/*
 * Checks where the wizard sends the app at launch. A fresh install stays on the guide pager and
 * starts no further activity. A provisioned device is forwarded to the main screen, and the wizard
 * finishes itself.
 */
package no.talrimex.mobilkontroll.samsung;

import android.view.View;

import no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    @Test
    public void freshInstallStartsAtTheGuide() throws Exception {
        ActivityWizard wizard = Robolectric.buildActivity(ActivityWizard.class).setup().get();
        // settle runs the main looper for about 1.5 s, so any later startup work has had its
        // chance to start an activity before the check.
        settle();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.vp_guide).getVisibility());
        assertTrue(shadowOf(wizard).getNextStartedActivity() == null);
    }

    @Test
    public void registeredDeviceGoesToTheMainScreen() throws Exception {
        provision();
        ActivityWizard wizard = Robolectric.buildActivity(ActivityWizard.class).setup().get();
        // The forward is already recorded straight after setup, with no settle needed.
        assertEquals(ActivityMainActionbar.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }
}
