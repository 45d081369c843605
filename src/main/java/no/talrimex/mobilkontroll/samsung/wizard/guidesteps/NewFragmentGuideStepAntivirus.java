/*
 * Shows the antivirus guide page. It inflates the layout, fills in the description with the
 * product-adjusted antivirus text, and posts a StartRegistrationWizardEvent on the bus when the
 * register area is tapped.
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

public class NewFragmentGuideStepAntivirus extends BaseFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_guide_antivirus, container, false);
		
		TelenorTextView description = (TelenorTextView) rootView.findViewById(R.id.tv_antivirusDescription);
		// The text comes from StringHelper.getCorrectProductString with the resource id, not from
		// getString directly.
		description.setText(StringHelper.getCorrectProductString(R.string.antivirusInfo));
		
		rootView.findViewById(R.id.ll_register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mBus is inherited from BaseFragment. The fragment only posts the event; starting
				// the wizard is left to whatever subscribes to it.
				mBus.post(new StartRegistrationWizardEvent());
				
			}
		});
		
		return rootView;
	}

}
