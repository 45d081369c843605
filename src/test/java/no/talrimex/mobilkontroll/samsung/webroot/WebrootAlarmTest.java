/*
 * Checks the two repeating alarms the Webroot helper schedules by firing them through
 * Robolectric's alarm shadow while the engine stays unlicensed. Each test schedules the alarms
 * with resetRepeatingSystemScan and finds one alarm by the action of its saved broadcast intent.
 * It checks the interval, fires the alarm, and settles. It then checks that the receiver stopped
 * short of real work. Each test ends with stopSchedule and expects no alarm to be left.
 */
package no.talrimex.mobilkontroll.samsung.webroot;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;
import com.obdator.engine.EngineLicenseManager;
import com.obdator.engine.Scanner;
import com.obdator.engine.stub.DefinitionsServerStub;

import java.lang.reflect.Method;

import no.talrimex.mobilkontroll.samsung.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E4: the definitions-update and scheduled-scan alarms, fired as the system fires them; the engine is not licensed. */
public class WebrootAlarmTest extends AppTestBase {
    /**
     * Milliseconds in an hour; intervals below are compared as multiples of it.
     */
    private static final long HOUR = 3600000L;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose broadcast has this action. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // This returns the first scheduled alarm whose PendingIntent carries this action; the
            // action strings are compared exactly.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        throw new AssertionError("no alarm for " + action);
    }

    @Test
    public void definitionsAlarmWaitsForTheEngineLicence() throws Exception {
        // getSuperString is private and static, so it is called by reflection with a null
        // receiver; its result seeds the stub definitions server.
        Method phrase = Definitions.class.getDeclaredMethod("getSuperString");
        phrase.setAccessible(true);
        DefinitionsServerStub definitions = new DefinitionsServerStub((String) phrase.invoke(null));
        try {
            // This points the engine's definitions URL at the local stub, so any download attempt
            // would reach it and not a real server.
            AppPreferencesEngine.setStringPreference(context, AppPreferencesEngine.PREF_DEF_FULL_URL_PATH, definitions.url());
            WebRootHelper.resetRepeatingSystemScan(); // as a scan from the antivirus screen does
            ShadowAlarmManager.ScheduledAlarm alarm = alarm("no.talrimex.sikkermobil.DEF_UPDATE_ALARM");
            // 24 * HOUR = 86,400,000 ms, one update a day.
            assertEquals(24 * HOUR, alarm.getIntervalMs());
            // The engine's prefs outlive a test in this JVM: compare with what they were before the alarm.
            String version = Definitions.getDefsVersion(context);
            long updated = AppPreferencesEngine.getLongPreference(context, AppPreferencesEngine.PREF_DEFINITIONS_LAST_UPDATE);
            long failed = AppPreferencesEngine.getLongPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_DEF_UPDATE_FAILURE);
            // Firing sends the alarm's broadcast, and settle lets the receiver run before the
            // checks.
            alarms().fireAlarm(alarm);
            settle();
            // The receiver only updates for an activated engine: nothing is downloaded, and no failure is recorded.
            assertEquals("no.talrimex.sikkermobil.DEF_UPDATE_ALARM",
                    shadowOf((Application) context).getBroadcastIntents().get(0).getAction());
            assertEquals(version, Definitions.getDefsVersion(context));
            assertEquals(updated, AppPreferencesEngine.getLongPreference(context, AppPreferencesEngine.PREF_DEFINITIONS_LAST_UPDATE));
            assertEquals(failed, AppPreferencesEngine.getLongPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_DEF_UPDATE_FAILURE));
            // The unchanged version and timestamps are explained by this state: the engine is
            // still not activated.
            assertFalse(EngineLicenseManager.getLicenseState(context).isActivated);

            WebRootHelper.stopSchedule();
            // A null next alarm shows that stopSchedule removed every alarm the helper had
            // scheduled.
            assertNull(alarms().peekNextScheduledAlarm());
        } finally {
            // The stub server is stopped even when an assertion fails, so it does not outlive the
            // test.
            definitions.stop();
        }
    }

    @Test
    public void scheduledScanStopsAtTheLicenceCheck() throws Exception {
        // Lower bound for the scan-alarm timestamp that the receiver writes when the alarm fires.
        long before = System.currentTimeMillis();
        WebRootHelper.resetRepeatingSystemScan();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("no.talrimex.sikkermobil.SCHEDULED_SCAN_ALARM");
        // 6 * HOUR = 21,600,000 ms between scheduled scans.
        assertEquals(6 * HOUR, alarm.getIntervalMs());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SchedulingSet", false));

        alarms().fireAlarm(alarm);
        settle();
        // LastScanAlarm reads 0 when unset, so a value at or after before shows the receiver
        // recorded this firing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("LastScanAlarm", 0) >= before);
        // No scan is running afterwards, which fits the receiver stopping at the licence check.
        assertFalse(Scanner.scanInProgress());
        assertFalse(EngineLicenseManager.getLicenseState(context).isActivated);

        WebRootHelper.stopSchedule();
        assertNull(alarms().peekNextScheduledAlarm());
        // The default here is true, so this passes only if stopSchedule stored false under
        // SchedulingSet.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SchedulingSet", true));
    }
}
