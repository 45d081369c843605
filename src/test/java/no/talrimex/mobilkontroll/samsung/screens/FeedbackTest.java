/*
 * Checks the feedback the engine gives outside toasts. A refresh from the main screen's menu shows
 * a MyProgressDialog that the answer dismisses. A refresh under a device key the server does not
 * know ends in an AlertDialog. An uninstall task for an installed package, pushed by the server,
 * posts a notification whose content intent opens the wizard.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.customviews.MyProgressDialog;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: progress spinner, error dialog and the user-interaction notification (toasts: the other screen tests). */
public class FeedbackTest extends EngineScreenTestBase {

    @Test
    public void refreshShowsTheSpinnerAndAFailureTheErrorDialog() throws Exception {
        provision();
        ActivityMainActionbar main = Robolectric.buildActivity(ActivityMainActionbar.class).setup().get();
        settle();

        shadowOf(main).clickMenuItem(R.id.action_refresh_devices);
        // The latest dialog is read before settle(), so the spinner is caught while the refresh is
        // still outstanding.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof MyProgressDialog && spinner.isShowing());
        settle();
        assertFalse(spinner.isShowing()); // the answer ends it

        // Only the stored device key changes between the two refreshes, so it alone makes the
        // second one fail; the message is compared as a literal, not as a string resource.
        config.setValue(Config.KEY_DEVICEKEY, "not-known-to-the-server");
        shadowOf(main).clickMenuItem(R.id.action_refresh_devices);
        settle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Unknown device", shadowOf(error).getMessage().toString());
    }

    @Test
    public void uninstallTaskNeedingTheUserPostsANotificationThatOpensTheWizard() throws Exception {
        provision();
        // The package is installed in the shadow package manager so that the task's UID names an
        // app that is present.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.unwanted";
        shadowOf(context.getPackageManager()).installPackage(app);
        // The task is queued on the server before the push, so it is waiting when the app asks for
        // it.
        server.queueTask("<Action>Uninstall</Action><Uninstall><UID>com.example.unwanted</UID></Uninstall>");
        server.pushTask("SC");
        settle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) expects this notification to be the first one posted in the test.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notification_user_interaction_text), shadowOf(n).getContentText().toString());
        // The PendingIntent is unwrapped with getSavedIntent, because its target class cannot be
        // read from it directly.
        assertEquals(ActivityWizard.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
