/*
 * Lists the app reputation entries of one device and opens a details screen for a tapped entry.
 * onResume finds the device in one of two ways. With the update action, it posts a status request
 * and a spinner event on the bus and waits for onGetStatusResponse, which picks the device whose
 * IMEI equals the configured UUID. Otherwise it reads the "deviceid" extra and looks that id up in
 * the cached status response. Both paths end in fillList, and a details result of
 * RESULT_UNINSTALLED closes this screen once the device has no applications left.
 */
package no.talrimex.mobilkontroll.samsung;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.models.AppReputationItem;
import no.evromex.fmdm.models.request.GetStatusRequest;
import no.evromex.fmdm.models.response.Device;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.events.GetStatusRequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;

/**
 * Activity that shows App Reputation for given device
 */
public class ActivityAppReputation extends BaseActivity {

    /**
     * Intent action that makes onResume ask the server for status instead of reading the cached
     * device.
     */
    public final static String ACTION_GET_APP_REPUTATION = "no.talrimex.fmdm.update_app_reputation";
    /**
     * Extra keys read back by ActivityAppReputationDetails, so both screens must use the same
     * strings.
     */
    public static final String BUNDLE_KEY_APP_REPUTATION_ITEM = "bundle_key_app_reputation";
    public static final String BUNDLE_KEY_IS_CURRENT_DEVICE = "bundle_key_current_device";

    /**
     * Matched in onActivityResult to recognise returns from the details screen.
     */
    private final int REQUESTCODE_APP_REPUTATION_DETAILS = 8796;

    /**
     * Device being shown, set by getDeviceFromCache or onGetStatusResponse; it stays null until
     * one of them finds a match.
     */
    private Device mDevice;

    /**
     * Computed in fillList and reused in onActivityResult, so the list is re-sorted with the same
     * flag that built it.
     */
    private boolean isCurrentDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appreputation);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to this screen, so the list is rebuilt each time.
        if (getIntent() == null) {
            finish();
            return;
        }

        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && action.equals(ACTION_GET_APP_REPUTATION)) {
            // The answer arrives later on the bus in onGetStatusResponse or onGetStatusFailed.
            mBus.post(new GetStatusRequest(false));
            mBus.post(new ShowProgressSpinnerEvent(true));
        } else {
            String deviceId = null;

            if (getIntent().getExtras() == null) {
                finish();
                return;
            }

            deviceId = getIntent().getExtras().getString("deviceid");
            if (TextUtils.isEmpty(deviceId)) {
                finish();
            }

            // If the cache has no matching device, mDevice keeps its earlier value and the list is
            // only filled when that value is not null.
            getDeviceFromCache(deviceId);
            if(mDevice != null) {
                fillList();
            }
        }
    }

    private void fillList() {
        String currentIMEI = mConfig.getUUID(false);
        // For example, an empty configured UUID gives false, and the details screen then hides its
        // uninstall button.
        isCurrentDevice = !TextUtils.isEmpty(currentIMEI) && currentIMEI.equals(mDevice.getImei());
        ((ListView) findViewById(R.id.lv_appReputation)).setAdapter(new CustomArrayAdapter(this, mDevice.getSortedApplications(isCurrentDevice)));
        ((ListView) findViewById(R.id.lv_appReputation)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds the items from getSortedApplications, so each one is cast back
                // to AppReputationItem to pass to the details screen.
                AppReputationItem item = (AppReputationItem) adapterView.getAdapter().getItem(position);
                Intent details = new Intent(ActivityAppReputation.this, ActivityAppReputationDetails.class);
                details.putExtra(BUNDLE_KEY_IS_CURRENT_DEVICE, isCurrentDevice);
                details.putExtra(BUNDLE_KEY_APP_REPUTATION_ITEM, item);
                startActivityForResult(details, REQUESTCODE_APP_REPUTATION_DETAILS);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetStatusResponse(GetStatusResponse response) {
        String currentImei = mConfig.getUUID(false);

        // Abort if imei not found
        if (TextUtils.isEmpty(currentImei)) {
            return;
        }

        Device dev = null;

        // Takes the first device whose IMEI equals the configured UUID; if none matches, nothing
        // on screen changes.
        for (Device device : response.getDevices()) {
            if (currentImei.equals(device.getImei())) {
                dev = device;
                break;
            }
        }

        if (dev != null) {
            // Rewriting the intent to ACTION_VIEW with the found id makes the next onResume take
            // the cache branch instead of posting another status request.
            getIntent().setAction(Intent.ACTION_VIEW);
            getIntent().putExtra("deviceid", dev.getDeviceId());
            mDevice = dev;
            fillList();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetStatusFailed(GetStatusRequestFailedEvent event) {
        // Show the server's message if there is one
        if (!TextUtils.isEmpty(event.getDescription())) {
            // A description from the server takes priority over the local status-code messages.
            mBus.post(new UserFeedbackEvent(event.getDescription()));
        } else {
            // Show localized error code message if there is no rest message
            switch (event.getStatus()) {
                // The switch has no default, so any status other than these listed codes posts no
                // feedback at all.
                case 1:
                    mBus.post(new UserFeedbackEvent(getString(R.string.error_generic_unknown_device)));
                    break;

                case 2:
                    mBus.post(new UserFeedbackEvent(getString(R.string.error_requestlongpin_unknown)));
                    break;

                case 3:
                    mBus.post(new UserFeedbackEvent(getString(R.string.error_requestlongpin_max_devicecount_reached)));
                    break;

                case ErrorCodes.ERROR_NO_NETWORK:
                case ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR:
                    mBus.post(new UserFeedbackEvent(getString(R.string.network_unknown_error)));
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_APP_REPUTATION_DETAILS) {
            if (resultCode == ActivityAppReputationDetails.RESULT_UNINSTALLED) {
                // Asks mDevice again for its sorted list with the same flag, and finishes only
                // when that list is empty.
                if (mDevice != null && mDevice.getSortedApplications(isCurrentDevice).size() == 0) {
                    // No applications left to show
                    finish();
                }
            }
        }
    }

    /**
     * Linear, case-insensitive search of the cached status response. It leaves mDevice unchanged
     * when the id is empty, the cache is missing, or no device matches.
     */
    private void getDeviceFromCache(String deviceId){

        if(TextUtils.isEmpty(deviceId)){
            return;
        }

        GetStatusResponse response = mFileCache.GetDeviceStatusCache();
        if(response == null){
            return;
        }

        for(Device device : response.getDevices()){
            if(device.getDeviceId().equalsIgnoreCase(deviceId)){
                mDevice = device;
                return;
            }
        }
    }
}
