/*
 * Sends each kind of server task through the whole path. The task is queued at the stub server, a
 * push of "SC" makes the app poll, the matching event runs, and the test reads the Report request
 * the server receives along with the device state the task changed. The enterprise policy classes
 * keep their accounts, APNs, packages, bookmarks and reboot reason in static fields, which setup
 * clears so that tests do not see each other's data. Robolectric does not run the main looper by
 * itself, so every wait idles it in rounds. Tests with two tasks read report n as the answer to
 * task n.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApnSettingsPolicy;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.MiscPolicy;
import android.app.enterprise.PasswordPolicy;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import no.evromex.fmdm.models.request.GetELMLicenseRequest;
import no.talrimex.mobilkontroll.samsung.AppTestBase;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub.Req;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each server task type from the poll (push "SC") to the report the server stand-in receives. */
public class TaskTypesTest extends AppTestBase {
    /**
     * Shadow of the device policy manager. It reads back what the app set (the last password, wipe
     * calls) and grants admin policies.
     */
    private ShadowDevicePolicyManager dpm;

    @Before
    public void registered() {
        // Each test starts from a registered device with device admin active, so the pushed tasks
        // reach an enrolled app.
        provision();
        dpm = shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        ExchangeAccountPolicy.accounts.clear();
        ApnSettingsPolicy.apns.clear();
        // Reset to -1, so a later match with the new APN's id shows that the app chose it.
        ApnSettingsPolicy.preferredApnId = -1;
        ApplicationPolicy.installed.clear();
        ApplicationPolicy.uninstalled.clear();
        MiscPolicy.bookmarks.clear();
        PasswordPolicy.rebootReason = null;
    }

    /** Queues the tasks, pushes "SC" and returns the reports the server got, one per task. */
    private List<Req> run(String... tasks) throws Exception {
        // All tasks are queued before the push, so they are already waiting when the app polls.
        for (String task : tasks) server.queueTask(task);
        server.pushTask("SC");
        // Waits for at least one report per task. The list is fetched again after the wait, so it
        // holds every report received by then.
        await(() -> server.requests("Report").size() >= tasks.length);
        return server.requests("Report");
    }

    private Req run(String task) throws Exception {
        return run(new String[] {task}).get(0);
    }

    /** The code inside the report's section for its type (e.g. Wipemem/Status, LockSettings/Error). */
    private static String code(Req report, String section) {
        // A section carries its code either in a Status element or in an Error element, and Status
        // wins when both exist. If the section has neither, item(0) is null and the test fails
        // with a NullPointerException.
        org.w3c.dom.NodeList status = report.element(section).getElementsByTagName("Status");
        return (status.getLength() > 0 ? status : report.element(section).getElementsByTagName("Error")).item(0).getTextContent();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Robolectric's clock stands still, so the wait is counted in rounds of 50 ms (8 s at most).
        for (int round = 0; !done.call(); round++, Thread.sleep(50)) {
            // After 161 rounds without success the test fails rather than waiting forever.
            if (round > 160) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle after the condition holds lets main-thread work posted with the last
        // request run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        // Grants runtime permissions to the app, including the android.permission.sec ones the
        // policy tasks depend on. Without MDM_SECURITY, for example, the reboot is refused.
        shadowOf((android.app.Application) context).grantPermissions(permissions);
    }

    @Test
    public void lockSetsThePinAndLocks() throws Exception {
        // Pin 4711 becomes the device password through device admin. The report shows Locked 1,
        // PinSet 1 and Error 0.
        Req r = run("<Action>Lock</Action><Lock><Pin>4711</Pin></Lock>");
        assertEquals("Lock", r.value("ReportType"));
        assertEquals("1", r.value("Locked"));
        assertEquals("1", r.value("PinSet"));
        assertEquals("0", r.value("Error"));
        assertEquals("4711", dpm.getLastSetPassword());
    }

    @Test
    public void lockWithoutUsablePinLocksButSetsNoPin() throws Exception {
        // The first Lock has no Pin and the second has a two-digit one. Each is still reported,
        // with its own error code (100303, then 100304), and neither sets a password.
        List<Req> r = run("<Action>Lock</Action><Lock></Lock>", "<Action>Lock</Action><Lock><Pin>12</Pin></Lock>");
        assertEquals("100303", r.get(0).value("Error"));
        assertEquals("100304", r.get(1).value("Error"));
        assertEquals("0", r.get(1).value("PinSet"));
        assertNull(dpm.getLastSetPassword());
    }

    @Test
    public void lockSettingsBecomeThePasswordPolicy() throws Exception {
        // The first task sets all four policies. The second asks for MinLength 9 and is refused
        // with 200100, so the minimum length checked below is still 6.
        List<Req> r = run("<Action>LockSettings</Action><LockSettings><LockTimeout>60</LockTimeout><WipeTreshold>8</WipeTreshold>"
                + "<MinLength>6</MinLength><PasswordStyle>1</PasswordStyle></LockSettings>",
                "<Action>LockSettings</Action><LockSettings><MinLength>9</MinLength></LockSettings>");
        assertEquals("0", code(r.get(0), "LockSettings"));
        assertEquals("200100", code(r.get(1), "LockSettings"));
        android.content.ComponentName admin = new no.talrimex.mobilkontroll.samsung.dm.DeviceManager(context, config).getComponentName();
        DevicePolicyManager real = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, real.getPasswordQuality(admin));
        assertEquals(6, real.getPasswordMinimumLength(admin));
        assertEquals(8, real.getMaximumFailedPasswordsForWipe(admin));
        // LockTimeout arrives in seconds and is stored in milliseconds: 60 × 1000 = 60000.
        // PasswordStyle 1 came out as alphanumeric quality.
        assertEquals(60000, real.getMaximumTimeToLock(admin));
    }

