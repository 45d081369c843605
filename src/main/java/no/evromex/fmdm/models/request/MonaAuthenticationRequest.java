/*
 * Builds the XML body for an authentication request: a TMK root with one Request element holding a
 * fixed action name, the default locale and the full client version. The constructor injects its
 * three dependencies first, then fills the inner request; the getters only read back what the
 * constructor set.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class MonaAuthenticationRequest {
    @Element(name = "Request", required = false)
    InnerRequest mInnerRequest;

    @Inject
    Config mConfig;

    @Inject DeviceManager mDeviceManager;

    @Inject Functions mFunctions;

    public MonaAuthenticationRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        mInnerRequest = new InnerRequest();

        mConfig.shouldSendSimChange();

        mInnerRequest.mLanguage = Locale.getDefault().toString();

        // The version text comes from Functions, given the application context.
        mInnerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
    }

    public String getLanguage() {
        return mInnerRequest.getLanguage();
    }

    public String getClientVersion() {
        return mInnerRequest.getClientVersion();
    }

    public String getAction() {
        return mInnerRequest.getAction();
    }

    static class InnerRequest {

        /**
         * Fixed action name; nothing in these classes changes it, so every instance sends this
         * value.
         */
        @Element(name = "Action", required = false)
        private String mAction = "AndroidMonaAuthentication";

        @Element(name = "Language", required = false)
        private String mLanguage;

        @Element(name = "ClientVersion", required = false)
        private String mClientVersion;

        public String getLanguage() {
            return mLanguage;
        }

        public String getClientVersion() {
            return mClientVersion;
        }

        public String getAction() {
            return mAction;
        }
    }


}
