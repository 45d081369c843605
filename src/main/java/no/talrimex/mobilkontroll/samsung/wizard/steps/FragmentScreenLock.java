/*
 * Shows the screen-lock step. Its next button only posts a StartScreenLockEvent on the bus and
 * stays enabled. Whichever subscriber handles the event does the lock setup, and each tap posts
 * again.
 */
package no.talrimex.mobilkontroll.samsung.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.StartScreenLockEvent;

public class FragmentScreenLock extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mLogger != null) mLogger.log(getClass(), "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_wizard_screenlock, container, false);
		
		rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBus.post(new StartScreenLockEvent());
			}
		});
		
		return rootView;
	}
	
}
