/*
 * Shows the long enrollment PIN passed in the intent and lets the user ask the server, over the
 * event bus, to send it by SMS. Two flags guard the button. One blocks taps while a request is in
 * flight, and the other blocks it for good after a successful send. The success handler disables
 * the button and shows a toast. The failure handler only clears the in-flight flag, so the user
 * can try again.
 */
package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.customviews.TelenorButton;
import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.request.SendLongPinRequest;
import no.evromex.fmdm.models.response.SendLongPinResponse;
import no.talrimex.mobilkontroll.samsung.events.SendLongPinFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class ActivityNewDevice extends BaseActivity {
    public static final String BUNDLE_KEY_LONGPIN = "key_enrollmentCode";

    private String mLongPIN;
    private boolean mIsSendLongPinRunning = false;
    private TelenorButton b_sendSms;
    /**
     * Once true it stays true for the life of this activity; only onSendLongPinResponse sets it.
     */
    private Boolean mIsSMSSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_newdevice);

        mLongPIN = getIntent().getExtras().getString(BUNDLE_KEY_LONGPIN);

        if (TextUtils.isEmpty(mLongPIN)) {
            finish();
        }

        ((TelenorTextView) findViewById(R.id.tv_longpin)).setText(mLongPIN);
        ((TelenorTextView) findViewById(R.id.tv_longpinInfo)).setText(StringHelper.getCorrectProductString(R.string.tv_longpinInfo));
        b_sendSms = (TelenorButton) findViewById(R.id.b_sendSms);
        b_sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-flight check stops repeated taps before any response arrives, so two
                // quick taps post a single request.
                if (!mIsSMSSent && !mIsSendLongPinRunning) {
                    mIsSendLongPinRunning = true;
                    SendLongPinRequest sendLongPinRequest = new SendLongPinRequest();
                    sendLongPinRequest.setLongPin(mLongPIN);
                    sendLongPinRequest.setReceiver("SMS");
                    mBus.post(sendLongPinRequest);
                    mBus.post(new ShowProgressSpinnerEvent(true));
                }
            }
        });

        View ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Subscribe
    public void onSendLongPinResponse(SendLongPinResponse response) {
        mIsSendLongPinRunning = false;
        mBus.post(new ShowProgressSpinnerEvent(false));
        mBus.post(new ToastEvent(R.string.sending_success));
        mIsSMSSent = true;
        b_sendSms.setEnabled(false);
    }

    @Subscribe
    public void onSendLongPinFailedEvent(SendLongPinFailedEvent response) {
        // Only the in-flight flag is reset and mIsSMSSent stays false, so the next tap sends a new
        // request.
        mIsSendLongPinRunning = false;
        mBus.post(new ShowProgressSpinnerEvent(false));

        // A description from the server is shown first; a null or empty one falls back to the
        // generic network error text.
        if (!TextUtils.isEmpty(response.getDescription())) {
            mBus.post(new UserFeedbackEvent(response.getDescription()));
        } else {
            mBus.post(new UserFeedbackEvent(getString(R.string.network_unknown_error)));
        }
    }
}
