/*
 * Confirmation dialog for resetting the security code. The constructors inject the event bus and
 * set up a plain OK/Cancel dialog, and a positive click posts a request that carries no data. The
 * dialog collects no input, so there is nothing to check or bind.
 */
package no.evromex.fmdm.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.ResetSecurityCodeRequest;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

/**
 * DialogPreference for the reset of security code
 * Creates a ResetSecurityCodeRequest event
 */
public class ResetSecuritycodePreference extends DialogPreference {
    @Inject MainThreadBus mBus;

    public ResetSecuritycodePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((FMDMApplication) context.getApplicationContext()).inject(this);
        setDialogLayoutResource(R.layout.dialogpreference_resetsecuritycode);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    public ResetSecuritycodePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((FMDMApplication) context.getApplicationContext()).inject(this);
        setDialogLayoutResource(R.layout.dialogpreference_resetsecuritycode);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected View onCreateDialogView() {
        View view =(
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialogpreference_resetsecuritycode, null);
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel posts nothing. super.onClick runs for every button, so the base preference still
        // records which one was pressed.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mBus.post(new ResetSecurityCodeRequest());
        }
        super.onClick(dialog, which);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }
}
