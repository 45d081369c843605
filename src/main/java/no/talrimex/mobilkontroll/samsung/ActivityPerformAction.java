/*
 * Lets the user confirm one remote action (lock, wipe, unenroll or locate) on a device chosen by
 * device id, phone number or both, and sends it to the server over the event bus. onCreate checks
 * the intent and looks the device up in the cached status list. It then fits the texts and lock
 * options to the action and the device type. The action button opens a dialog that asks for the
 * security PIN. On OK, a request is built from the lock mode, the PIN and the targets, then posted
 * with the progress spinner. The response handlers either open the location screen, close with a
 * result, or report the error.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.customviews.TelenorButton;
import no.evromex.fmdm.customviews.TelenorEditText;
import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.request.PerformActionRequest;
import no.evromex.fmdm.models.response.Device;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.evromex.fmdm.models.response.PerformActionResponse;
import no.talrimex.mobilkontroll.samsung.events.PerformActionFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class ActivityPerformAction extends BaseActivity {
    public static final String BUNDLE_KEY_DEVICEID = "deviceid";
    public static final String BUNDLE_KEY_ACTION = "actionenum";
    public static final String BUNDLE_KEY_MSISDN = "msisdn";
    /**
     * This result is set when an unenroll succeeds on the device this app runs on; the back button
     * returns RESULT_CANCELED instead.
     */
    public static final int RESULT_UNENROLLED=12;

    private String mDeviceId;
    private String mMsisdn;
    private PerformActionRequest.PerformActionEnum mAction;
    /**
     * Set by getDeviceFromCache when the cached device's IMEI equals this install's UUID; it is
     * read only to choose the unenroll result.
     */
    private boolean isCurrentDevice=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_performaction);

        mDeviceId = getIntent().getExtras().getString(BUNDLE_KEY_DEVICEID);
        mMsisdn = getIntent().getExtras().getString(BUNDLE_KEY_MSISDN);
        String action = getIntent().getExtras().getString(BUNDLE_KEY_ACTION);

        // At least one target and an action are needed: a phone number alone passes, but an empty
        // action closes the screen.
        if ((TextUtils.isEmpty(mDeviceId) && TextUtils.isEmpty(mMsisdn)) || TextUtils.isEmpty(action)) {
            finish();
            return;
        }

        try {
            // valueOf needs the exact constant name, case included, so "lock" throws and closes
            // the screen while "Lock" works.
            mAction = PerformActionRequest.PerformActionEnum.valueOf(action);
        } catch (IllegalArgumentException e) {
            finish();
            return;
        }

        // Besides returning the device, this may replace mMsisdn with the device's phone number
        // and sets isCurrentDevice. It returns null when no id is given or nothing matches, and
        // later branches treat that like a non-matching device.
        Device device = getDeviceFromCache(mDeviceId);

        switch (mAction) {
            case Lock:
                ((TelenorButton) findViewById(R.id.b_performaction)).setText(R.string.tv_lock);
                ((TelenorTextView) findViewById(R.id.tv_header)).setText(R.string.tv_lock);
                findViewById(R.id.rg_lockCode).setVisibility(View.VISIBLE);
                findViewById(R.id.et_defined).setVisibility(View.VISIBLE);
                // The OS type must equal the literal exactly, case included, unlike the lowercase
                // contains checks in Locate. A null device gets the Android text.
                if(device != null && device.getOsType().equals("iOS")) {
                    ((TelenorTextView) findViewById(R.id.tv_description)).setText(R.string.lock_description_ios);
                    findViewById(R.id.rg_lockCode).setVisibility(View.GONE);
                    findViewById(R.id.et_defined).setVisibility(View.GONE);
                    // This branch offers no lock code choice, and when the device reports locking
                    // as off the button is disabled, so no request can be made.
                    if(!device.getIsLockEnabled()) {
                        findViewById(R.id.b_performaction).setEnabled(false);
                        ((TelenorTextView) findViewById(R.id.tv_description)).setText("The device is not lockable");
                    }
                }
                else {
                    ((TelenorTextView) findViewById(R.id.tv_description)).setText(R.string.lock_description_android);
                    // Screen lock is offered and preselected only when the device reports locking
                    // enabled; otherwise it is hidden and the global code is preselected.
                    if(device != null && device.getIsLockEnabled()) {
                        ((RadioButton) findViewById(R.id.rb_screenLock)).setChecked(true);
                    }
                    else {
                        findViewById(R.id.rb_screenLock).setVisibility(View.GONE);
                        ((RadioButton)findViewById(R.id.rb_global)).setChecked(true);
                    }
                }
                break;
            case Wipe:
                ((TelenorTextView) findViewById(R.id.tv_description)).setText(R.string.wipe_description);
                ((TelenorButton) findViewById(R.id.b_performaction)).setText(R.string.tv_wipe);
                ((TelenorTextView) findViewById(R.id.tv_header)).setText(R.string.tv_wipe);
                break;
            case Unenroll:
                ((TelenorTextView) findViewById(R.id.tv_description)).setText(StringHelper.getCorrectProductString(R.string.unenroll_description));
                ((TelenorButton) findViewById(R.id.b_performaction)).setText(R.string.tv_unenroll);
                ((TelenorTextView) findViewById(R.id.tv_header)).setText(R.string.tv_unenroll);
                break;
            case Locate:
                if (!TextUtils.isEmpty(mDeviceId)) {
                    getDeviceFromCache(mDeviceId);
                }

                // At most one branch adds a second paragraph, the first that matches; if none
                // matches, only the general text is shown.
                StringBuilder locateDescription = new StringBuilder(getString(R.string.locate_description_general));

                // The lookup above copies the cached device's phone number into mMsisdn, so this
                // branch means no device id was given. The without-SIM branches mean the cached
                // device has no phone number. For example, a device id for a cached device with no
                // number leaves mMsisdn empty, and the text is then chosen by OS type or model.
                if (!TextUtils.isEmpty(mMsisdn) && TextUtils.isEmpty(mDeviceId)) { // Only targeting by SIM-card
                    locateDescription.append("\n\n");
                    locateDescription.append(getString(R.string.locate_description_only_sim));
                } else if (TextUtils.isEmpty(mMsisdn) && (device != null && device.getOsType().toLowerCase().contains("android"))) { // Targeting Android Device without SIM (Wifi-only)
                    locateDescription.append("\n\n");
                    locateDescription.append(getString(R.string.locate_description_android_without_sim));
                } else if (TextUtils.isEmpty(mMsisdn) && (device != null && device.getModel().toLowerCase().contains("iphone"))) { // Targeting iPhone without SIM (Wifi-only)
                    locateDescription.append("\n\n");
                    locateDescription.append(getString(R.string.locate_description_iphone_without_sim));
                } else if (TextUtils.isEmpty(mMsisdn) && (device != null && device.getModel().toLowerCase().contains("ipad"))) {// Targeting iPad without SIM (Wifi-only)
                    locateDescription.append("\n\n");
                    locateDescription.append(getString(R.string.locate_description_ipad_without_sim));
                } else if (!TextUtils.isEmpty(mMsisdn) && (device != null && device.getModel().toLowerCase().contains("iphone"))) {// Targeting iPhone by phonenumber (with SIM)
                    locateDescription.append("\n\n");
                    locateDescription.append(getString(R.string.locate_description_iphone_with_sim));
                } else if (!TextUtils.isEmpty(mMsisdn) && (device != null && device.getModel().toLowerCase().contains("ipad"))) { // Targeting iPad by phonenumber (with SIM)
                    locateDescription.append("\n\n");
                    locateDescription.append(getString(R.string.locate_description_ipad_with_sim));
                }

                ((TelenorTextView) findViewById(R.id.tv_description)).setText(locateDescription.toString());
                ((TelenorButton) findViewById(R.id.b_performaction)).setText(R.string.action_locate);
                ((TelenorTextView) findViewById(R.id.tv_header)).setText(R.string.action_locate);
                break;
        }

        findViewById(R.id.b_performaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh PIN view is inflated on each tap, so each dialog starts empty.
                final View v = View.inflate(ActivityPerformAction.this, R.layout.dialog_confirmpin, null);
                final EditText et_pin = (EditText)v.findViewById(R.id.et_pin);

                et_pin.setRawInputType(Configuration.KEYBOARD_12KEY);

                // The lock choices are read when the button is tapped, before the dialog appears;
                // -1 means no radio button is checked.
                final int temp_lockCode = ((RadioGroup)findViewById(R.id.rg_lockCode)).getCheckedRadioButtonId();
                TelenorEditText tet = (TelenorEditText) findViewById(R.id.et_defined);

                String temp_definedCode;
                if (tet != null) {
                    Editable editable = tet.getText();
                    temp_definedCode = null;

                    if (editable != null) {
                        temp_definedCode = editable.toString();
                    }
                }
                else {
                    temp_definedCode = null;
                }

                final String lockCode = temp_definedCode;

                // Standard AlertDialog buttons close the dialog after their handler runs, so a
                // rejected code or a missing PIN needs another tap of the action button.
                new AlertDialog.Builder(ActivityPerformAction.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(v)
                        .setTitle(R.string.provide_pin_title)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                PerformActionRequest request = new PerformActionRequest();
                                request.setPerformAction(mAction);

                                // A lock mode is set only for Lock; other actions are sent without
                                // one.
                                if(mAction.equals(PerformActionRequest.PerformActionEnum.Lock)) {
                                    switch (temp_lockCode) {
                                        case R.id.rb_global:
                                            request.setLockMode(PerformActionRequest.LockModeEnum.GlobalSecurityCode);
                                            break;
                                        case R.id.rb_defined:
                                            // Example: "123" is refused with a toast and nothing
                                            // is sent, while "1234" goes out as a user-defined
                                            // code. The return also skips the PIN step.
                                            if (TextUtils.isEmpty(lockCode) || lockCode.length() < 4) {
                                                mBus.post(new ToastEvent(R.string.lock_code_not_correct));
                                                return;
                                            } else {
                                                request.setDefinedCode(lockCode);
                                                request.setLockMode(PerformActionRequest.LockModeEnum.UserDefined);
                                            }
                                            break;
                                        // Covers -1 and any other id, such as the screen lock
                                        // button.
                                        default:
                                            request.setLockMode(PerformActionRequest.LockModeEnum.Default);
                                            break;
                                    }
                                }

                                // Every action needs a PIN. Only non-empty targets are set, so the
                                // request may carry a device id, a phone number or both.
                                if (et_pin != null && et_pin.getText() != null && !TextUtils.isEmpty(et_pin.getText().toString())) {
                                    if (!TextUtils.isEmpty(mDeviceId)) {
                                        request.setTargetDeviceId(mDeviceId);
                                    }
                                    if (!TextUtils.isEmpty(mMsisdn)) {
                                        request.setTargetMsisdn(mMsisdn);
                                    }
                                    request.setGlobalSecurityCode(et_pin.getText().toString());
                                    mBus.post(request);
                                    mBus.post(new ShowProgressSpinnerEvent(true));
                                } else {
                                    mBus.post(new ToastEvent(R.string.pin_not_provided));
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });

        View ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Linear scan of the cached status list, where the first device id that matches ignoring case
     * wins.
     */
    private Device getDeviceFromCache(String deviceId) {
        Device temp;
        if (TextUtils.isEmpty(deviceId)) {
            temp = null;
        }
        else {
            GetStatusResponse response = mFileCache.GetDeviceStatusCache();

            if (response != null) {
                temp = null;
                for (Device device : response.getDevices()) {
                    if (device.getDeviceId().equalsIgnoreCase(deviceId)) {
                        temp = device;
                        break;
                    }
                }

                if(temp != null) {
                    // This overwrites the phone number from the intent, with null if the device
                    // has none; the Locate text and the location screen then use this value.
                    mMsisdn = temp.getPhonenumber();

                    String uuid = mConfig.getUUID(false);
                    // An empty UUID never counts as a match.
                    isCurrentDevice = !TextUtils.isEmpty(uuid) && uuid.equals(temp.getImei());
                }
            }
            else {
                temp = null;
            }
        }

        return temp;
    }

    @Subscribe
    public void onPerformActionResponse(PerformActionResponse response) {
        mBus.post(new ShowProgressSpinnerEvent(false));

        // Locate keeps this screen open and hands the session data to ActivityLocation; every
        // other action shows a toast and closes.
        if (mAction.equals(PerformActionRequest.PerformActionEnum.Locate)) {
            Intent intent = new Intent(ActivityPerformAction.this, ActivityLocation.class);
            intent.putExtra("key_sessionId", response.getInnerResponse().getSessionId());
            intent.putExtra("key_status", response.getInnerResponse().getStatus());
            intent.putExtra("key_statusDescription", response.getInnerResponse().getStatusDescription());
            intent.putExtra("key_nextPoll", response.getInnerResponse().getNextPoll());
            // The targets are passed as currently held, so mMsisdn may be the number taken from
            // the cache.
            intent.putExtra("key_target_mi", mMsisdn);
            intent.putExtra("key_target_di", mDeviceId);
            startActivity(intent);
        } else {
            mBus.post(new ToastEvent(R.string.task_added));

            // Only an unenroll of this device sets a result here; the other actions finish with
            // the default RESULT_CANCELED unless something else set a result.
            if(mAction.equals(PerformActionRequest.PerformActionEnum.Unenroll) && isCurrentDevice) {
                setResult(ActivityPerformAction.RESULT_UNENROLLED);
            }

            finish();
        }
    }

    @Subscribe
    public void onPerformActionFailed(PerformActionFailedEvent response) {
        mBus.post(new ShowProgressSpinnerEvent(false));

        // A server description wins; otherwise the status picks the message, with status 1 shown
        // as an unknown device.
        if (!TextUtils.isEmpty(response.getDescription())) {
            mBus.post(new UserFeedbackEvent(response.getDescription()));
        } else {
            switch (response.getStatus()) {
                case 1:
                    mBus.post(new UserFeedbackEvent(getString(R.string.error_generic_unknown_device)));
                    break;
                // Both network error codes share one message.
                case ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR:
                case ErrorCodes.ERROR_NO_NETWORK:
                    mBus.post(new UserFeedbackEvent(getString(R.string.network_unknown_error)));
                    break;
                case ErrorCodes.ERROR_LOCATION_SERVICES_NOT_AVAILABLE:
                    mBus.post(new UserFeedbackEvent(getString(R.string.error_location_service_not_available)));
                    break;
                default:
                    mBus.post(new UserFeedbackEvent(getString(R.string.error_performaction_unknown)));
                    break;
            }
        }

    }
}
