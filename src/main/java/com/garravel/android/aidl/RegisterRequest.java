/*
 * Carries the registration fields across a binder call as a Parcelable. The private constructor
 * reads exactly what writeToParcel writes, so the two must stay in step. If a field is added,
 * moved or retyped on only one side, every later field is misread.
 */
package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Registration handshake between this app and the Exchange mail client's agent service.
 * Fields are written to and read from the parcel in declaration order.
 */
public class RegisterRequest implements Parcelable {
	public String agentPackageName;
	public String agentServiceClassName;
	public String clientPackageName;
	public String clientServiceClassName;
	public String clientName;
	/**
	 * The sender sets this int flag, and this class only copies it; nothing here checks its value.
	 */
	public int isResponse;

	public RegisterRequest() {
	}

	/**
	 * Only CREATOR calls this constructor, and its reads must follow the write order in
	 * writeToParcel.
	 */
	private RegisterRequest(Parcel in) {
		agentPackageName = in.readString();
		agentServiceClassName = in.readString();
		clientPackageName = in.readString();
		clientServiceClassName = in.readString();
		clientName = in.readString();
		isResponse = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(agentPackageName);
		out.writeString(agentServiceClassName);
		out.writeString(clientPackageName);
		out.writeString(clientServiceClassName);
		out.writeString(clientName);
		out.writeInt(isResponse);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {
		public RegisterRequest createFromParcel(Parcel in) {
			return new RegisterRequest(in);
		}

		public RegisterRequest[] newArray(int size) {
			return new RegisterRequest[size];
		}
	};
}
