// Stand-in for the android.app.enterprise device-policy SDK's EnterpriseDeviceManager: not the real SDK.
// It is the device: the policies it hands out keep in memory what the app set on them.
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {
    public enum EnterpriseSdkVersion {
        ENTERPRISE_SDK_VERSION_2, ENTERPRISE_SDK_VERSION_2_1, ENTERPRISE_SDK_VERSION_2_2, ENTERPRISE_SDK_VERSION_3,
        ENTERPRISE_SDK_VERSION_5
    }

    /** The SDK version this device reports (null: a device without the SDK). */
    public static EnterpriseSdkVersion sdkVersion = EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5;

    private final Context mContext;

    public EnterpriseDeviceManager(Context context) {
        mContext = context;
    }

    public EnterpriseSdkVersion getEnterpriseSdkVer() {
        return sdkVersion;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(mContext);
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return new ExchangeAccountPolicy();
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return new ApnSettingsPolicy();
    }

    public MiscPolicy getMiscPolicy() {
        return new MiscPolicy();
    }

    public PasswordPolicy getPasswordPolicy() {
        return new PasswordPolicy();
    }
}
