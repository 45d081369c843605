/*
 * A queued uninstall identified by uid, with a status and a session key, that serialises to a JSON
 * object string.
 */
package no.talrimex.mobilkontroll.samsung.global;

import org.json.JSONException;
import org.json.JSONObject;

public class UninstallApk implements Constants{
	public String uid;
	public int statusCode;
	public String sessionKey;	
	
	public UninstallApk() {
		// Empty defaults keep equals from reaching a null uid.
		this.uid = "";
		this.statusCode = ErrorCodes.ERROR_UNINSTALL_ADDED;
		this.sessionKey = "";
	}

	@Override
	public String toString() {
		return "UninstallApk [uid=" + uid + ", statusCode=" + statusCode
				+ ", sessionKey=" + sessionKey + "]";
	}
	
	public String toJSON() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("uid", this.uid);
		json.put("statusCode", this.statusCode);
		json.put("sessionKey", this.sessionKey);
		
		return json.toString();
	}
	
	@Override
	public boolean equals(Object other){
	    UninstallApk that = (UninstallApk)other;
	    return this.uid.equals(that.uid);
	}
}
