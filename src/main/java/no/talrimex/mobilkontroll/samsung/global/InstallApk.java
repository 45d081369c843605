/*
 * Holds one APK install request: its path, uid, display name, retry count, status code (starting
 * as ERROR_INSTALL_ADDED), session key and timestamp, and turns them into a JSON string.
 */
package no.talrimex.mobilkontroll.samsung.global;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallApk implements Constants {
	
	public String path="";
	
	public String uid="";
	
	public String displayName="";
		
	public int retries=0;
	
	public int statusCode=ErrorCodes.ERROR_INSTALL_ADDED;
	
	public String sessionKey="";
	
	public long timestamp=0;
	
	

	/**
	 * Leaves out timestamp, which toJSON includes.
	 */
	public String toString() {
		return "InstallApk [path=" + path + ", uid=" + uid + ", displayName="
				+ displayName + ", retries=" + retries + ", statusCode="
				+ statusCode + ", sessionKey=" + sessionKey + "]";
	}
	
	public String toJSON() throws JSONException {
		JSONObject json=new JSONObject();
		
		json.put("path", path);
		json.put("uid", uid);
		json.put("displayName", displayName);
		json.put("retries", retries);
		json.put("statusCode", statusCode);
		json.put("sessionKey", sessionKey);
		json.put("timestamp", timestamp);
		
		return json.toString();
	}
	
	/**
	 * Two requests are equal when their uid strings match, whatever their other fields.
	 */
	public boolean equals(Object obj) {
		
		return this.uid.equals(((InstallApk)obj).uid);
		
	}
	
	/**
	 * True only when path is exactly "market".
	 */
	public boolean isMarketApk(){
		if (this.path.equals("market")){
			return true;
		} else {
			return false;
		}
	}
}
