// Stand-in for the Exchange mail client app's agent service (IMDMAgentService): not the real mail app.
// It records what the device-management app sends, registers itself back with the app's client service
// and reports a received configuration as complete, as the mail app does.
package no.talrimex.mobilkontroll.samsung.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garravel.android.aidl.IMDMAgentService;
import com.garravel.android.aidl.IMDMClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailClientAgentStub extends IMDMAgentService.Stub {
    public static final String PACKAGE = "com.fennolix.mail.nitroid", SERVICE = "com.garravel.android.aidl.MDMAgentService";
    private static final Pattern CORRELATION = Pattern.compile("type='configure'.*correlationid='([^']*)'");

    public final List<RegisterRequest> registrations = new CopyOnWriteArrayList<>();
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** The client service's answers to this agent's calls. */
    public final List<ServiceResponse> answers = new CopyOnWriteArrayList<>();
    private final Context context;
    private volatile IMDMClientService client;

    public MailClientAgentStub(Context context) {
        this.context = context;
    }

    @Override
    public ServiceResponse doRegister(final RegisterRequest req) {
        registrations.add(req);
        if (req.isResponse == 0) {
            // A new client: bind its service and register this agent with it.
            final RegisterRequest own = new RegisterRequest();
            own.agentPackageName = PACKAGE;
            own.agentServiceClassName = SERVICE;
            own.clientPackageName = req.clientPackageName;
            own.clientServiceClassName = req.clientServiceClassName;
            own.clientName = req.clientName;
            context.bindService(new Intent(req.clientName).setClassName(req.clientPackageName, req.clientServiceClassName),
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            client = IMDMClientService.Stub.asInterface(service);
                            call(() -> client.doRegister(own));
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }
                    }, Context.BIND_AUTO_CREATE);
        }
        return new ServiceResponse(0, "Registered");
    }

    @Override
    public ServiceResponse doCommand(String cmd) {
        commands.add(String.valueOf(cmd));
        Matcher m = CORRELATION.matcher(String.valueOf(cmd));
        if (m.find() && client != null) {
            final String id = m.group(1);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> call(() -> client.configComplete(id)));
        }
        return cmd == null ? new ServiceResponse(1, "No command") : new ServiceResponse(0, "Done");
    }

    /** Asks the client to send its configuration again, as the mail app does after a restart. */
    public void requestConfig() {
        call(() -> client.requestConfig());
    }

    private interface Call {
        ServiceResponse run() throws RemoteException;
    }

    private void call(Call c) {
        try {
            answers.add(c.run());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
