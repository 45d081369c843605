/*
 * Shows the device-admin step of the wizard. It inflates the step layout and fills the info text
 * with a product-adjusted string. A press on next posts a StartEnableDeviceadminEvent on the
 * shared bus, and whichever subscriber handles that event does the actual enabling.
 */
package no.talrimex.mobilkontroll.samsung.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.StartEnableDeviceadminEvent;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class FragmentDeviceadmin extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mLogger != null) mLogger.log(getClass(), "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_wizard_deviceadmin, container, false);

		((TelenorTextView)rootView.findViewById(R.id.tv_activateDeviceadminInfo)).setText(StringHelper.getCorrectProductString(R.string.activate_deviceadmin_info));

		rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is never disabled here, so each tap posts one more event.
				mBus.post(new StartEnableDeviceadminEvent());
			}
		});

		return rootView;
	}
}
