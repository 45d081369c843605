/*
 * Asks for a security code and fills the description with a product-adjusted string. Next is
 * enabled only while the field holds exactly four characters. A press posts
 * FragmentSecurityNextClickedEvent with the code.
 */
package no.talrimex.mobilkontroll.samsung.wizard.steps;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import no.evromex.fmdm.customviews.TelenorEditText;
import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.FragmentSecurityNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class FragmentSecurity extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wizard_security, container, false);

		((TelenorTextView) rootView.findViewById(R.id.tv_security_info)).setText(StringHelper.getCorrectProductString(R.string.security_code_description));
		
		((EditText) rootView.findViewById(R.id.et_securityCode)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: "12" disables next, "1234" enables it, and "12345" disables it again.
				// Nothing limits the characters to digits.
				if (s.length() == 4)
					getView().findViewById(R.id.b_next).setEnabled(true);
				else
					getView().findViewById(R.id.b_next).setEnabled(false);
			}
		});

		rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				View fragView = FragmentSecurity.this.getView();
				if (fragView == null) return;
				TelenorEditText regIdEditText = ((TelenorEditText) fragView.findViewById(R.id.et_securityCode));
				if (regIdEditText == null) return;
				Editable regIdEditable = regIdEditText.getText();
				if (regIdEditable == null) return;
				String code = regIdEditable.toString();
				// The button is not disabled after posting, and an empty field posts nothing.
				if (!TextUtils.isEmpty(code))
					mBus.post(new FragmentSecurityNextClickedEvent(code));
			}
		});

		return rootView;
	}
}