    @Test
    public void wipeInternalWipesAfterTheReport() throws Exception {
        Req r = run("<Action>Wipeint</Action>");
        assertEquals("0", code(r, "Wipeint"));
        // The wipe comes after the report. The report is awaited first, then a second wait looks
        // for exactly one wipe call.
        await(() -> dpm.getWipeCalledTimes() == 1);
    }

    @Test
    public void wipeExternalEmptiesTheCard() throws Exception {
        // Marks external storage as mounted and creates a file inside a subfolder, so emptying the
        // card must also remove nested files.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        Req r = run("<Action>Wipemem</Action>");
        assertEquals("0", code(r, "Wipemem"));
        assertFalse(photo.exists());
    }

    @Test
    public void selectiveWipeRemovesTheNamedAccountAndApp() throws Exception {
        grant("android.permission.sec.MDM_EXCHANGE", "android.permission.sec.MDM_APP_MGMT");
        ExchangeAccountPolicy.accounts.clear();
        new android.app.enterprise.EnterpriseDeviceManager(context).getExchangeAccountPolicy()
                .addNewAccount("anne@example.com", "anne", "corp", "mail.example.com", "pw");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        shadowOf(context.getPackageManager()).installPackage(app);
        // The task names two apps and two accounts, but only one of each exists. The existing ones
        // are removed; the missing ones appear in the report with codes 200512 for the account and
        // 200511 for the app.
        Req r = run("<Action>SelectiveWipe</Action><SelectiveWipe><Applications><Application><uid>com.example.notes</uid></Application>"
                + "<Application><uid>com.example.absent</uid></Application></Applications><ExchangeAccounts><Account>"
                + "<EmailAddress>anne@example.com</EmailAddress></Account><Account><EmailAddress>bob@example.com</EmailAddress>"
                + "</Account></ExchangeAccounts></SelectiveWipe>");
        assertTrue(ExchangeAccountPolicy.accounts.isEmpty());
        assertTrue(ApplicationPolicy.uninstalled.contains("com.example.notes"));
        String report = r.body;
        assertTrue(report, report.contains("<EmailAddress>anne@example.com</EmailAddress>"));
        // (?s) lets . match line breaks, so a name and its code may sit on different lines of the
        // XML, as long as the name comes first.
        assertTrue(report, report.matches("(?s).*bob@example.com.*200512.*"));
        assertTrue(report, report.matches("(?s).*com.example.absent.*200511.*"));
    }

