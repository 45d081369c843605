/*
 * Collects a one-time code. The intro text depends on the registration method, and after failed
 * tries a retry notice is appended; a code saved in the arguments is restored. Next is enabled
 * only while the field holds exactly six characters. A press posts FragmentOtpNextClickedEvent
 * with the code and disables the button until NextButtonEnableEvent re-enables it.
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

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.customviews.TelenorEditText;
import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.FragmentOtpNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.NextButtonEnableEvent;

public class FragmentOTP extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mLogger != null) mLogger.log(getClass(), "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_wizard_otp, container, false);

		Bundle b = getArguments();
		// A missing key reads 0, so no retry notice is added.
		int retries = b.getInt("key_otp_retires");

		int registrationMethod = b.getInt("key_registration_method");
		String tvInfoText;

		String savedOtp = b.getString("key_otp");

		// Any method other than phone number, including a missing value of 0, gets the email text.
		if (registrationMethod == R.id.rb_phonenumber)
			tvInfoText = getString(R.string.tv_otp_phonenumber_new);
		else
			tvInfoText = getString(R.string.tv_otp_email_new);
		// Example: retries 2 appends a space and the wrong_otp string formatted with 2.
		if (retries > 0) tvInfoText += (" " + String.format(getString(R.string.wrong_otp), retries));

		((TelenorTextView) rootView.findViewById(R.id.tv_otp_info)).setText(tvInfoText);

		// A restored code enables next even if it is not six characters long, because the length
		// rule only runs on later edits.
		if (!TextUtils.isEmpty(savedOtp)) {
			((TelenorEditText) rootView.findViewById(R.id.et_otp)).setText(savedOtp);
			rootView.findViewById(R.id.b_next).setEnabled(true);
		}

		((TelenorEditText) rootView.findViewById(R.id.et_otp)).setRawInputType(InputType.TYPE_CLASS_PHONE);

		((TelenorEditText) rootView.findViewById(R.id.et_otp)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing the sixth character enables next; a seventh, or deleting one,
				// disables it again.
				if (s.length() == 6)
					getView().findViewById(R.id.b_next).setEnabled(true);
				else
					getView().findViewById(R.id.b_next).setEnabled(false);
			}
		});

		rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View fragView = FragmentOTP.this.getView();
				if (fragView == null) return;
				TelenorEditText otpEditText = ((TelenorEditText) fragView.findViewById(R.id.et_otp));
				if (otpEditText == null) return;
				Editable otpEditable = otpEditText.getText();
				if (otpEditable == null) return;
				String otp = otpEditable.toString();
				// An empty field posts nothing and leaves the button enabled.
				if (!TextUtils.isEmpty(otp)) {
					mBus.post(new FragmentOtpNextClickedEvent(otp));
					view.setEnabled(false);
				}
			}
		});

		return rootView;
	}

	/**
	 * Sets next from the event regardless of the current code length, so it can override the
	 * six-character rule.
	 */
	@Subscribe
	public void onNextButtonEnabled(NextButtonEnableEvent event) {
		getView().findViewById(R.id.b_next).setEnabled(event.isEnable());
	}
}
