/*
 * A preference screen built from R.xml.preferences that shows whether the location EULA is
 * accepted and shows, hides or disables the secure-email and security-code entries depending on
 * product and config. onCreate injects mConfig, mBus and mFileCache, which every later lifecycle
 * method uses. Two anonymous Otto subscribers are built in onCreate and registered in onResume.
 * The dialog subscriber is unregistered in onPause. The other subscriber and the activity itself
 * are unregistered only in onDestroy.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import no.evromex.fmdm.customviews.ResetSecuritycodePreference;
import no.evromex.fmdm.customviews.SecureEmailPreference;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.DeviceUnbootstrappedEvent;
import no.talrimex.mobilkontroll.samsung.events.LocationEulaUpdatedEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;

public class ActivityPreferences extends PreferenceActivity {

    @Inject
    Config mConfig;
    @Inject
    MainThreadBus mBus;
    @Inject
    FileCache mFileCache;
    protected Object busActivityFocusedListener;
    protected Object busEventListener;
    /**
     * Last value from a LocationEulaUpdatedEvent; null until the first such event arrives.
     */
    private Boolean locationEulaAccepted;

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Registration needs mBus, so it relies on the injection done in onCreate.
        mBus.register(this);
        mBus.register(busEventListener);
        mBus.register(busActivityFocusedListener);

        // Cached device status; null when nothing is cached.
        GetStatusResponse response = mFileCache.GetDeviceStatusCache();

        Preference l_pref = getPreferenceManager().findPreference("key_locEula");
        // A null response clears the summary. A null preference skips everything, which happens on
        // later resumes once the entry has been removed below.
        if (response == null || l_pref == null) {
            if (l_pref != null) {
                l_pref.setSummary("");
            }
        } else {
            // Status 1 means accepted, and any other non-null value means not accepted. A null
            // status leaves the summary from the XML unchanged.
            final Integer status = response.getLocationEULAStatus();
            final String eulaUrl = response.getLocationEULAUrl();

            if (status != null) {
                // The comparison unboxes status, which the null check above permits.
                if (status == 1) {
                    l_pref.setSummary(R.string.eula_accepted);
                } else {
                    l_pref.setSummary(R.string.eula_not_accepted);
                }
            }

            if (!TextUtils.isEmpty(eulaUrl)) {
                //if defined, show the EULA when the preference is clicked
                l_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(ActivityPreferences.this, ActivityEula.class);
                        intent.putExtra("key_show_location_eula", true);
                        intent.putExtra("key_show_location_eula_url", eulaUrl);
                        intent.putExtra("key_eula_status", status);
                        startActivity(intent);

                        // Returning true marks the click as handled.
                        return true;
                    }
                });
            } else {
                // Without a URL the entry leaves the screen, so later
                // findPreference("key_locEula") calls return null.
                PreferenceScreen screen = this.getPreferenceScreen();
                screen.removePreference(l_pref);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with its registration in onResume, so UserFeedbackEvent dialogs only open between
        // resume and pause.
        mBus.unregister(busActivityFocusedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity and the lifetime subscriber stay registered across pauses and are released
        // only here.
        mBus.unregister(this);
        mBus.unregister(busEventListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

        // Must come before the findPreference calls below, which look up keys defined in this XML.
        addPreferencesFromResource(R.xml.preferences);

        //Events handled only while this activity is in the foreground
        busActivityFocusedListener = new Object() {
            @Subscribe
            public void onShowUserFeedback(UserFeedbackEvent event) {
                // The OK button has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(ActivityPreferences.this).setIcon(event.getIconRes())
                        .setMessage(event.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .setTitle(event.getTitle())
                        .show();
            }
        };

        //Events handled for the whole lifetime of this activity,
        //such as unbootstrapping, eula update events, etc.
        busEventListener = new Object() {
            @Subscribe
            public void onDeviceUnbootstrapped(DeviceUnbootstrappedEvent event) {
                // Closing the screen on unbootstrap stops the user from editing settings for a
                // device that is no longer set up.
                finish();
            }

            @Subscribe
            public void onGetStatusResponse(GetStatusResponse response) {
                final Integer status = response.getLocationEULAStatus();
                Preference l_pref = getPreferenceManager().findPreference("key_locEula");
                if (status != null && l_pref != null) {
                    if (status == 1) {
                        l_pref.setSummary(R.string.eula_accepted);
                    } else {
                        l_pref.setSummary(R.string.eula_not_accepted);
                    }
                }
            }

            @Subscribe
            public void onLocationEulaUpdated(LocationEulaUpdatedEvent event) {
                // The event's value is stored and then unboxed for the check below; the entry is
                // assumed to still be on the screen.
                locationEulaAccepted = event.isAccepted();
                Preference pref = getPreferenceManager().findPreference("key_locEula");
                if (locationEulaAccepted) {
                    pref.setSummary(R.string.eula_accepted);
                } else {
                    pref.setSummary(R.string.eula_not_accepted);
                }
            }
        };

        // The casts assume the XML declares these keys with these preference classes.
        SecureEmailPreference pref = (SecureEmailPreference) getPreferenceManager().findPreference("key_email");
        ResetSecuritycodePreference sp = (ResetSecuritycodePreference) getPreferenceManager().findPreference("key_pin");

        // Other products lose both entries. For SIKKERMOBIL with secure email set, only the email
        // summary changes; without it, the reset-code entry is also disabled, with an explaining
        // summary.
        if (!FlavorHelper.getProduct().equals(Constants.Product.SIKKERMOBIL)) {
            PreferenceScreen screen = this.getPreferenceScreen();
            screen.removePreference(pref);
            screen.removePreference(sp);
        } else if (mConfig.getBooleanValue("key_has_secure_email")) {
            pref.setSummary(R.string.register_secure_email_set);
        } else {
            pref.setSummary(R.string.register_secure_email_not_set);
            sp.setSummary(R.string.pref_reset_security_code_unavailable);
            sp.setEnabled(false);
        }
    }


    /**
     * Only delegates to the superclass and adds no behaviour.
     */
    @Deprecated
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
