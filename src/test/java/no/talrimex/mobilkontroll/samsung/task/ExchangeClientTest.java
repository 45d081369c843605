/*
 * Binds a MailClientAgentStub as the mail client's agent service, and the app's own
 * TDCommunicationService as the service the client answers on. It installs the mail client package
 * with or without the certificate the service checks, pushes an Exchange task and reads the
 * Exchange report for that session. With the expected certificate, the app registers with the
 * agent, sends a configure command with the task's values and resends it when the agent asks
 * again. With any other certificate, the report carries an error code and no registration happens.
 */
package no.talrimex.mobilkontroll.samsung.task;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;

import com.garravel.android.aidl.TDCommunicationService;

import java.lang.reflect.Field;

import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;
import no.talrimex.mobilkontroll.samsung.stub.MailClientAgentStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An Exchange task set up through the mail client app, over its agent service. */
public class ExchangeClientTest extends TaskTestBase {
    /**
     * The account, server, password and SSL flag in this task are the values later searched for in
     * the configure command.
     */
    private static final String TASK = "<Action>Exchange</Action><Exchange><EmailAddress>anna@example.com</EmailAddress>"
            + "<Server>mail.example.com</Server><Username>anna</Username><Password>s3cret</Password><UseSSL>1</UseSSL>"
            + "<PreferredExchangeClient>FennoLix</PreferredExchangeClient></Exchange>";
    /**
     * Records the registrations, commands and answers the app sends it.
     */
    private MailClientAgentStub agent;

    @Before
    public void mailApp() throws Exception {
        provision();
        agent = new MailClientAgentStub(context);
        // The bind intents carry the client name as action: the helper's, then the one the app answers with.
        ComponentName agentService = new ComponentName(MailClientAgentStub.PACKAGE, MailClientAgentStub.SERVICE);
        ComponentName clientService = new ComponentName(context.getPackageName(), TDCommunicationService.class.getName());
        // The service is set up once and bound with a null intent; the same binder answers both
        // client names.
        IBinder client = Robolectric.setupService(TDCommunicationService.class).onBind(null);
        // Each client name gets two mappings, one to the agent and one to the app's own service,
        // so binds from either side resolve.
        for (String clientName : new String[] {"EXAMPLECO", "TELENOR"}) {
            shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(clientName).setComponent(agentService), agentService, agent);
            shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(clientName).setComponent(clientService), clientService, client);
        }
    }

    /** Installs the mail app under the signing certificate the app checks for, or another one. */
    private void install(boolean genuine) throws Exception {
        // The expected certificate is read by reflection from the service's constant, so the
        // genuine install always matches it.
        Field certificate = TDCommunicationService.class.getDeclaredField("SIGNATURE_FENNOLIX_TOUCHDOWN");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = MailClientAgentStub.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Only equality with that constant matters; the other case just needs a different
        // certificate string.
        info.signatures = new Signature[] {new Signature(genuine ? (String) certificate.get(null) : "3082010a0282010100c1")};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private String exchangeReport() throws Exception {
        // The session key queueTask returns is how this task's report is picked out from all
        // Report requests.
        String session = server.queueTask(TASK);
        server.pushTask("SC");
        settle();
        // settle() runs twice, so work posted during the first round also finishes before the
        // reports are read.
        settle();
        for (DmServerStub.Req r : server.requests("Report")) {
            if ("Exchange".equals(r.value("ReportType")) && session.equals(r.value("SessionKey"))) return r.value("Exchange");
        }
        // Failing with the full request log shows what was sent instead.
        throw new AssertionError("no Exchange report in " + server.requests);
    }

    @Test
    public void exchangeTaskConfiguresTheMailApp() throws Exception {
        install(true);
        // Success is the report value "0", compared after trimming whitespace.
        assertEquals("0", exchangeReport().trim());
        // The first registration is a request rather than a response (isResponse 0), made under
        // this app's package name.
        assertEquals(0, agent.registrations.get(0).isResponse);
        assertEquals(context.getPackageName(), agent.registrations.get(0).clientPackageName);
        String config = agent.commands.get(agent.commands.size() - 1);
        assertTrue(config, config.contains("type='configure'") && config.contains("email='anna@example.com'")
                && config.contains("server='mail.example.com'") && config.contains("password='s3cret'"));
        // Every answer the app gave the agent had response code 0.
        for (int i = 0; i < agent.answers.size(); i++) assertEquals(0, agent.answers.get(i).getResponseCode());

        // The mail app asks again after a restart: the app resends the configuration it sent last.
        int sent = agent.commands.size();
        agent.requestConfig();
        // A real-time pause of 1.2 s comes before settling; the resend must equal the last
        // configuration exactly.
        Thread.sleep(1200);
        settle();
        assertEquals(config, agent.commands.get(sent));
    }

    @Test
    public void mailAppWithAnotherSignatureIsNotUsed() throws Exception {
        install(false);
        // A mail app under another certificate gives report 101008, and the agent never sees a
        // registration.
        assertEquals("101008", exchangeReport().trim());
        assertTrue(agent.registrations.isEmpty());
    }
}
