/*
 * Tests for server tasks that wait on the user and appear on this device's row in the main screen.
 * runTask queues task XML, pushes a poll, and returns the status from the Report whose type and
 * session match. tapTask opens the main screen and taps the first task slot of the row that shows
 * a given text. An install task must open the store page for its package and count one retry in
 * the stored install queue. A mail account task must ask for the password and pass it to a stub
 * mail agent bound through the app's communication service, after which the setup queue must be
 * empty.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.widget.AbsListView;
import android.widget.EditText;

import com.garravel.android.aidl.TDCommunicationService;

import java.lang.reflect.Field;

import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.ExchangeQueue;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;
import no.talrimex.mobilkontroll.samsung.stub.MailClientAgentStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U3a: a server task that needs the user shows on this device's row; tapping it carries the task on. */
public class DeviceTasksTest extends ScreenTestBase {

    /** Runs a server task on this device; returns the status it reported, under the report's element of that name. */
    private String runTask(String xml, String type) throws Exception {
        // Provisions only when there is no device key yet, so several tasks in one test share the
        // same device.
        if (server.getDeviceKey() == null) provision();
        String session = server.queueTask(xml);
        server.pushTask("SC");
        // Settled twice, because work started during the first pass, such as the report, may need
        // another pass to finish.
        settle();
        settle();
        return report(type, session);
    }

    private String report(String type, String session) {
        // The last matching report wins. Its value is trimmed, and null is returned if no report
        // matched.
        String found = null;
        for (DmServerStub.Req r : server.requests("Report")) {
            if (type.equals(r.value("ReportType")) && session.equals(r.value("SessionKey"))) found = r.value(type);
        }
        return found == null ? null : found.trim();
    }

    /** Taps the first task on the row that shows this text (the location terms are accepted, so no task comes first). */
    private void tapTask(String text) throws Exception {
        // Set before startMain, so the server offers no location terms task and rl_task1 holds the
        // task under test.
        server.locationEulaStatus = 1;
        ActivityMainActionbar main = startMain();
        row((AbsListView) main.findViewById(R.id.lv_devices), text).findViewById(R.id.rl_task1).performClick();
        settle();
    }

    @Test
    public void installTaskOpensTheStoreFromTheRow() throws Exception {
        // market as the file location makes this a store install for the package named in
        // FileName.
        assertEquals("100810", runTask("<Action>Install</Action><Install><FileLocation>market</FileLocation>"
                + "<FileName>com.example.notes</FileName><DisplayName>Notes</DisplayName></Install>", "Install"));
        tapTask("Notes");

        Intent store = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.notes", store.getDataString());
        // The tap counts as one attempt, so the queued entry's retries must now be 1.
        assertTrue(config.getStringValue("keyInstallApks"), config.getStringValue("keyInstallApks").contains("\"retries\":1"));
    }

    @Test
    public void exchangeTaskAsksForThePasswordAndConfiguresTheMailApp() throws Exception {
        MailClientAgentStub agent = mailApp();
        // No password in the task: it waits for the user's.
        assertEquals("101003", runTask("<Action>Exchange</Action><Exchange><EmailAddress>anna@example.com</EmailAddress>"
                + "<Server>mail.example.com</Server><Username>anna</Username><UseSSL>1</UseSSL>"
                + "<PreferredExchangeClient>FennoLix</PreferredExchangeClient></Exchange>", "Exchange"));
        tapTask("anna@example.com");

        // The password prompt is the latest dialog, opened by the tap.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("s3cret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settled twice, giving the configuration command and the mail app's reply each a pass.
        settle();
        settle();
        // The agent's last command must carry both the account address and the password typed into
        // the dialog.
        String sent = agent.commands.get(agent.commands.size() - 1);
        assertTrue(sent, sent.contains("email='anna@example.com'") && sent.contains("password='s3cret'"));
        // The mail app confirmed the configuration: the account leaves the queue of setups waiting for the user.
        assertEquals(0, new ExchangeQueue(config.getStringValue("setupExchange")).getSetupCount());
    }

    /** The mail app, signed as the app expects, with its agent service bound both ways. */
    private MailClientAgentStub mailApp() throws Exception {
        // The stub stands in for the mail app's agent service and records the commands it
        // receives.
        MailClientAgentStub agent = new MailClientAgentStub(context);
        ComponentName agentService = new ComponentName(MailClientAgentStub.PACKAGE, MailClientAgentStub.SERVICE);
        ComponentName clientService = new ComponentName(context.getPackageName(), TDCommunicationService.class.getName());
        IBinder client = Robolectric.setupService(TDCommunicationService.class).onBind(null);
        // Both action names get both bindings, so whichever name the app binds with reaches the
        // stubs.
        for (String clientName : new String[] {"EXAMPLECO", "TELENOR"}) {
            shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(clientName).setComponent(agentService), agentService, agent);
            // This binding returns the app's own TDCommunicationService binder, so the agent's
            // calls come back into the app.
            shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(clientName).setComponent(clientService), clientService, client);
        }
        // The expected certificate is a private static field of TDCommunicationService. Reading it
        // by reflection makes the installed package carry exactly the signature the app checks.
        Field certificate = TDCommunicationService.class.getDeclaredField("SIGNATURE_FENNOLIX_TOUCHDOWN");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = MailClientAgentStub.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        // Installing the package lets the app's package manager lookup find the mail app with that
        // signature.
        shadowOf(context.getPackageManager()).installPackage(info);
        return agent;
    }
}
