package com.garravel.android.aidl;

import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

// This app's service, called by the Exchange mail client app's agent.
interface IMDMClientService {
    ServiceResponse doRegister(in RegisterRequest req);
    ServiceResponse doCommand(String cmd);
    ServiceResponse requestConfig();
    ServiceResponse configComplete(String id);
}
