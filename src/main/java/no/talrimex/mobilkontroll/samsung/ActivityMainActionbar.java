/*
 * Main activity of a provisioned device. onCreate sends an unprovisioned device to the wizard;
 * otherwise it builds a navigation drawer whose entries are string resource ids. selectItem either
 * swaps the content fragment or starts another activity, and onResume runs a pending device-admin
 * action once. The remaining methods are event bus subscribers: fragment click events become
 * requests posted on mBus, and responses become UI events or started activities. Every failure
 * goes through showRequestFailed, which turns a status or description into a UserFeedbackEvent.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import no.evromex.fmdm.models.request.GetStatusRequest;
import no.evromex.fmdm.models.request.LongPINRequest;
import no.evromex.fmdm.models.response.GetELMLicenseResponse;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.evromex.fmdm.models.response.LongPINResponse;
import no.evromex.fmdm.models.response.RegisterGlobalSecurityCodeResponse;
import no.talrimex.mobilkontroll.samsung.events.DeviceClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.GetStatusClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.GetStatusRequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.LicenseActivatedEvent;
import no.talrimex.mobilkontroll.samsung.events.LongPINClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.LongPinRequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.RequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.SimClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.StatusDataUpdatedEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;
import no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard;

/**
 * Main screen of a registered device: a drawer switching between devices, app store and about,
 * and opening antivirus and settings. It answers the device-list events that need an activity.
 */
public class ActivityMainActionbar extends BaseActionBarActivity {

