/*
 * Persists two server responses, the device status and the enterprise app store list, as
 * Java-serialized objects in private app files named by the two constants. Each kind has a write
 * method, a read method that returns null on any failure, and a clear method that deletes the
 * file. The only state the methods share is the Context given to the constructor.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import no.evromex.fmdm.models.response.GetApplicationsResponse;
import no.evromex.fmdm.models.response.GetStatusResponse;

public class FileCache {

	/**
	 * Context used to open and delete the cache files; it must be non-null before any method is
	 * called.
	 */
	private Context context;
	private static final String DEVICESTATUS_CACHE = "devicestatuscache";
	private static final String ENTERPRISE_APPSTORE_CACHE = "enterpriseappstorecache";

	public FileCache(Context c) {
		context = c;
	}

	/**
	 * Writes serialized GetApplicationsResponse to file
	 * @param response
	 */
	public void WriteEnterpriseAppStoreCache(GetApplicationsResponse response) {
		// Java serialization is used, so the response and everything it references must be
		// Serializable; any IOException, NotSerializableException included, is dropped and the
		// method returns normally.
		FileOutputStream fos = null;
		try {
		// MODE_PRIVATE truncates the file, so each call replaces the previously cached response
		// instead of appending to it.
		fos = context.openFileOutput(ENTERPRISE_APPSTORE_CACHE, Context.MODE_PRIVATE);
		ObjectOutputStream os = new ObjectOutputStream(fos);
		os.writeObject(response);
		} catch (FileNotFoundException e) {
		} catch (IOException e){
		}
		finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {}
		}
	
	}

	/**
	 * Writes serialized GetStatusResponse to file
	 * @param status
	 */
	public void WriteDeviceStatusCache(GetStatusResponse status) {
		FileOutputStream fos = null;
		try {
		fos = context.openFileOutput(DEVICESTATUS_CACHE, Context.MODE_PRIVATE);
		ObjectOutputStream os = new ObjectOutputStream(fos);
		os.writeObject(status);
		} catch (FileNotFoundException e) {
		} catch (IOException e){
		} finally {			
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {}
		}
	}

	/**
	 * Clears EnterpriseAppStore cachefile
	 */
	public void clearEnterpriseAppStoreCache() {
		context.deleteFile(ENTERPRISE_APPSTORE_CACHE);
	}

	/**
	 * Clears DeviceStatus cachefile
	 */
	public void clearDeviceStatusCache() {
		context.deleteFile(DEVICESTATUS_CACHE);
	}

	/**
	 * Attempts to read deserialize EnterpriseAppStore cachefile
	 * @return GetApplicationsResponse on success, else null
	 */
	public GetApplicationsResponse GetEnterpriseAppStoreCache() {
		FileInputStream fis = null;
		try {
			 GetApplicationsResponse response  = null;
			// A missing file or a bad stream header leaves the file alone and yields null. Other
			// IO errors or an unknown class delete the file, so the next read finds no file, and
			// also yield null. StreamCorruptedException has to stay above IOException because it
			// is a subclass.
			try {

				fis = context.openFileInput(ENTERPRISE_APPSTORE_CACHE);
				ObjectInputStream fois = new ObjectInputStream(fis);

				response = (GetApplicationsResponse) fois.readObject();
			} catch (FileNotFoundException e) {
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
				context.deleteFile(ENTERPRISE_APPSTORE_CACHE);
			} catch (ClassNotFoundException e) {
				context.deleteFile(ENTERPRISE_APPSTORE_CACHE);
			}
			return response;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Attempts to read deserialize DeviceStatus cachefile
	 * @return GetStatusResponse on success, else null
	 */
	public GetStatusResponse GetDeviceStatusCache() {
		FileInputStream fis = null;
		try {
			GetStatusResponse response = null;
			try {
				// Same recovery rules as the app store read: null on any failure, with the file
				// deleted only for non-header IO errors or ClassNotFoundException.
				fis = context.openFileInput(DEVICESTATUS_CACHE);
				ObjectInputStream fois = new ObjectInputStream(fis);

				response = (GetStatusResponse) fois.readObject();
			} catch (FileNotFoundException e) {
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
				context.deleteFile(DEVICESTATUS_CACHE);
			} catch (ClassNotFoundException e) {
				context.deleteFile(DEVICESTATUS_CACHE);
			}
			return response;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	
	
}
