// Stand-in for the android.app.enterprise SDK's ApnSettings record: not the real SDK.
package android.app.enterprise;

public class ApnSettings {
    public long id = -1;
    public String name;
    public String apn;
    public String mcc;
    public String mnc;
    public String type;
    public String mmsc;
    public String password;
    public String proxy;
    public String user;
    public int port;
}
