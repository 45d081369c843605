/*
 * Runs the wizard step where the user types a security code. The Next button is enabled only while
 * the field holds exactly four characters, and a click posts the entered text on the bus. The
 * reset button posts a reset request carrying the device key from the fragment arguments, then
 * asks for a progress spinner. A bus subscriber shows or hides the reset button through the field
 * assigned in onCreateView, so that method must run before a ShowResetSecurityCodeEvent arrives.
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

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.customviews.TelenorEditText;
import no.evromex.fmdm.models.request.ResetSecurityCodeRequest;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.FragmentSecurityConfirmNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowResetSecurityCodeEvent;

public class FragmentSecurityConfirm extends BaseFragment {

    /**
     * Kept as a field so onShowResetSecurityCode can change its visibility after onCreateView has
     * returned.
     */
    private View b_resetSecurityCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard_security_confirm, container, false);

        EditText et_securityCode = (EditText) rootView.findViewById(R.id.et_securityCode);
        et_securityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is only enabled for a four-digit code
                if(s.length() == 4) {
                    // Only the length is checked here, so any four characters enable the button
                    // and a fifth disables it again.
                    getView().findViewById(R.id.b_next).setEnabled(true);
                } else {
                    getView().findViewById(R.id.b_next).setEnabled(false);
                }
            }
        });


        rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View root = getView();
                // Each null check ends the click silently, and empty text posts nothing, so no
                // event is sent without a code.
                if(root!=null)
                {
                    // Same view id as the EditText wired above, looked up again from the current
                    // root at click time.
                    TelenorEditText et = (TelenorEditText) root.findViewById(R.id.et_securityCode);
                    if(et!=null)
                    {
                        Editable e = et.getText();
                        if(e!=null)
                        {
                            String securityCode = e.toString();
                            if(!TextUtils.isEmpty(securityCode))
                            {
                                mBus.post(new FragmentSecurityConfirmNextClickedEvent(securityCode));
                            }
                        }
                    }
                }
            }
        });

        b_resetSecurityCode = rootView.findViewById(R.id.b_resetSecurityCode);
        b_resetSecurityCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetSecurityCodeRequest r = new ResetSecurityCodeRequest();
                // Bundle.getString returns null for a missing key, so without "key_device_key" the
                // request is posted with a null device key.
                r.setDeviceKey(getArguments().getString("key_device_key"));
                mBus.post(r);
                // The request is posted first and the spinner request second, both on the same
                // bus.
                mBus.post(new ShowProgressSpinnerEvent(true));
            }
        });

        return rootView;
    }

    ////////////////////////////////////////////////////////////
    ///////////////////// EVENT PROCESSING /////////////////////
    ////////////////////////////////////////////////////////////

    @Subscribe
    public void onShowResetSecurityCode(ShowResetSecurityCodeEvent event) {
        // false uses GONE rather than INVISIBLE, so the hidden button takes no layout space.
        if(event.shouldShow()) {
            b_resetSecurityCode.setVisibility(View.VISIBLE);
        } else {
            b_resetSecurityCode.setVisibility(View.GONE);
        }
    }
}