    @Test
    public void wifiProfileIsAddedAndABadOneRefused() throws Exception {
        // The second profile has IsKeyHashed 1 but no PresharedKey and is refused with 200301.
        // Only Office gets configured, its SSID stored in quotes as WifiConfiguration keeps it.
        List<Req> r = run("<Action>WiFi</Action><WiFi><WPA><SSID>Office</SSID><HiddenSSID>0</HiddenSSID><IsKeyHashed>0</IsKeyHashed>"
                + "<PresharedKey>secret123</PresharedKey></WPA></WiFi>",
                "<Action>WiFi</Action><WiFi><WPA><SSID>Guest</SSID><HiddenSSID>0</HiddenSSID><IsKeyHashed>1</IsKeyHashed></WPA></WiFi>");
        assertEquals("0", code(r.get(0), "WiFi"));
        assertEquals("200301", code(r.get(1), "WiFi"));
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        assertEquals(1, wm.getConfiguredNetworks().size());
        assertEquals("\"Office\"", wm.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void connectivityReplacesTheApnsOnceDataIsUp() throws Exception {
        grant("android.permission.sec.MDM_APN");
        // Data is marked connected, so the event's check after its wait finds data up.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
        android.app.enterprise.ApnSettings old = new android.app.enterprise.ApnSettings();
        old.name = "Old";
        // This existing APN must be removed by ClearItems 1, leaving only the new one.
        new android.app.enterprise.EnterpriseDeviceManager(context).getApnSettingsPolicy().createApnSettings(old);
        server.queueTask("<Action>Connectivity</Action><Connectivity><ClearItems>1</ClearItems><Internet><Name>Work</Name>"
                + "<Apn>work.example</Apn><UserName>u</UserName><Password>p</Password></Internet></Connectivity>");
        server.pushTask("SC");
        // The event gives the new access point 15 s before it checks for data; the wait is cut short
        // by interrupting the thread it runs on, which the event handles by going on.
        Thread worker = null;
        // Looks for up to 160 rounds of 50 ms for a thread sleeping inside ConnectivityEvent. It
        // idles the main looper each round so that the task can start.
        for (int round = 0; worker == null && round < 160; round++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (sleepsIn(t, ConnectivityEvent.class)) worker = t;
            }
        }
        assertNotNull(worker);
        // The interrupt ends the 15 s wait early, and the event goes on to report.
        worker.interrupt();
        await(() -> !server.requests("Report").isEmpty());
        assertEquals("0", code(server.requests("Report").get(0), "Connectivity"));
        assertEquals(1, ApnSettingsPolicy.apns.size());
        assertEquals("work.example", ApnSettingsPolicy.apns.get(0).apn);
        // The new APN also becomes the preferred one.
        assertEquals(ApnSettingsPolicy.apns.get(0).id, ApnSettingsPolicy.preferredApnId);
    }

    @Test
    public void exchangeAccountIsAddedOrQueuedWithoutPassword() throws Exception {
        grant("android.permission.sec.MDM_EXCHANGE");
        // The first account has a password and the second has none. Only the first is added, both
        // reports carry 101003, and the passwordless address is kept under setupExchange.
        List<Req> r = run("<Action>Exchange</Action><Exchange><EmailAddress>anne@example.com</EmailAddress><Server>mail.example.com</Server>"
                + "<Username>anne</Username><Password>pw</Password><Domain>corp</Domain><UseSSL>1</UseSSL><PreferredExchangeClient>Native</PreferredExchangeClient></Exchange>",
                "<Action>Exchange</Action><Exchange><EmailAddress>bob@example.com</EmailAddress><Server>mail.example.com</Server>"
                + "<Username>bob</Username><UseSSL>1</UseSSL><PreferredExchangeClient>Native</PreferredExchangeClient></Exchange>");
        assertEquals(1, ExchangeAccountPolicy.accounts.size());
        assertEquals("anne", ExchangeAccountPolicy.accounts.get(0).mEasUser);
        assertEquals("101003", code(r.get(0), "Exchange"));
        assertEquals("101003", code(r.get(1), "Exchange"));
        assertTrue(config.getStringValue("setupExchange").contains("bob@example.com"));
    }

    @Test
    public void restrictionDisablesTheCamera() throws Exception {
        dpm.grantPolicy(new no.talrimex.mobilkontroll.samsung.dm.DeviceManager(context, config).getComponentName(), 8);
        Req r = run("<Action>Restriction</Action><Restriction><EnableCamera>0</EnableCamera></Restriction>");
        assertEquals("0", code(r, "Restriction"));
        DevicePolicyManager real = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin asks whether any admin has disabled the camera.
        assertTrue(real.getCameraDisabled(null));
    }

    @Test
    public void settingsStoreThePollIntervals() throws Exception {
        Req r = run("<Action>Settings</Action><Settings><Interval><Enabled>1</Enabled><Days>0</Days><Hours>2</Hours><Minutes>30</Minutes>"
                + "<Seconds>0</Seconds></Interval><RoamingInterval><Enabled>0</Enabled><Days>1</Days><Hours>0</Hours><Minutes>0</Minutes>"
                + "<Seconds>0</Seconds></RoamingInterval></Settings>");
        assertEquals("0", code(r, "Settings"));
        // The interval of 2 h 30 min is (2 × 3600 + 30 × 60) × 1000 = 9,000,000 ms. The roaming
        // interval of 1 day, 86,400,000 ms, is stored even though its Enabled is 0.
        assertEquals(9000000L, config.getLongValue("key_interval"));
        assertTrue(config.getBooleanValue("key_interval_enabled"));
        assertEquals(86400000L, config.getLongValue("key_roaminginterval"));
    }

    @Test
    public void installFromTheMarketIsQueuedForTheUser() throws Exception {
        List<Req> r = run("<Action>Install</Action><Install><FileLocation>market</FileLocation><FileName>com.example.notes</FileName>"
                + "<DisplayName>Notes</DisplayName></Install>",
                "<Action>Install</Action><Install><FileLocation>external</FileLocation><FileName>missing.apk</FileName></Install>");
        // The market install reports 100810 and leaves the package in keyInstallApks. The external
        // file that does not exist reports 100801.
        assertEquals("100810", code(r.get(0), "Install"));
        assertEquals("100801", code(r.get(1), "Install"));
        assertTrue(config.getStringValue("keyInstallApks").contains("com.example.notes"));
    }

    @Test
    public void uninstallIsSilentWithThePolicyPermission() throws Exception {
        grant("android.permission.sec.MDM_APP_MGMT");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        shadowOf(context.getPackageManager()).installPackage(app);
        List<Req> r = run("<Action>Uninstall</Action><Uninstall><UID>com.example.notes</UID></Uninstall>",
                "<Action>Uninstall</Action><Uninstall><UID>com.example.absent</UID></Uninstall>");
        // The installed package is removed through ApplicationPolicy; the absent one reports
        // 105000.
        assertEquals("0", code(r.get(0), "Uninstall"));
        assertEquals("105000", code(r.get(1), "Uninstall"));
        assertTrue(ApplicationPolicy.uninstalled.contains("com.example.notes"));
    }

    @Test
    public void downloadFileIsStoredAfterItsChecksum() throws Exception {
        // Registers 1000 blocks in total, 500 free and 500 available on external storage. The
        // second download asks for 2,147,483,647 bytes, which is far beyond that space, and is
        // refused with 100701.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        server.files.put("download.ashx", "proxy=none".getBytes("UTF-8"));
        List<Req> r = run("<Action>DownloadFile</Action><DownloadFile><FileName>work.cfg</FileName><DownloadPage>download.ashx</DownloadPage>"
                + "<Location>external</Location><FileSize>1</FileSize></DownloadFile>",
                "<Action>DownloadFile</Action><DownloadFile><FileName>big.bin</FileName><DownloadPage>download.ashx</DownloadPage>"
                + "<FileSize>2147483647</FileSize></DownloadFile>");
        assertEquals("0", code(r.get(0), "DownloadFile"));
        assertEquals("100701", code(r.get(1), "DownloadFile"));
        // The file lands in the app's external files directory, holding exactly the body the stub
        // served for download.ashx.
        assertEquals("proxy=none", new String(java.nio.file.Files.readAllBytes(new File(context.getExternalFilesDir(null), "work.cfg").toPath()), "UTF-8"));
    }

    @Test
    public void rebootRunsAfterItsReport() throws Exception {
        grant("android.permission.sec.MDM_SECURITY");
        Req r = run("<Action>Reboot</Action><Reboot><SendReport>1</SendReport></Reboot>");
        // With SendReport 1 the reboot reports code 1. The reboot follows the report and shows up
        // as PasswordPolicy.rebootReason "admin".
        assertEquals("1", code(r, "Reboot"));
        await(() -> "admin".equals(PasswordPolicy.rebootReason));
    }

    @Test
    public void rebootWithoutThePolicyPermissionIsRefused() throws Exception {
        // MDM_SECURITY is not granted here, so the task reports 100500 and no reboot happens.
        Req r = run("<Action>Reboot</Action><Reboot><SendReport>0</SendReport></Reboot>");
        assertEquals("100500", code(r, "Reboot"));
        assertNull(PasswordPolicy.rebootReason);
    }

    @Test
    public void timeIsSetOrRefusedWithoutMonth() throws Exception {
        List<Req> r = run("<Action>Time</Action><Time><Year>2030</Year><Month>6</Month><Day>1</Day><Hour>12</Hour><Minute>0</Minute>"
                + "<Second>0</Second><TimeZone>0</TimeZone></Time>", "<Action>Time</Action><Time><Year>2030</Year></Time>");
        // A full date and time is accepted; a task with only a Year is refused with 104000.
        assertEquals("0", code(r.get(0), "Time"));
        assertEquals("104000", code(r.get(1), "Time"));
    }

    @Test
    public void statusReportsTheAskedSections() throws Exception {
        // Sections asked for with 1 appear, and Battery, asked for with 0, is left out.
        // NextConnection and the SDK version come in the report as well.
        Req r = run("<Action>Status</Action><Status><ClientInfo>1</ClientInfo><ModelInfo>1</ModelInfo><Battery>0</Battery></Status>");
        assertEquals("Status", r.value("ReportType"));
        assertNotNull(r.element("NextConnection"));
        assertEquals("ENTERPRISE_SDK_VERSION_5", r.value("SamsungSdkVersion"));
        assertNotNull(r.element("ClientInfo"));
        assertNull(r.element("Battery"));
    }

    @Test
    public void favoriteIsAddedThroughThePolicy() throws Exception {
        grant("android.permission.sec.MDM_SECURITY");
        Req r = run("<Action>Favorite</Action><Favorite><Name>Intranet</Name><URL>https://intranet.example.com/</URL></Favorite>");
        assertEquals("0", code(r, "Favorite"));
        // The bookmark is stored under its URL with the given name.
        assertEquals("Intranet", MiscPolicy.bookmarks.get("https://intranet.example.com/"));
    }

    @Test
    public void upgradeIsAcknowledged() throws Exception {
        // queueTask returns the session key, and the Upgrade report must echo it.
        String session = server.queueTask("<Action>Upgrade</Action><Upgrade><FileName>new.apk</FileName></Upgrade>");
        server.pushTask("SC");
        await(() -> !server.requests("Report").isEmpty());
        Req r = server.requests("Report").get(0);
        assertEquals("Upgrade", r.value("ReportType"));
        assertEquals(session, r.value("SessionKey"));
    }

    @Test
    public void simChangeSwapKeepsTheGraceSession() throws Exception {
        String session = server.queueTask("<Action>SimChangeSwapTask</Action><SimChangeSwapTask><Enabled>1</Enabled></SimChangeSwapTask>");
        server.pushTask("SC");
        await(() -> !server.requests("Report").isEmpty());
        assertEquals("SimChangeSwapTask", server.requests("Report").get(0).value("ReportType"));
        // The task's session key is kept in config as the grace session for a SIM change.
        assertEquals(session, config.getStringValue("key_simchange_grace_sessionkey"));
    }

    @Test
    public void unbootstrapClearsTheDeviceAfterTheReport() throws Exception {
        // The report is sent first. Clearing provisioning and removing device admin happen later,
        // so each is awaited on its own.
        Req r = run("<Action>Unbootstrap</Action>");
        assertEquals("0", code(r, "Unbootstrap"));
        await(() -> !config.isProvisioned());
        DevicePolicyManager real = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        await(() -> !real.isAdminActive(new no.talrimex.mobilkontroll.samsung.dm.DeviceManager(context, config).getComponentName()));
    }

    @Test
    public void locatePushReportsTheFixOrNone() throws Exception {
        grant(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server.pushTask("LR-S1");
        // Waits until the app has asked for GPS updates before it simulates the fix, or the fix
        // would go unseen.
        await(() -> { return lm.getProviders(true).size() > 0 && !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        await(() -> !server.requests("/locationreport_V1.ashx").isEmpty());
        Req r = server.requests("/locationreport_V1.ashx").get(0);
        // The part of the push after "LR-" comes back as the report's SessionId.
        assertEquals("S1", r.value("SessionId"));
        assertTrue(r.value("Latitude").startsWith("59.91"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With all three providers off, the second location request gets a report with status
        // 200707 instead of a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        server.pushTask("LR-S2");
        await(() -> server.requests("/locationreport_V1.ashx").size() == 2);
        assertEquals("200707", server.requests("/locationreport_V1.ashx").get(1).value("Status"));
    }

    @Test
    public void elmLicenceRequestGetsNoLicence() throws Exception {
        GetELMLicenseRequest request = new GetELMLicenseRequest();
        // mBus is private, so it is reached by reflection. Posting the request on it makes the app
        // send GetELMLicense with Build PROD, and the licence stays inactive.
        Field bus = FMDMApplication.class.getDeclaredField("mBus");
        bus.setAccessible(true);
        ((MainThreadBus) bus.get(context)).post(request);
        await(() -> !server.requests("GetELMLicense").isEmpty());
        assertEquals("PROD", server.requests("GetELMLicense").get(0).value("Build"));
        assertFalse(config.getBooleanValue("key_license_active"));
    }
}
