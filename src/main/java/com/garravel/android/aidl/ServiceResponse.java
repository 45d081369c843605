/*
 * Wraps a result code and message returned over AIDL. CREATOR rebuilds the object by reading the
 * int and then the string, the same order writeToParcel writes them.
 */
package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to an AIDL call between this app and the Exchange mail client; code 0 means success.
 */
public class ServiceResponse implements Parcelable {
	private final int mResponseCode;
	private final String mResponseMessage;

	public ServiceResponse(int code, String msg) {
		mResponseCode = code;
		mResponseMessage = msg;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mResponseCode);
		out.writeString(mResponseMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
		public ServiceResponse createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the int is read before the string,
			// matching the write order.
			return new ServiceResponse(in.readInt(), in.readString());
		}

		public ServiceResponse[] newArray(int size) {
			return new ServiceResponse[size];
		}
	};
}
