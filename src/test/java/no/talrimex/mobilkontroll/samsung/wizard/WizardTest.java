/*
 * Walks the enrolment wizard through Robolectric the way a user would. Each test builds the
 * wizard, taps the guide's register row, and returns from the system add-account screen with an
 * account added. It picks registration by phone number and then enters the one-time code and the
 * security code. System screens are simulated by leave, which pauses and stops the controller, and
 * back, which restarts, delivers the result and resumes it. The tests cover the full path to the
 * device list, a wrong one-time code, an empty registration id, and a mismatched security-code
 * confirmation. next() asserts the Next button is enabled, so a step that disables it fails loudly
 * instead of being skipped.
 */
package no.talrimex.mobilkontroll.samsung.wizard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.AppTestBase;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentOTP;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentRegister;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentSecurity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WizardTest extends AppTestBase {
    /**
     * The registration id typed in the phone-number step.
     */
    private static final String PHONE = "+4791234567";
    /**
     * Kept so leave and back can drive the wizard's lifecycle, not just read views.
     */
    private ActivityController<ActivityWizard> controller;
    private ActivityWizard wizard;

    /** A SIM that is not the operator's own, so no network authentication. */
    @Before
    public void setUpPhone() {
        phone.setSubscriberId("240011234567890");
    }

    @Test
    public void registersByPhoneNumberWithCodeAndEndsOnTheDeviceList() throws Exception {
        // The code is typed twice, once to choose it and once to confirm it; the second next()
        // submits it.
        toSecurityStep();
        type(R.id.et_securityCode, "1357");
        next();
        type(R.id.et_securityCode, "1357");
        next();
        // The finalize request runs in the background, so it is only seen after settle.
        settle(); // FinalizeEnroll
        assertEquals(1, server.requests("AndroidEnrollFinalize").size());

        ShadowDevicePolicyManager dpm = shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        next();
        // The admin step hands off to the system "add device admin" screen; the shadow is then set
        // up as if the user accepted, and the enabled broadcast is delivered before the result
        // comes back.
        IntentForResult admin = leave(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        dpm.setActiveAdmin(new DeviceManager(context, config).getComponentName());
        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        back(admin, Activity.RESULT_OK);

        next();
        leave(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        // The password counts as sufficient before the changed broadcast, so the wizard sees a
        // compliant password when it checks.
        dpm.setActivePasswordSufficient(true);
        adminBroadcast(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        // Idling the main looper runs the work posted by the broadcast, after which the wizard is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.isFinishing());

        Intent main = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ActivityMainActionbar.class.getName(), main.getComponent().getClassName());
        ActivityMainActionbar screen = Robolectric.buildActivity(ActivityMainActionbar.class, main).setup().get();
        settle();
        ListView list = (ListView) screen.findViewById(R.id.lv_devices);
        boolean listed = false;
        // Rows come from the adapter's getView, so no layout pass is needed; the device-status
        // view's tag holds a device id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View status = row.findViewById(R.id.rl_devicestatus);
            listed |= status != null && server.getDeviceId().equals(status.getTag());
        }
        assertTrue(listed);
        assertTrue(config.isProvisioned());
        assertEquals("1357", server.getGlobalSecurityCode()); // the chosen code, sent once a security key is made
    }

    @Test
    public void wrongCodeShowsItsErrorAndStaysOnTheStep() throws Exception {
        toRegisterStep();
        register(PHONE);
        // This picks a code that cannot equal the server's one-time code: "111111" when the code
        // is "000000", otherwise "000000".
        otp(server.getOtp().equals("000000") ? "111111" : "000000");
        assertEquals("Wrong code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(showing() instanceof FragmentOTP);
        // The info text ends with the wrong_otp message formatted with 1.
        assertTrue(((TextView) view(R.id.tv_otp_info)).getText().toString()
                .endsWith(String.format(wizard.getString(R.string.wrong_otp), 1)));
        assertFalse(config.isProvisioned());
    }

    @Test
    public void emptyRegistrationIdKeepsNextDisabled() throws Exception {
        toRegisterStep();
        assertFalse(view(R.id.b_next).isEnabled());
        type(R.id.et_registrationId, PHONE);
        // Typing and then clearing the field checks that the button goes back to disabled and is
        // not merely disabled at the start.
        type(R.id.et_registrationId, "");
        assertFalse(view(R.id.b_next).isEnabled());
        // This clicks directly and not through next(), which would fail on the disabled button;
        // the click must change nothing.
        view(R.id.b_next).performClick();
        settle();
        assertTrue(showing() instanceof FragmentRegister);
        assertTrue(server.requests("AndroidEnroll").isEmpty());
    }

    @Test
    public void mismatchingConfirmationAsksForANewSecurityCode() throws Exception {
        toSecurityStep();
        type(R.id.et_securityCode, "1357");
        next();
        type(R.id.et_securityCode, "2468");
        next();
        settle();
        // Mismatched entries send the user back to choose a code, and no finalize request goes
        // out.
        assertTrue(showing() instanceof FragmentSecurity);
        assertTrue(server.requests("AndroidEnrollFinalize").isEmpty());
    }

    /** Registered by phone number with its code; the init push has brought the keys and the EULA is accepted. */
    private void toSecurityStep() throws Exception {
        toRegisterStep();
        register(PHONE);
        otp(server.getOtp());
        // The settle lets the init push bring the keys, which are needed before the device counts
        // as provisioned.
        settle();
        assertTrue(config.isProvisioned());
        ((Checkable) view(R.id.cb_accepted)).setChecked(true);
        next();
    }

    /** Guide "register" row, account step (the account is added in the system screen), push token, phone number method. */
    private void toRegisterStep() throws Exception {
        controller = Robolectric.buildActivity(ActivityWizard.class).setup();
        wizard = controller.get();
        // This runs work the wizard posted during setup before the guide row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.ll_register).performClick();
        view(R.id.b_activate_googleaccount).performClick();
        IntentForResult addAccount = leave(android.provider.Settings.ACTION_ADD_ACCOUNT);
        // The account is added while the wizard is stopped, as if the user added it in the system
        // screen.
        shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
        back(addAccount, Activity.RESULT_OK);
        // The push token is fetched in the background after the account result.
        settle(); // the push token
        ((Checkable) view(R.id.rb_phonenumber)).setChecked(true);
        next();
    }

    private void register(String id) throws Exception {
        type(R.id.et_registrationId, id);
        next();
        settle();
    }

    private void otp(String code) throws Exception {
        type(R.id.et_otp, code);
        next();
        settle();
    }

    private View view(int id) {
        return wizard.findViewById(id);
    }

    private Object showing() {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.fl_wizard);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void next() throws Exception {
        View next = view(R.id.b_next);
        assertTrue(next.isEnabled());
        next.performClick();
        // Idling runs any fragment change the click posted, so callers see the next step at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wizard started this system screen and went to the background. */
    private IntentForResult leave(String action) {
        IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // pause then stop mirrors the wizard going behind the system screen; back() expects this
        // state.
        controller.pause().stop();
        return started;
    }

    /** The system screen finished: the result comes in and the wizard is in front again. */
    private void back(IntentForResult started, int resultCode) throws Exception {
        // This follows Android's order on return: restart, then the result, then resume.
        controller.restart();
        shadowOf(wizard).receiveResult(started.intent, resultCode, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void adminBroadcast(String action) {
        // An explicit component delivers the broadcast only to the app's device-admin receiver.
        context.sendBroadcast(new Intent(action).setComponent(new DeviceManager(context, config).getComponentName()));
    }
}
