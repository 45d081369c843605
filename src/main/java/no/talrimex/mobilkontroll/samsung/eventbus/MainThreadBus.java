package no.talrimex.mobilkontroll.samsung.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's one bus. Posts made off the main thread (retrofit callbacks, task threads) are handed
 * to the main looper, so subscribers always run on the main thread. The base activities register
 * on every resume, so register and unregister ignore repeated calls for the same object.
 */
public class MainThreadBus extends Bus {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * An identity set, so objects with their own equals are still told apart. Access is guarded by
	 * locking the set itself.
	 */
	private final Set<Object> mRegistered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	public MainThreadBus() {
		// ANY turns off Otto's thread check. Delivery is moved to the main thread by post below.
		super(ThreadEnforcer.ANY);
	}

	@Override
	public void register(Object object) {
		synchronized (mRegistered) {
			// Only the first register of an object reaches the bus; repeats do nothing until it is
			// unregistered.
			if (mRegistered.add(object)) {
				super.register(object);
			}
		}
	}

	@Override
	public void unregister(Object object) {
		synchronized (mRegistered) {
			if (mRegistered.remove(object)) {
				super.unregister(object);
			}
		}
	}

	@Override
	public void post(final Object event) {
		// On the main thread the event is delivered right away, before post returns. Other threads
		// only queue it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MainThreadBus.super.post(event);
				}
			});
		}
	}
}
