/*
 * Carries the values of a push-initialisation message and checks them against this device. The
 * array constructor copies positions 1 to 3, and position 4 when present, into fields. The stored
 * IMSI and UUID are read from configuration when the object is built. validate then requires all
 * three keys to be present and compares the pushed values with the stored ones.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.text.TextUtils;

public class PushInitEvent extends PushEventBase {

    /**
     * Field initializers run after the superclass constructor returns, so mConfig is available
     * here; both values are read once per object.
     */
    private String currentImsi = mConfig.getStringValue("key_imsi_v2");

    private String currentUUID = mConfig.getUUID(true);

    //params[1..3]: imei, device key, server key; params[4]: imsi (optional)
    private String imei;

    private String deviceKey;

    private String serverKey;

    private String imsi;

    /**
     * Element 0 is never read, and an array shorter than four elements throws
     * ArrayIndexOutOfBoundsException.
     */
    public PushInitEvent(PushType pushType, PushOrigin pushOrigin, String[] params) {
        this(pushType, pushOrigin);

        imei = params[1];
        deviceKey = params[2];
        serverKey = params[3];

        if(params.length > 4) {
            imsi = params[4];
        }
    }

    public PushInitEvent(PushType pushType, PushOrigin pushOrigin) {
        super(pushType, pushOrigin);
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public boolean validate(){
        //check all data exists and that imsi and imei match the current device
        if(TextUtils.isEmpty(imei) || TextUtils.isEmpty(deviceKey) || TextUtils.isEmpty(serverKey)){
            return false;
        }

        // The pushed IMEI value is compared with the UUID captured at construction, so a later
        // change to the stored UUID is not seen.
        if(!imei.equals(currentUUID)){
            return false;
        }

        // An absent IMSI passes: a four-element params array leaves imsi null, skips this check
        // and returns true when the UUID matched.
        if(!TextUtils.isEmpty(imsi) && !imsi.equals(currentImsi)){
            return false;
        }

        return true;
    }

}