    /**
     * Request code shared by the device and the SIM detail screens.
     */
    private static final int REQUESTCODE_DEVICEINFO = 1;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * String resource ids of the drawer entries, in display order. The click handler maps a list
     * position back to its id, so an entry left out for one product shifts the positions without
     * breaking selectItem.
     */
    private final List<Integer> mDrawerItems = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout and drawer are set up, so mDrawerToggle stays null for this
        // instance; onPostCreate checks for that.
        if (!mConfig.isProvisioned()) {
            startActivity(new Intent(this, ActivityWizard.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        mDrawerItems.add(R.string.title_devices_and_sims);
        mDrawerItems.add(R.string.title_appstore);
        if (FlavorHelper.getProduct() != Product.TMKDK) {
            mDrawerItems.add(R.string.sec_tab1_antivirus);
        }
        mDrawerItems.add(R.string.drawer_settings);
        mDrawerItems.add(R.string.drawer_about);
        List<String> titles = new ArrayList<String>();
        for (int resId : mDrawerItems) {
            titles.add(getString(resId));
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The titles and mDrawerItems are filled from the same loop, so position i in the adapter
        // and in mDrawerItems name the same entry.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(mDrawerItems.get(position));
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        // The toggle, registered as drawer listener, keeps the home indicator in step with the
        // drawer. setDisplayHomeAsUpEnabled shows that indicator so onOptionsItemSelected can open
        // the drawer from it.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // that was shown, and replacing it here would discard it.
        if (savedInstanceState == null) {
            selectItem(R.string.title_devices_and_sims);
        }

        // Shown once so the user finds the drawer; the wizard may ask for it again.
        if (!mConfig.hasKey(Config.KEY_SHOW_DRAWER) || mConfig.getBooleanValue(Config.KEY_SHOW_DRAWER)) {
            mConfig.setValue(Config.KEY_SHOW_DRAWER, false);
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which runs after this, read the action of the
        // new intent instead of the one the activity was created with.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // DeviceAdmin stores the action when it could not start this screen (screen off or
        // locked), or sends it as the intent action. Either way it is handled once.
        String action = mConfig.getStringValue(Config.KEY_STARTUP_ACTION);
        // A stored action takes priority over the intent action. Clearing the stored value, or the
        // intent's action, keeps a later onResume of this instance from running it again.
        if (!TextUtils.isEmpty(action)) {
            mConfig.setValue(Config.KEY_STARTUP_ACTION, Config.DEFAULT_STRING_VALUE);
        } else {
            action = getIntent().getAction();
            getIntent().setAction(null);
        }
        // Any other action, including null, does nothing.
        if (ACTION_DM_SET_PASSWORD.equals(action)) {
            startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
        } else if (ACTION_DM_DISABLED.equals(action)) {
            // Asks the user to activate this app as device administrator again, with the
            // explanation text from StringHelper.
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceManager.getComponentName());
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, StringHelper.getCorrectProductString(R.string.device_manager_avtication_message));
            startActivity(intent);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null when onCreate returned early for an unprovisioned device.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; all other items go to
        // the base class.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Takes a drawer title resource id, not a list position. Devices, app store and about replace
     * the fragment in content_frame and become the title. Antivirus and settings start their own
     * activity and leave the current fragment and title in place. The drawer is closed in every
     * case, including an id that matches no case.
     */
    private void selectItem(int titleRes) {
        Fragment fragment = null;
        switch (titleRes) {
            case R.string.title_devices_and_sims:
                fragment = new FragmentDevices();
                break;
            case R.string.title_appstore:
                fragment = new FragmentEnterpriseAppstore();
                break;
            case R.string.sec_tab1_antivirus:
                startActivity(new Intent(this, ActivityAntiVirus.class));
                break;
            case R.string.drawer_settings:
                startActivity(new Intent(this, ActivityPreferences.class));
                break;
            case R.string.drawer_about:
                fragment = new FragmentAbout();
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            setTitle(titleRes);
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Server description first; otherwise a localized message for the known codes.
     */
    private void showRequestFailed(RequestFailedEvent event) {
        // A non-empty server description always takes priority over the status code. Without one,
        // statuses 1, 2 and 3 and the two network errors each map to a message. Any other status
        // posts nothing, so the user sees no feedback.
        if (!TextUtils.isEmpty(event.getDescription())) {
            mBus.post(new UserFeedbackEvent(event.getDescription()));
        } else {
            switch (event.getStatus()) {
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

    ////////////// Event bus listeners

    @Subscribe
    public void onGetStatusClicked(GetStatusClickedEvent event) {
        // The request goes on the bus for whichever component performs it, and the spinner event
        // is posted right after it.
        GetStatusRequest request = new GetStatusRequest(event.isUseShortTimeout());
        request.setForced(event.getForced());
        mBus.post(request);
        mBus.post(new ShowProgressSpinnerEvent(true));
    }

    @Subscribe
    public void onGetStatusResponse(GetStatusResponse response) {
        // The response is wrapped in a StatusDataUpdatedEvent and re-posted; this activity does
        // not read the data itself.
        mBus.post(new StatusDataUpdatedEvent(response));
    }

    @Subscribe
    public void onGetStatusFailed(GetStatusRequestFailedEvent event) {
        showRequestFailed(event);
    }

    @Subscribe
    public void onLongPINClicked(LongPINClickedEvent event) {
        mBus.post(new LongPINRequest());
        mBus.post(new ShowProgressSpinnerEvent(true));
    }

    @Subscribe
    public void onLongPINResponse(LongPINResponse response) {
        // The long PIN from the server's inner response is passed to ActivityNewDevice as an
        // extra.
        Intent intent = new Intent(this, ActivityNewDevice.class);
        intent.putExtra(ActivityNewDevice.BUNDLE_KEY_LONGPIN, response.getInnerResponse().getLongPin());
        startActivity(intent);
    }

    @Subscribe
    public void onLongPinRequestFailed(LongPinRequestFailedEvent event) {
        showRequestFailed(event);
    }

    /**
     * Only a refused or failed registration of the global security code reaches the bus as a
     * response; a registered code is followed by a new status request.
     */
    @Subscribe
    public void onRegisterGlobalSecurityCodeFailed(RegisterGlobalSecurityCodeResponse response) {
        // The response is copied into a RequestFailedEvent, so its status and description get the
        // same handling as the other failures.
        RequestFailedEvent event = new RequestFailedEvent();
        event.setStatus(response.getInnerResponse().getStatus());
        event.setDescription(response.getInnerResponse().getStatusDescription());
        showRequestFailed(event);
    }

    @Subscribe
    public void onDeviceClicked(DeviceClickedEvent event) {
        Intent intent = new Intent(this, ActivityDeviceInfo.class);
        intent.putExtra(ActivityDeviceInfo.BUNDLE_KEY_DEVICEID, event.getDeviceId());
        // Device and SIM clicks open the same detail activity with the same request code; only the
        // extra differs.
        startActivityForResult(intent, REQUESTCODE_DEVICEINFO);
    }

    @Subscribe
    public void onSimClicked(SimClickedEvent event) {
        Intent intent = new Intent(this, ActivityDeviceInfo.class);
        intent.putExtra(ActivityDeviceInfo.BUNDLE_KEY_SIM, event.getSim());
        startActivityForResult(intent, REQUESTCODE_DEVICEINFO);
    }

    /**
     * The licence service answers through LicenseStatusReceiver, which posts LicenseActivatedEvent.
     */
    @Subscribe
    public void onGetELMLicenseResponse(GetELMLicenseResponse response) {
        EnterpriseLicenseManager.getInstance(this).activateLicense(response.getLicense());
    }

    @Subscribe
    public void onLicenseActivated(LicenseActivatedEvent event) {
        if (event.isSuccess()) {
            mBus.post(new ToastEvent(R.string.license_activated));
        } else {
            // The activation error code is passed as the format argument of license_not_activated.
            mBus.post(new UserFeedbackEvent(getString(R.string.license_not_activated, event.getErrorCode())));
        }
    }
}
