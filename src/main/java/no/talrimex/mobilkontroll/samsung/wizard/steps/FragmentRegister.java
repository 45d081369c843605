/*
 * Collects the registration identifier: an email, a long PIN or, by default, a phone number. The
 * label, input type and hint are set to match the chosen method. The field is prefilled from a
 * saved id or, for phone registration, from a number taken from an SMS, and that number is written
 * back into the arguments. A waiting-for-push notice can be shown. Next stays enabled while the
 * field is non-empty, and a press posts FragmentRegisterNextClickedEvent with the text.
 */
package no.talrimex.mobilkontroll.samsung.wizard.steps;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.evromex.fmdm.customviews.TelenorEditText;
import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.FragmentRegisterNextClickedEvent;

public class FragmentRegister extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(mLogger != null) mLogger.log(getClass(), "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_wizard_registration, container, false);
		
		Bundle b = getArguments();
		
		// A missing method reads 0. It matches neither explicit case of the switch and gets the
		// phone-number setup, but it fails the SMS check, which requires rb_phonenumber.
		int registrationMethod = b.getInt("key_registration_method");
		boolean waitingForPush = b.getBoolean("key_waiting_for_push");
		
		String savedRegId = b.getString("key_registration_id");
		// The SMS number is used only when no id is saved and the method is phone number, so a
		// saved id always wins.
		if(TextUtils.isEmpty(savedRegId)){
			String phonenumberFromSMS = b.getString("key_phonenumber_from_sms");
			if(!TextUtils.isEmpty(phonenumberFromSMS) && registrationMethod == R.id.rb_phonenumber){
				// Writing it back means a later recreation of the view reads it as a saved id at
				// the first check.
				savedRegId = phonenumberFromSMS;
				// store the number from the SMS back in the arguments
				b.putString("key_registration_id", savedRegId);
			}
		}
		
		switch(registrationMethod) {
		case R.id.rb_email:
			((TelenorTextView) rootView.findViewById(R.id.tv_registrationIdLabel)).setText(R.string.email);
			((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).setHint(R.string.hint_email);
			break;
		case R.id.rb_longpin:
			((TelenorTextView) rootView.findViewById(R.id.tv_registrationIdLabel)).setText(R.string.longpin);
			((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).setHint(R.string.hint_longpin);
			break;
		default:
			((TelenorTextView) rootView.findViewById(R.id.tv_registrationIdLabel)).setText(R.string.phonenumber);
			((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).setInputType(InputType.TYPE_CLASS_PHONE);
			((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).setHint(R.string.hint_phonenumber);
			break;
		}
		
		// The status message is only ever shown here and never hidden, so its visibility otherwise
		// comes from the layout.
		if(waitingForPush){
			rootView.findViewById(R.id.tv_status_message).setVisibility(View.VISIBLE);
			((TelenorTextView) rootView.findViewById(R.id.tv_status_message)).setText(R.string.tv_status_message_waiting_for_push);
		}
		
		// A prefilled id enables next directly, without going through the text watcher.
		if(!TextUtils.isEmpty(savedRegId)){
			((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).setText(savedRegId);
			rootView.findViewById(R.id.b_next).setEnabled(true);
		}
		
		((TelenorEditText) rootView.findViewById(R.id.et_registrationId)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text, even a single space, enables next. No format check is made
				// for email or number.
				if (s.length() > 0)
					getView().findViewById(R.id.b_next).setEnabled(true);
				else
					getView().findViewById(R.id.b_next).setEnabled(false);
			}
		});
		
		rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View fragView = FragmentRegister.this.getView();
				if(fragView == null) return;
				TelenorEditText regIdEditText = ((TelenorEditText) fragView.findViewById(R.id.et_registrationId));
				if(regIdEditText == null) return;
				Editable regIdEditable = regIdEditText.getText();
				if(regIdEditable == null) return;
				String regId = regIdEditable.toString();
				// The button is not disabled after posting, so each press sends another event.
				if(!TextUtils.isEmpty(regId)){
					mBus.post(new FragmentRegisterNextClickedEvent(regId));
				}
			}
		});
		
		return rootView;
	}
}
