/*
 * Shows the first guide page. It sets a product-adjusted welcome header and posts a
 * StartRegistrationWizardEvent on the bus when the register area is tapped.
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

public class NewFragmentGuideStepWelcome extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_guide_welcome,
				container, false);

		TelenorTextView welcomeTitle = (TelenorTextView) rootView
				.findViewById(R.id.tv_welcomeTitle);

		// The header is resolved through StringHelper.getCorrectProductString, not getString.
		welcomeTitle.setText(StringHelper
				.getCorrectProductString(R.string.guide_welcome_header));

		rootView.findViewById(R.id.ll_register).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the bus inherited from BaseFragment; whatever subscribes to the
						// event starts the registration wizard.
						mBus.post(new StartRegistrationWizardEvent());

					}
				});

		return rootView;
	}

}
