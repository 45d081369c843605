/*
 * Shows the final guide page. Both the description and the register label get product-adjusted
 * text, and tapping the register area posts a StartRegistrationWizardEvent on the bus.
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

public class NewFragmentGuideStepFinish extends BaseFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_guide_finish, container, false);
		
		TelenorTextView description = (TelenorTextView) rootView.findViewById(R.id.tv_finishDescription);
		// The description text is resolved through StringHelper.getCorrectProductString, not
		// getString.
		description.setText(StringHelper.getCorrectProductString(R.string.finishInfo));
		
		TelenorTextView register = (TelenorTextView) rootView.findViewById(R.id.tv_reg);
		// The register label is also set in code, so any text for it in the layout is replaced.
		register.setText(StringHelper.getCorrectProductString(R.string.finishRegisterButton));
		
		rootView.findViewById(R.id.ll_register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the bus inherited from BaseFragment; the subscribers decide how the wizard
				// starts.
				mBus.post(new StartRegistrationWizardEvent());
				
			}
		});
		
		return rootView;
	}

}
