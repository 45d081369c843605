/*
 * Shows the guide page about adding more devices. It fills the description with product-adjusted
 * text and posts a StartRegistrationWizardEvent on the bus when the register area is tapped.
 */
package no.talrimex.mobilkontroll.samsung.wizard.guidesteps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.StartRegistrationWizardEvent;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class NewFragmentGuideStepMoreDevices extends BaseFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_guide_moredevices, container, false);
		
		TelenorTextView description = (TelenorTextView) rootView.findViewById(R.id.tv_moreDevicesDescription);
		// The text comes from StringHelper.getCorrectProductString with the resource id, not from
		// getString directly.
		description.setText(StringHelper.getCorrectProductString(R.string.moredevicesInfo));
		
		rootView.findViewById(R.id.ll_register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mBus is inherited from BaseFragment; the fragment only posts the event and
				// leaves the rest to its subscribers.
				mBus.post(new StartRegistrationWizardEvent());
				
			}
		});
		
		return rootView;
	}

}
