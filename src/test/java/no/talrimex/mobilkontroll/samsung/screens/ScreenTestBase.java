package no.talrimex.mobilkontroll.samsung.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import no.talrimex.mobilkontroll.samsung.ActivityDeviceInfo;
import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.ActivityPerformAction;
import no.talrimex.mobilkontroll.samsung.AppTestBase;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Screen helpers: the main screen on a registered device, list rows as laid out, the next screen started. */
public abstract class ScreenTestBase extends AppTestBase {

    /** The other device the server lists besides this one. */
    protected static final String OTHER_ID = "D0000002";
    /**
     * Used both as the notification's Data and in the expected date text.
     */
    protected static final long SEEN = 1700000000000L;

    /** The main screen on a registered device (provisioned here unless the test did it). */
    protected ActivityMainActionbar startMain() throws Exception {
        // Provisions only if the test has not, so setup the test did first, such as installed
        // packages, stays.
        if (server.getDeviceKey() == null) provision();
        // Set on every start, so the code is always encoded with the same key the server holds.
        config.setValue(Config.KEY_SK, "k3Y/sEc+"); // the key a registered device encodes its security code with
        // The server gets security code 2468 under that key once; tests confirm actions with 2468.
        if (server.getGlobalSecurityCode() == null) server.securityCode("2468", "k3Y/sEc+");
        ActivityMainActionbar main = Robolectric.buildActivity(ActivityMainActionbar.class).setup().get();
        settle();
        return main;
    }

    /** Another enrolled Android device of the same user, with these security notifications. */
    protected void addOtherDevice(String securityNotifications) {
        DmServerStub.row(server.devices, "TargetDeviceId", OTHER_ID, "IsDeviceEnrolled", "1", "IMEI", "350000000000002",
                "IsLockEnabled", "0", "Alias", "Work tablet", "Model", "Samsung Galaxy Tab", "OSType", "Android",
                "LocationPossible", "1", "AppReputations", "", "SecurityNotifications", securityNotifications);
    }

    /** Main screen, then the details of the other device (last seen at SEEN) from its row. */
    protected ActivityDeviceInfo openOtherDevice() throws Exception {
        // The %PLACEHOLDER% in both descriptions is filled from Data, which is SEEN.
        addOtherDevice("<SecurityNotification><Title>Inactive device</Title>"
                + "<ShortDescription>Last seen %PLACEHOLDER%</ShortDescription><Description>No contact since %PLACEHOLDER%.</Description>"
                + "<Severity>1</Severity><Type>1</Type><Data>" + SEEN + "</Data></SecurityNotification>");
        ActivityMainActionbar main = startMain();
        row((AbsListView) main.findViewById(R.id.lv_devices), "Samsung Galaxy Tab").findViewById(R.id.rl_devicestatus).performClick();
        settle();
        return next(main, ActivityDeviceInfo.class);
    }

    protected static void clickRow(AbsListView list, String text) {
        View row = row(list, text);
        // Clicks at the row's own position, so the list's listener gets that item.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Types the defined code, taps the action button and confirms with the security code. */
    protected static void confirm(ActivityPerformAction action, String definedCode, String pin) throws Exception {
        // Null leaves the field as it is, for actions without a defined code.
        if (definedCode != null) ((EditText) action.findViewById(R.id.et_defined)).setText(definedCode);
        action.findViewById(R.id.b_performaction).performClick();
        // The latest dialog is the security-code prompt the action button opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The laid-out row of a list or grid whose text contains this text. */
    protected static View row(AbsListView list, String text) {
        // An AbsListView has no child rows until it is measured and laid out; only rows within the
        // 480 × 4000 area are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first matching row wins.
            if (text(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + text(list));
    }

    /** All text shown in a view tree. */
    protected static String text(View v) {
        // Every TextView ends with "|", so neighbouring texts stay apart; views that are neither
        // text nor groups add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Text of the latest toast (the app's toasts have their own view). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        return t == null ? null : text(t.getView());
    }

    /** Starts the screen the activity started last, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Takes the intent off the shadow, so each started screen is returned once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }
}
