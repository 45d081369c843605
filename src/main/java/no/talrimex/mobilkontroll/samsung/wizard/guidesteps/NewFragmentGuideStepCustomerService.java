/*
 * Shows the customer-service guide page. The support phone number is put into the info text and
 * set in bold, and tapping the register area posts a StartRegistrationWizardEvent on the bus.
 */
package no.talrimex.mobilkontroll.samsung.wizard.guidesteps;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.StartRegistrationWizardEvent;

public class NewFragmentGuideStepCustomerService extends BaseFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_guide_customerservice, container, false);
	
		TelenorTextView description = (TelenorTextView) rootView.findViewById(R.id.tv_customerServiceInfo);
	
		String descriptionString;
		// The phone number fills the format argument of the customerServiceInfo string.
		descriptionString = getString(R.string.customerServiceInfo, getString(R.string.support_phonenumber));
		// The bold range runs from the number's first occurrence to its end. For example, with
		// text "Call 800 12 345" and number "800 12 345", first is 5 and last is 15, so characters
		// 5 to 14 are bold.
		int first = descriptionString.indexOf(getString(R.string.support_phonenumber));
		int last = first + getString(R.string.support_phonenumber).length();
		// The plain string is wrapped so that a span can be attached to it.
		SpannableString sb = SpannableString.valueOf(descriptionString);
		// Show the support phone number in bold
		sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), first,
				last, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		description.setText(sb);
		
		rootView.findViewById(R.id.ll_register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts on BaseFragment's bus; the fragment does not start the wizard itself.
				mBus.post(new StartRegistrationWizardEvent());
				
			}
		});
		
		return rootView;
	}

}
