/*
 * Wipes external memory for a Wipemem task: the constructor saves the session key, runs the wipe
 * synchronously and posts the returned code in a ReportRequest.
 */
package no.talrimex.mobilkontroll.samsung.events;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class WipeExternalEvent extends BaseEvent {
	private Tasks.TaskType mTaskType = Tasks.TaskType.Wipemem;
	private String mServerKey;
	private String mSessionKey;
	
	private ReportRequest mResponse;

	/**
	 * Parameter order is serverKey then sessionKey, the reverse of UnbootstrapEvent's two-argument
	 * constructor.
	 */
	public WipeExternalEvent(String serverKey, String sessionKey) {
		mServerKey = serverKey;
		mSessionKey = sessionKey;
		mConfig.setValue("key_sessionkey", mSessionKey);
		
		mResponse = new ReportRequest(mTaskType,performAction());
		mBus.post(mResponse);
	}
	
	public WipeExternalEvent(String sessionKey) {
		this(null,sessionKey);
	}
	
	public WipeExternalEvent(GetTaskResponse.InnerResponse response) {
		this(response.getServerKey(),response.getSessionKey());
	}

	public int performAction() {
		return mDeviceManager.wipeExternalMemory();
	}

}
