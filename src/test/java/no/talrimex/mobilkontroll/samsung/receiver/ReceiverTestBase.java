package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import no.talrimex.mobilkontroll.samsung.AppTestBase;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

/** Device-management receivers: alarms, and what the server received. */
public abstract class ReceiverTestBase extends AppTestBase {

    /**
     * Lets tests inspect and fire the alarms the receivers schedule.
     */
    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The polling alarm goes off, and what it starts runs. */
    protected void poll() throws Exception {
        // An explicit intent with no action, as the alarm sends it.
        context.sendBroadcast(new Intent(context, OnAlarmReceiver.class));
        settle();
    }

    /** Actions (or paths) of everything the server received, oldest first. */
    protected List<String> actions() {
        List<String> list = new ArrayList<>();
        // Requests with no action are listed by path, e.g. "/appreport_v1.ashx".
        for (DmServerStub.Req r : server.requests) list.add(r.action == null ? r.path : r.action);
        return list;
    }

    /** A Settings task: poll every {@code hours} h, every {@code roamingHours} h when roaming. */
    protected static String settingsTask(int hours, int roamingHours) {
        // settingsTask(3, 12) gives Hours 3 and 12 with every other field 0, and both intervals
        // enabled.
        return "<Action>Settings</Action><Settings><Interval><Enabled>1</Enabled><Days>0</Days><Hours>" + hours
                + "</Hours><Minutes>0</Minutes><Seconds>0</Seconds></Interval><RoamingInterval><Enabled>1</Enabled>"
                + "<Days>0</Days><Hours>" + roamingHours + "</Hours><Minutes>0</Minutes><Seconds>0</Seconds></RoamingInterval></Settings>";
    }
}
