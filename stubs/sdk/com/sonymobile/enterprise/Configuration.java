// Stand-in for the com.sonymobile.enterprise device API's Configuration: not the real SDK.
// Exchange (EAS) accounts added through it are kept in memory, one argument array per call.
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    /** Arguments of each addEasAccount call, in parameter order. */
    public static final List<Object[]> easAccounts = new ArrayList<>();

    public Configuration(Context context) {
    }

    public void addEasAccount(ComponentName admin, String displayName, String emailAddress, String userName,
            String password, String domain, String host, int port, String securityType,
            boolean acceptAllCertificates, String senderName, boolean senderAddressSync, boolean contactsSync,
            boolean calendarSync) {
        synchronized (easAccounts) {
            easAccounts.add(new Object[] {admin, displayName, emailAddress, userName, password, domain, host, port,
                    securityType, acceptAllCertificates, senderName, senderAddressSync, contactsSync, calendarSync});
        }
    }
}
