/*
 * Dialog for registering an email address guarded by the global security code. After injection,
 * onBindDialogView caches the email and code fields, and onClick checks them and opens a second
 * confirmation dialog. Only a yes there posts a registration request on the event bus. Input
 * errors are reported as ToastEvents posted on the bus.
 */
package no.evromex.fmdm.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.RegisterSecureEmailRequest;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;

/**
 * DialogPreference for registration of "secure email" - using global security code
 */
public class SecureEmailPreference extends DialogPreference {
    @Inject MainThreadBus mBus;
    @Inject FileCache mFileCache;
    @Inject Functions mFunctions;
    private TelenorEditText et_email;
    private TelenorEditText et_pin;
    private boolean mHasSecureEmail = false;
    /**
     * Kept so that onClick can build the confirmation AlertDialog and format its message with this
     * context.
     */
    private Context mContext;

    public SecureEmailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((FMDMApplication) context.getApplicationContext()).inject(this);
        mContext = context;
        setDialogLayoutResource(R.layout.dialogpreference_secureemail);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    public SecureEmailPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((FMDMApplication) context.getApplicationContext()).inject(this);
        mContext = context;
        setDialogLayoutResource(R.layout.dialogpreference_secureemail);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected View onCreateDialogView() {
        View view =(
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialogpreference_secureemail, null);
        return view;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        et_email = (TelenorEditText) view.findViewById(R.id.et_email);
        et_pin = (TelenorEditText) view.findViewById(R.id.et_givepin);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel and any other button go straight to the base class; the checks apply only to OK.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            super.onClick(dialog, which);
            return;
        }
        // The code is checked before the email, so when both are empty only the missing-code toast
        // appears. These early returns skip super.onClick. Beyond being non-empty, the code's
        // length and content are not checked here.
        if ((et_pin == null) || (et_pin.getText() == null)
                || TextUtils.isEmpty(et_pin.getText().toString())) {
            mBus.post(new ToastEvent(R.string.pin_not_provided));
            return;
        }
        if ((et_email == null) || (et_email.getText() == null)
                || TextUtils.isEmpty(et_email.getText().toString())) {
            mBus.post(new ToastEvent(R.string.email_not_provided));
            return;
        }
        // A match with the platform's email pattern opens a yes/no dialog whose message includes
        // the entered address. No has a null listener, so it only dismisses the dialog and posts
        // nothing.
        if (Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString()).matches()) {

            new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            RegisterSecureEmailRequest request
                                    = new RegisterSecureEmailRequest(et_email.getText().toString());
                            request.setGlobalSecurityCode(et_pin.getText().toString());
                            mBus.post(request);
                        }
                    })
                    .setTitle(R.string.check_email_title)
                    .setMessage(mContext.getString(R.string.check_email_info,
                            et_email.getText().toString()))
                    .show();

        } else {
            mBus.post(new ToastEvent(R.string.email_not_valid));
        }
        // Reached for both valid and invalid addresses, so the base class sees the OK click in
        // either case.
        super.onClick(dialog, which);
    }
}
