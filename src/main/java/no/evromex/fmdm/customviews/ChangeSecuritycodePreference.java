/*
 * Settings dialog for changing the security code. The constructors inject the event bus and set up
 * the dialog, onCreateDialogView inflates the layout, onBindDialogView caches the three input
 * fields, and onClick checks them and posts a change request on the bus. Each outcome of OK, error
 * or success, is reported by posting a ToastEvent. onBindDialogView must run before onClick,
 * because onClick reads the cached fields directly.
 */
package no.evromex.fmdm.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;

public class ChangeSecuritycodePreference extends DialogPreference {
    TelenorEditText et_oldSecurityCode;
    TelenorEditText et_newSecurityCode;
    TelenorEditText et_newSecurityCodeConfirmed;

    @Inject MainThreadBus mBus;

    public ChangeSecuritycodePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((FMDMApplication) context.getApplicationContext()).inject(this);
        setDialogLayoutResource(R.layout.dialogpreference_changesecuritycode);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    public ChangeSecuritycodePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((FMDMApplication) context.getApplicationContext()).inject(this);
        setDialogLayoutResource(R.layout.dialogpreference_changesecuritycode);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected View onCreateDialogView() {
        // Inflated with no parent, so the root layout parameters are not applied against a
        // container; the fields inside are looked up later in onBindDialogView.
        View view =(
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialogpreference_changesecuritycode, null);
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The checks run in a fixed order, and the first failure posts its toast and returns
        // before super.onClick. For example, old "0000", new "12345" and confirm "1234" report a
        // mismatch, not a length error, because equality is tested first.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // collect input and post a RegisterGlobalSecurityCodeRequest
            Editable e_old = et_oldSecurityCode.getText();
            Editable e_new = et_newSecurityCode.getText();
            Editable e_newConf = et_newSecurityCodeConfirmed.getText();

            if ((e_old == null) || TextUtils.isEmpty(e_old.toString())) {
                mBus.post(new ToastEvent(R.string.pin_not_provided));
                return;
            }

            if ((e_new == null) || TextUtils.isEmpty(e_new.toString())) {
                mBus.post(new ToastEvent(R.string.pin_not_provided));
                return;
            }

            if ((e_newConf == null) || TextUtils.isEmpty(e_newConf.toString())) {
                mBus.post(new ToastEvent(R.string.pin_not_confirmed));
                return;
            }

            String old = e_old.toString();
            String newSec = e_new.toString();
            String newConf = e_newConf.toString();

            if (!newSec.equals(newConf)) {
                mBus.post(new ToastEvent(R.string.pin_not_matching));
                return;
            }

            // Exactly four characters pass, so a matching "123" or "12345" lands here. The old
            // code is checked only for emptiness.
            if (newSec.length() != 4) {
                mBus.post(new ToastEvent(R.string.pin_too_short));
                return;
            }

            RegisterGlobalSecurityCodeRequest request = new RegisterGlobalSecurityCodeRequest();
            request.setOldGlobalSecurityCode(old);
            request.setGlobalSecurityCode(newSec);
            // Marks the request as coming from settings. The success toast is posted right after
            // the request, without waiting for any reply to it.
            request.setFromSettings(true);
            mBus.post(request);
            mBus.post(new ToastEvent(R.string.changeSecurityCodeRequested));
        }
        super.onClick(dialog, which);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        et_oldSecurityCode = (TelenorEditText) view.findViewById(R.id.et_oldSecurityCode);
        et_newSecurityCode = (TelenorEditText) view.findViewById(R.id.et_newSecurityCode);
        et_newSecurityCodeConfirmed = (TelenorEditText) view.findViewById(R.id.et_newSecurityCodeConfirmed);
    }
}
