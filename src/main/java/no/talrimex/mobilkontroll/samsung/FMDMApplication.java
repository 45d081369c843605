/*
 * Sets up the app process: builds a Dagger object graph from getModules, injects its own bus and
 * helper fields, and registers itself on the bus so ToastEvent posts show toasts. It also keeps a
 * static application context and event queue for code that has no Context. A delayed timer marks
 * the app as backgrounded unless it is stopped within seven seconds.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.eventbus.EnrollService;
import no.talrimex.mobilkontroll.samsung.eventbus.EventQueue;
import no.talrimex.mobilkontroll.samsung.eventbus.GcmRegisterService;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.eventbus.TaskService;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public class FMDMApplication extends Application {
    private static Context context;
    private static EventQueue mEventQueue;
    @Inject
    MainThreadBus mBus;
    @Inject
    Functions mFunctions;
    private ObjectGraph mObjectGraph;

    public boolean wasInBackground;
    public long putToBackgroundTimestamp = 0;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    public static EventQueue getEventQueue() {
        return mEventQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The graph must exist before inject runs; subclasses can change what it provides by
        // overriding getModules.
        mObjectGraph = ObjectGraph.create(getModules().toArray());
        context = getApplicationContext();
        // Injection fills mBus and mFunctions, so it has to come before the bus registration
        // below, which dereferences mBus.
        inject(this);          // Inject our dependencies.
        mBus.register(this);   // Register the bus

        mEventQueue = EventQueue.getInstance();
        new EnrollService();
        new GcmRegisterService();
        new TaskService();
    }

    public static Context getAppContext() {
        return context;
    }

    protected List<Object> getModules() {
        return Arrays.asList(new Object[]{new AndroidModule(this)});
    }

    /**
     * Injects the members of {@code object} from the {@link dagger.ObjectGraph}.
     */
    public void inject(Object object) {
        mObjectGraph.inject(object);
    }

    @Subscribe
    public void onToast(ToastEvent event) {
        // A non-empty text message wins; otherwise the event's resource id is shown, so an event
        // is expected to carry one of the two.
        if (!TextUtils.isEmpty(event.getMessage())) {
            mFunctions.makeTelenorToast(this, event.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            mFunctions.makeTelenorToast(this, event.getResId().intValue(), Toast.LENGTH_LONG).show();
        }
    }

    public void startActivityTransitionTimer() {
        // A new Timer is made on each start because a cancelled Timer cannot schedule again. The
        // task fires after 7000 ms on the timer's own thread; if stop runs first, wasInBackground
        // stays false.
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                FMDMApplication.this.wasInBackground = true;
                FMDMApplication.this.putToBackgroundTimestamp = System.currentTimeMillis();
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                7000);
    }

    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // Clearing both returns the fields to their initial values whether or not the task had
        // already fired.
        this.wasInBackground = false;
        this.putToBackgroundTimestamp = 0;
    }
}
