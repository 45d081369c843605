package com.obdator.engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

class UberAccountCreator {
	/***
	 * Setup the HttpPost to execute using a default HttpClient
	 * 
	 * @param httpRequest
	 *            - The request you'd like to execute
	 * @return The HttpResponse from executing
	 * @throws IOException
	 */
	private static HttpResponse sendRequest(HttpUriRequest httpRequest)
			throws IOException {
		// Connect and read timeouts of 30 seconds each. Only https on port 443 is registered, so
		// other schemes cannot be executed. A new client is built on every call.
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		// https with the default trust store and host name check, registered as StradaClient does
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		return client.execute(httpRequest);
	}

	/***
	 * Read a stream into a byte array
	 * 
	 * @param in
	 *            The InputStream to read
	 * @return The byte[] of data from the InputStream
	 */
	private static byte[] readStream(InputStream in) {
		// Reads one byte at a time until -1; returns null on IOException.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Read the response
			int tempByte = in.read();
			while (tempByte > -1) {
				bos.write(tempByte);
				// read again
				tempByte = in.read();
			}
			bos.flush();
			byte[] buf = bos.toByteArray();
			bos.close();
			return buf;
		} catch (IOException e) {
			Logging.e("IOException performing server call", e);
		}
		return null;
	}

	// "host[:port]" that replaces the portal hosts when set; null uses the default hosts
	private static String portalHost = null;

	static void setPortalHost(String hostAndPort) {
		portalHost = hostAndPort;
	}

	/**
	 * Generates three URL's - in randomly chosen load balanced order.
	 */
	private static String[] buildUberUrls(Context context, String postFilePart) {
		// An override gives a single URL, so there is no failover to other hosts.
		if (portalHost != null) {
			return new String[] { "https://" + portalHost + "/" + postFilePart };
		}
		// sub domain is empty
		String subdomain = "";
		String[] urls = new String[3];

		// shuffle the deck
		switch (new Random().nextInt(3)) {
		case 0:
			urls[0] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "a", postFilePart);
			urls[1] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "b", postFilePart);
			urls[2] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "c", postFilePart);
			break;
		case 1:
			urls[0] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "b", postFilePart);
			urls[1] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "c", postFilePart);
			urls[2] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "a", postFilePart);
			break;
		default:
			urls[0] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "c", postFilePart);
			urls[1] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "b", postFilePart);
			urls[2] = String.format("https://%svogue%s.scanservice.example/%s",
					subdomain, "a", postFilePart);
			break;
		}

		Logging.d("Uber URL: " + urls[0]);
		return urls;
	}

	private static JSONObject buildUberPostObject(String transactionName,
			String username, String passwordHash) {
		JSONObject json = new JSONObject();

		try {
			json.put("transname", transactionName);
			json.put("version", "1.0");
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("email", username);
			jsonParams.put("passwordHash", passwordHash);
			// Keeps the first two characters of the default locale, e.g. "en_US" gives "en".
			jsonParams.put("languagecode", Locale.getDefault().toString()
					.substring(0, 2));
			json.put("params", jsonParams);
		} catch (JSONException e) {
			Logging.e("Error creating uber post object", e);
		}
		return json;
	}

	/**
	 * Attempts to create an account on the Uber server, trying each load
	 * balanced URL in turn.
	 * 
	 * @param username
	 *            - username to setup new account with
	 * @param password
	 *            - password hash of the account
	 * @param accountEncryptionKey
	 *            - encryption key sent with the account
	 * @param isOptedIn
	 *            - opt-in setting to store before the request
	 * @return true if the account was created
	 * @throws LmExceptions.WRLicenseManagerLoginFailed
	 * @throws LmExceptions.WRLicenseManagerNetworkError
	 * @throws LmExceptions.WRLicenseManagerUnexpectedError
	 * @throws LmExceptions.WRLicenseManagerKeycodeAccountMismatch
	 */
	private static synchronized boolean createUberAccount(Context context,
			String username, String password, String accountEncryptionKey,
			boolean isOptedIn) throws LmExceptions.WRLicenseManagerUnexpectedError, LmExceptions.WRLicenseManagerLoginFailed,
			LmExceptions.WRLicenseManagerNetworkError,
			LmExceptions.WRLicenseManagerKeycodeAccountMismatch {
		// The opt-in is stored before any request, so it persists even when creation fails.
		LmBase.setOptIn(context, isOptedIn);
		String postFilePart = "mobile.asp";

		String result = null;
		HttpPost httpPost = null;
		String[] urls = null;
		JSONObject jsonObj = buildUberPostObject("createuberuser", username,
				password);
		// add the keycode from the license module
		StringEntity entity;
		try {
			JSONObject params = jsonObj.getJSONObject("params");
			params.put("keycode", LmBase.getKeycode(context));
			params.put("uniqueDeviceId", CloudComm.getUniqueDeviceId(context));
			// add the account encryption key
			params.put("encKey", accountEncryptionKey);
			// The same entity is attached to each retry URL; a StringEntity is repeatable, so it
			// can be sent more than once.
			entity = new StringEntity(jsonObj.toString());
		} catch (JSONException e) {
			Logging.e("Exception constructing JSON Object for uber post", e);
			e.printStackTrace();
			throw new LmExceptions.WRLicenseManagerUnexpectedError(
					e.getLocalizedMessage());
		} catch (UnsupportedEncodingException e) {
			Logging.e("Exception constructing JSON Object for uber post", e);
			e.printStackTrace();
			throw new LmExceptions.WRLicenseManagerUnexpectedError(
					e.getLocalizedMessage());
		}

		// the body carries the password hash and encryption key, so only the transaction is logged
		Logging.d("JSON uber post: " + jsonObj.optString("transname"));
		urls = buildUberUrls(context, postFilePart);
		Logging.d("Starting account create");
		// IOException and other general errors move on to the next URL and become a network error
		// on the last one. Unexpected and login errors stop at once.
		for (int i = 0; i < urls.length; ++i) {
			httpPost = new HttpPost(urls[i]);
			httpPost.setEntity(entity);
			httpPost.setHeader("Content-Type",
					"application/json; charset=UTF-8");

			HttpResponse response = null;

			try {
				byte[] resultBytes = null;
				response = sendRequest(httpPost);
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					resultBytes = readStream(responseEntity.getContent());
					responseEntity.consumeContent();
				}
				// A response without an entity makes this throw, and the general catch handles it
				// like a network failure.
				result = new String(resultBytes);
				Logging.d("response: " + result);
				checkCreateAccountResponse(result);
				Logging.d("Create account success");
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Logging.e("IOException creating account: " + e.getMessage(), e);
				if (i == urls.length - 1) {
					// this is the last iteration, rethrow the caught exception
					// as an LM exception
					throw new LmExceptions.WRLicenseManagerNetworkError(
							e.getLocalizedMessage());
				}
			} catch (LmExceptions.WRLicenseManagerUnexpectedError e) {
				e.printStackTrace();
				Logging.e("Unexpected error creating account: " + e.getMessage(), e);
				// no retry on the other URLs
				throw new LmExceptions.WRLicenseManagerUnexpectedError(
						e.getLocalizedMessage());
			} catch (LmExceptions.WRLicenseManagerLoginFailed e) {
				// no retry on the other URLs
				throw e;
			} catch(Exception e){
				e.printStackTrace();
				Logging.e("General Exception creating account: " + e.getMessage(), e);
				if (i == urls.length - 1) {
					// this is the last iteration, rethrow the caught exception
					// as an LM exception
					throw new LmExceptions.WRLicenseManagerNetworkError(
							e.getLocalizedMessage());
				}
			}
		}
		// Reached only if no URL was tried; buildUberUrls always returns at least one.
		return false;
	}

	private static synchronized boolean createAccountFromStoredCredentials(
			Context context) throws LmExceptions.WRLicenseManagerKeycodeAccountMismatch, LmExceptions.WRLicenseManagerUnexpectedError,
			LmExceptions.WRLicenseManagerLoginFailed, LmExceptions.WRLicenseManagerNetworkError {
		return createUberAccount(context,
				LmBase.getAccountUserName(context),
				LmBase.getPasswordHash(context), LmBase.getEncKey(context),
				LmBase.getOptIn(context));
	}

	/**
	 * Order matters. An "OK" status wins. "URFM304" in the error description is a login failure
	 * even when a status is present. Any other non-empty status is unexpected. Then "Invalid
	 * Encryption Key" is a login failure. Any other description, or nothing at all, is unexpected.
	 * The exception message carries the status or description, which updateLicenseKeyOnUber
	 * matches on.
	 */
	private static void checkCreateAccountResponse(String response)
			throws LmExceptions.WRLicenseManagerUnexpectedError, LmExceptions.WRLicenseManagerLoginFailed,
			LmExceptions.WRLicenseManagerKeycodeAccountMismatch {
		JSONObject obj = null;
		try {
			obj = new JSONObject(response);
		} catch (JSONException e) {
			Logging.e("Empty response in uber create account response", e);
			throw new LmExceptions.WRLicenseManagerUnexpectedError("Empty response in create account");
		}
		JSONObject responseObj = null;
		String status = "";
		try {
			responseObj = obj.getJSONObject("response");
		} catch (JSONException e) {
			Logging.d("No response object in uber create account response");
		}
		if (responseObj != null) {
			try {
				status = responseObj.getString("status");
			} catch (JSONException e1) {
			}
		}
		String errordescription = "";
		try {
			JSONObject errorObj = obj.getJSONObject("error");
			errordescription = errorObj.getString("errordescription");
		} catch (JSONException e1) {
		}
		if (status.equals("OK")) {
			return;
		} else if (errordescription.contains("URFM304")) {
			// credentials fail for some reason
			throw new LmExceptions.WRLicenseManagerLoginFailed(errordescription);
		} else if (!status.equals("")) {
			Logging.e("Invalid status from uber for create account: " + status);
			throw new LmExceptions.WRLicenseManagerUnexpectedError(status);
		} else if (errordescription.equals("Invalid Encryption Key")) {
			Logging.d("Invalid encryption key");
			throw new LmExceptions.WRLicenseManagerLoginFailed(errordescription);
		} else if (!errordescription.equals("")) {
			Logging.d("Error from uber portal creating account: " + errordescription);
			throw new LmExceptions.WRLicenseManagerUnexpectedError(errordescription);
		} else {
			Logging.d("Empty response uber portal creating account");
			throw new LmExceptions.WRLicenseManagerUnexpectedError("Empty response creating account");
		}
	}

	/**
	 * Only "URFM102" or "URFM029" messages are retried in this call, sleeping 5, 10, 20, 30, 30...
	 * seconds. The 135-second deadline is checked only before each attempt, so the last sleep and
	 * request can run past it.
	 */
	public static void updateLicenseKeyOnUber(final Context context) {
		final long UBER_UPDATE_TIMEOUT = 135000;
		final int UPDATE_RETRY_BACKOFF_START = 5000;
		final int UPDATE_RETRY_BACKOFF_MAX = 30000;

		int retryInterval = UPDATE_RETRY_BACKOFF_START;
		long startTime = new Date().getTime();
		long endTime = startTime + UBER_UPDATE_TIMEOUT;
		boolean retry = true;
		boolean updateSuccessful = false;
		while (true) {
			try {
				if (new Date().getTime() < endTime) {
					// A false return leaves updateSuccessful false, which ends in the retry-later
					// branch.
					updateSuccessful = createAccountFromStoredCredentials(context);
					retry = true;
					break;
				} else {
					// exceeded timeout
					retry = true;
					// Running out of time still marks the update as pending for a later try.
					break;
				}
			} catch (LmExceptions.WRLicenseManagerUnexpectedError e) {
				if (e.getMessage().contains("URFM102")
						|| e.getMessage().contains("URFM029")) {
					// unknown keycode, retry
					try {
						Logging.d("Key update failed with unknown keycode, sleeping "
								+ retryInterval / 1000
								+ " seconds and retrying");
						Thread.sleep(retryInterval);
						retryInterval *= 2;
						if (retryInterval >= UPDATE_RETRY_BACKOFF_MAX) {
							retryInterval = UPDATE_RETRY_BACKOFF_MAX;
						}
						continue;
					} catch (InterruptedException e1) {
						// interrupted, retry later
						retry = true;
						break;
					}
				} else if (e.getMessage().contains("UBCU031")) {
					// treated as a successful update
					updateSuccessful = true;
					retry = true;
					break;
				} else {
					// other error, don't retry
					Logging.e(
							"License key update on Uber failed due to unrecognized error",
							e);
					retry = false;
					break;
				}
			} catch (LmExceptions.WRLicenseManagerLoginFailed e) {
				// invalid credentials, retry later
				Logging.e(
						"License key update on Uber failed due to invalid creds",
						e);
				retry = true;
				break;
			} catch (LmExceptions.WRLicenseManagerKeycodeAccountMismatch e) {
				// keycode mismatch - don't retry
				Logging.e(
						"License key update on Uber failed due to keycode mismatch",
						e);
				retry = false;
				break;
			} catch (LmExceptions.WRLicenseManagerNetworkError e) {
				// network failure - do retry
				Logging.e(
						"License key update on Uber failed due to network failure",
						e);
				retry = true;
				break;
			}
		}
		// On success the credentials are saved and the pending flag is cleared. A retryable
		// failure sets the flag. A fatal failure leaves the flag as it was.
		if (updateSuccessful) {
			// save the credentials and disable the updatePending flag
			try {
				LmBase.updateUserCredentials(context);
			} catch (JSONException e) {
				Logging.e("Exception saving user name and password", e);
			}
			LmBase.setUberUpdatePending(context, false);
		} else if (retry) {
			Logging.e("License key update on Uber failed - will retry later");
			LmBase.setUberUpdatePending(context, true);
		} else {
			// fatal error, don't try again
			Logging.e("License key update on Uber failed - will NOT retry");
		}
	}
}
