package no.talrimex.mobilkontroll.samsung;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.EventQueue;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants.EnrollStatus;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.robolectric.Shadows.shadowOf;

/** The app under Robolectric on a phone with a SIM, against the device-management server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected DmServerStub server;
    protected Context context;
    protected Config config;
    protected ShadowTelephonyManager phone;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A phone with a SIM: the app waits for a ready SIM before it reads the IMSI.
        phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("358240051111110");
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSubscriberId("242011234567890");
        phone.setSimSerialNumber("8947080012345678901");
        server = new DmServerStub().start();
        server.pushSender = DmServerStub.c2dm(context);
        // A fresh Config for each test, created after the SIM and server are set up.
        config = new Config();
        loadEventQueue();
    }

    /** EventQueue is a process singleton: bind it to this test's application, as a new process would (from its file). */
    protected static void loadEventQueue() throws Exception {
        // The constructor is private, so reflection builds a new, empty queue.
        Constructor<EventQueue> make = EventQueue.class.getDeclaredConstructor();
        make.setAccessible(true);
        EventQueue queue = make.newInstance();
        // Replaces both the holder's instance and the application's cached field, so every path
        // sees the new queue and no queue from an earlier test is reused.
        Field loader = Class.forName(EventQueue.class.getName() + "$Loader").getDeclaredField("INSTANCE");
        loader.setAccessible(true);
        loader.set(null, queue);
        Field app = FMDMApplication.class.getDeclaredField("mEventQueue");
        app.setAccessible(true);
        app.set(null, queue);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A registered device: enrolled at the server, keys stored, device admin active with a sufficient password. */
    protected void provision() {
        // Enrols this device's UUID first, because the keys stored next come from that enrolment.
        server.enrolled(config.getUUID(true));
        config.setValue(Config.KEY_DEVICEKEY, server.getDeviceKey());
        config.setValue(Config.KEY_SERVERKEY, server.getServerKey());
        config.setValue(Config.KEY_ENROLLSTATUS, EnrollStatus.FinalizedSuccess.name());
        ShadowDevicePolicyManager dpm = shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        // Activates the app's own admin component, which is the one the app checks.
        dpm.setActiveAdmin(new DeviceManager(context, config).getComponentName());
        dpm.setActivePasswordSufficient(true);
    }

    /** Whether the thread sleeps inside this class, in a fixed wait a test cuts short by interrupting it. */
    protected static boolean sleepsIn(Thread thread, Class<?> type) {
        for (StackTraceElement e : thread.getStackTrace()) {
            // A thread that merely runs through the class does not count. It must also be in a
            // timed wait.
            if (e.getClassName().equals(type.getName()) && thread.getState() == Thread.State.TIMED_WAITING) return true;
        }
        return false;
    }

    /** Runs the main looper while the server's answers and pushes come in. */
    protected static void settle() throws InterruptedException {
        // Fifteen rounds of 100 ms give about 1.5 s of real time for background replies. The
        // looper is drained each round and once more at the end.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
