/*
 * Handles Google Cloud Messaging broadcasts after the base class has injected dependencies. For
 * the RECEIVE action it classifies the message type: it logs send errors and deleted-message
 * notices, and parses ordinary messages. The "message" extra is trimmed and split into
 * semicolon-separated parameters. For the "tmk-mc" id, an "init" first parameter goes to
 * handleInitMessage, and any other command becomes a PushTask that is either run or reported on
 * the bus.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import no.evromex.fmdm.models.PushTask;
import no.evromex.fmdm.models.request.ReportRequest;
import no.talrimex.mobilkontroll.samsung.events.PushEventBase;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class GcmBroadcastReceiver extends PushBroadcastReceiver {
    private static final String KEY_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Actions other than RECEIVE get only the base-class handling and logging.
        String action = intent.getAction();
        if(mLogger != null)
            mLogger.log(this.getClass(), "Receiving Intent: " + action);

        if(action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            if(mLogger != null) mLogger.log(this.getClass(), "com.google.android.c2dm.intent.RECEIVE");
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);
            // An empty extras bundle skips all parsing, but the result code is still set below.
            if(!extras.isEmpty()) {
                if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    if(mLogger != null) mLogger.log(this.getClass(), "Send error: " + extras.toString());
                } else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    if(mLogger != null) mLogger.log(this.getClass(), "Deleted messages on server: " + extras.toString());
                } else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    if(mLogger != null) mLogger.log(this.getClass(), "Received: " + extras.toString());
                    String stringToBeParsed = extras.getString(KEY_MESSAGE);
                    // Drops the first seven characters. For example, a message of "XXXXXXXinit;a"
                    // becomes "init;a", which splits into ["init","a"].
                    String stringToParse = stringToBeParsed.substring(7, stringToBeParsed.length());
                    // The application id is taken from the full, untrimmed message, not from the
                    // parameter string.
                    String smsApplicationId = getSmsApplicationId(stringToBeParsed);
                    String params[] = stringToParse.split(";");
                    if(smsApplicationId.equals("tmk-mc")) { //Management object
                        if(params[0].equals("init"))
                            handleInitMessage(params, PushEventBase.PushOrigin.GCM);
                        else {
                            PushTask pushTask = new PushTask(params);
                            // A return code of 0 runs the task. A code of 2 leads to neither a run
                            // nor a report. Any other code is posted as a Push report tagged with
                            // the task's WAP push id.
                            int returnCode = pushTask.validateParams();
                            if(returnCode == 0)
                                pushTask.performTask();
                            else if (returnCode != 2){
                                ReportRequest reportRequest = new ReportRequest(Tasks.TaskType.Push, returnCode);
                                reportRequest.getInnerResponse().setWapPushId(pushTask.getWapPushId());
                                mBus.post(reportRequest);
                            }
                        }
                    } else if(smsApplicationId.equals("tmk-sc")) { //Software change

                    }
                }
            }
            // Set for every RECEIVE intent, including those with empty extras, unhandled message
            // types or ids other than tmk-mc.
            setResultCode(Activity.RESULT_OK);
        }
    }

}
