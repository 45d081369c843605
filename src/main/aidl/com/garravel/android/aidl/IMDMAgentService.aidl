package com.garravel.android.aidl;

import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

// The interface of the Exchange mail client app's agent service, which this app binds to.
interface IMDMAgentService {
    ServiceResponse doRegister(in RegisterRequest req);
    ServiceResponse doCommand(String cmd);
}
