package no.talrimex.mobilkontroll.samsung.task;

import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.talrimex.mobilkontroll.samsung.AppTestBase;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

import org.junit.After;
import org.junit.Before;

/** The app's bus as the screens use it, with every event posted on it recorded. */
public abstract class TaskTestBase extends AppTestBase {
    protected MainThreadBus bus;
    /**
     * Copy-on-write so last() can iterate while events are still being added.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    // The bus finds only methods declared by the registered object's own class.
    private final Object recorder = new Object() {
        @Subscribe
        public void record(Object event) {
            events.add(event);
        }
    };

    @Before
    public void listen() throws Exception {
        // mBus is private in the application; it is read by reflection so the test uses the very
        // instance the app posts on.
        Field field = FMDMApplication.class.getDeclaredField("mBus");
        field.setAccessible(true);
        bus = (MainThreadBus) field.get(context);
        // Subscribing to Object records every event type.
        bus.register(recorder);
    }

    @After
    public void stopListening() {
        // Unregistered so one test's recorder does not keep collecting during the next.
        bus.unregister(recorder);
    }

    /** The last event of this type posted on the bus, or null. */
    protected <T> T last(Class<T> type) {
        T found = null;
        for (Object e : events) {
            // Keeps scanning so the latest match wins.
            if (type.isInstance(e)) found = type.cast(e);
        }
        return found;
    }
}
