package no.talrimex.mobilkontroll.samsung.webroot;

import android.app.Activity;
import android.os.Bundle;

import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.Quarantine;
import com.obdator.engine.QuarantineDelegate;

import java.util.List;

import no.talrimex.mobilkontroll.samsung.R;

/**
 * Base of the shield alerts: shows the alert layout, lets the subclass fill it in setupAlert and
 * quarantines the items the user chooses. The alert closes when the quarantine is done; the
 * subclass supplies the uninstall step for apps.
 */
public abstract class ShieldAlertActivity extends Activity implements QuarantineDelegate {

	protected abstract void setupAlert();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shieldalert);
		// Runs after setContentView so the subclass can find its views.
		setupAlert();
	}

	protected void startQuarantine(List<MalwareFoundItem> items) {
		// This activity is both the context and the delegate.
		Quarantine.startQuarantine(this, this, items);
	}

	@Override
	public void quarantineStart() {
	}

	@Override
	public void quarantineProgressUpdate(MalwareFoundType type, String item, int percent) {
	}

	@Override
	public void quarantineComplete(int failures) {
		// Closes the alert even when some items failed. runOnUiThread runs at once when already on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/** Goes on with the remaining items. */
	@Override
	public boolean quarantineFailure(MalwareFoundItem item, Exception e) {
		return true;
	}
}
