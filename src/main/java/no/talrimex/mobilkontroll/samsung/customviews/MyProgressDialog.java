/*
 * Shows a progress dialog in a custom layout. The layout is set on create, and its message view
 * gets the text given to the constructor.
 */
package no.talrimex.mobilkontroll.samsung.customviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.R;

public class MyProgressDialog extends ProgressDialog {
	private String mMessage;
	public MyProgressDialog(Context context, String message) {
		super(context,R.style.NewDialog);
		mMessage = message;
	}

	public MyProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		mMessage = message;
	}
	
	/**
	 * No message is set here, so the message view is given null.
	 */
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		// Relies on the layout holding a TelenorTextView with the platform message id.
		TelenorTextView messageTV = (TelenorTextView)findViewById(android.R.id.message);
		messageTV.setText(mMessage);

	}
}
