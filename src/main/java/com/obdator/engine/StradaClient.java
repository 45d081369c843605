/*
 * Client for the license server's web services: each public service method packs the shared auth
 * object and its arguments into a map and hands it to sendRequest, which POSTs it as JSON to each
 * server URL in turn until one answers, then parses the body with Gson into the requested type.
 * Server order is shuffled once per instance. A network failure moves on to the next server; when
 * every server fails, POSTs are refused for 15 minutes unless resetCongestion clears the lockout.
 * A 403 or 404 status raises AuthFailureException and stops the loop at once.
 */
package com.obdator.engine;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdator.engine.StradaObjects.LicenseResponse;
import com.obdator.engine.StradaObjects.LookupResponse;
import com.obdator.engine.StradaObjects.OperationResult;
import com.obdator.engine.StradaObjects.ScannableApp;
import com.obdator.engine.StradaObjects.StradaAuth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class StradaClient
{
	/**
	 * One Gson instance shared by all clients, used both to encode request maps and to decode
	 * responses.
	 */
	private static Gson gson = new Gson();
	/**
	 * Tried in order by sendGet and sendPost; shuffled in place by the constructor, so the list
	 * passed in must be modifiable.
	 */
	private List<String> serverUrls = null;
	/**
	 * Epoch milliseconds of the last POST round in which every server failed; 0 means no lockout,
	 * since 0 plus 15 minutes is long past.
	 */
	private long congestionStartTime = 0;
	private String apiKey = null;
	private StradaAuth authRequest = null;

	public StradaClient(List<String> serverUrls, String apiKey, StradaAuth auth)
	{
		this.serverUrls = serverUrls;
		this.apiKey = apiKey;
		this.authRequest = auth;
		shuffleServers();
	}

	/**
	 * Seeding from nanoTime gives each client its own order, so clients built at different times
	 * tend to start with different servers.
	 */
	private void shuffleServers() {
		Random entropy = new Random(System.nanoTime());
		Collections.shuffle(serverUrls, entropy); // load-balance the servers by randomly ordering them
	}

	// -- Methods corresponding to web services

	public LicenseResponse checkLicense(String username, String password) throws NetworkException, AuthFailureException, ResponseParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authRequest", authRequest);

		// Credentials are sent only when both are non-null; if either is missing, neither is
		// included and only the auth object goes.
		if(username != null && password != null) {
			params.put("username", username);
			params.put("password", password);
		}

		return sendRequest("CheckLicense?apiKey=" + apiKey, params, LicenseResponse.class, "POST");
	}

	public LicenseResponse convertToTrialLicense() throws NetworkException, AuthFailureException, ResponseParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authRequest", authRequest);

		return sendRequest("ConvertToTrialLicense?apiKey=" + apiKey, params, LicenseResponse.class, "POST");
	}

	public OperationResult createAccount(String username, String password, String mobile, boolean emailOptIn) throws NetworkException, AuthFailureException, ResponseParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authRequest", authRequest);
		params.put("username", username);
		params.put("password", password);
		params.put("phone", mobile);
		params.put("emailOptIn", emailOptIn);

		return sendRequest("CreateAccount?apiKey=" + apiKey, params, OperationResult.class, "POST");
	}

	public OperationResult verifyAccount(String username, String password, boolean isSalted) throws NetworkException, AuthFailureException, ResponseParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authRequest", authRequest);
		params.put("username", username);
		params.put("password", password);
		params.put("isSalted", isSalted);

		return sendRequest("VerifyAccount?apiKey=" + apiKey, params, OperationResult.class, "POST");
	}

	public OperationResult changePassword(String username, String oldpassword, String returnPassword) throws NetworkException, AuthFailureException, ResponseParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authRequest", authRequest);
		params.put("username", username);
		params.put("currentPassword", oldpassword);
		params.put("newPassword", returnPassword);

		return sendRequest("ChangePassword?apiKey=" + apiKey, params, OperationResult.class, "POST");
	}

	/**
	 * Server-side names differ from the Java parameters: googleHandledOnNEW is sent as orderType
	 * and productID as itemID.
	 */
	public OperationResult orderNotification(String googleOrderNumber, int googleHandledOnNEW, String productID, long purchaseTime) throws NetworkException, AuthFailureException, ResponseParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authRequest", authRequest);
		params.put("googleOrderNumber", googleOrderNumber);
		params.put("orderType", googleHandledOnNEW);
		params.put("itemID", productID);
		params.put("purchaseTime", purchaseTime);

		return sendRequest("OrderNotification?apiKey=" + apiKey, params, OperationResult.class, "POST");
	}

	public String getLicenseRenewUrl() throws NetworkException, AuthFailureException, ResponseParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authRequest", authRequest);

		return sendRequest("GetLicenseRenewUrl?apiKey=" + apiKey, params, String.class, "POST");
	}

	/**
	 * Asks the 2.0 LookupApps service about apps by their MD5 strings; onlyDetections is passed
	 * through to the server.
	 */
	public LookupResponse lookupApps( String[] md5s, boolean onlyDetections ) throws NetworkException, AuthFailureException, ResponseParseException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put( "authRequest", authRequest );
		params.put( "md5s", md5s );
		params.put( "onlyDetections", onlyDetections );

		return sendRequest( "2.0/LookupApps?apiKey=" + apiKey, params, LookupResponse.class, "POST" );
	}

	public LookupResponse scanApps( ScannableApp[] apps, boolean onlyDetections ) throws NetworkException, AuthFailureException, ResponseParseException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put( "authRequest", authRequest );
		params.put( "apps", apps );
		params.put( "onlyDetections", onlyDetections );

		return sendRequest( "2.0/ScanApps?apiKey=" + apiKey, params, LookupResponse.class, "POST" );
	}

	// -- Utility request/response methods

	public <T> T sendRequest(String listenerName, Map<String,Object> params, Class<T> responseClass, String method) throws NetworkException, AuthFailureException, ResponseParseException {
		// Every service method here passes "POST", so requests go through sendPost and its
		// congestion check.
		String returnValue = null;
		if(method == "GET")
			returnValue = sendGet(listenerName, params);
		else
			returnValue = sendPost(listenerName, params);

		T response = null;
		try {
			// A body that is not valid JSON for responseClass becomes ResponseParseException;
			// transport exceptions from sendGet or sendPost pass through unchanged.
			if (returnValue != null) {
				response = gson.fromJson(returnValue, responseClass);
			}
		} catch (JsonSyntaxException e) {
			throw new ResponseParseException(e);
		}
		return response;
	}

	private String sendGet(String listenerName, Map<String,Object> params) throws NetworkException, AuthFailureException {
		StringBuilder errors = new StringBuilder();
		// Builds the query string per server: appends ? or & depending on whether listenerName
		// already has a query, then key=value& for each param, so "CheckLicense?apiKey=k" with
		// {a:1} becomes "...CheckLicense?apiKey=k&a=1&".
		for (String serverAddress : serverUrls) {
			try {
				String fullAddress = serverAddress + listenerName;
				if (!listenerName.contains("?")) {
					fullAddress += "?";
				} else {
					fullAddress += "&";
				}

				if (params != null) {
					for (Map.Entry<String,Object> param : params.entrySet()) {
						try {
							// Values are URL-encoded from toString(), not serialized as JSON.
							fullAddress += param.getKey() + "=" + URLEncoder.encode(param.getValue().toString(), "UTF-8") + "&";
						} catch (UnsupportedEncodingException e) {
							Logging.e("Exception trying to execute GET command: " + e.getLocalizedMessage());
						}
					}
				}
				HttpUriRequest http = new HttpGet(fullAddress);
				return execute(http);
			} catch (StradaClient.NetworkException e) {
				String errMsg = e.getLocalizedMessage();
				logMessage("GET failed: " + errMsg);
				errors.append(errMsg).append("; ");
			}
		}
		throw new StradaClient.NetworkException(errors.length() > 0 ? errors.toString() : "Retries failed for unknown reason");
	}

	private String sendPost(String listenerName, Map<String,Object> params) throws ResponseParseException, NetworkException, AuthFailureException {
		// Fails fast while a lockout from an earlier all-server failure is still running, before
		// any request is built.
		checkCongestion();
		StringBuilder errors = new StringBuilder();
		for (String serverAddress : serverUrls) {
			try {
				HttpPost httppost = new HttpPost(serverAddress + listenerName);
				httppost.setHeader("Content-Type", "application/json");
				try {
					String data = gson.toJson(params);
					httppost.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
					logMessage("POSTing data...");
					logPostData(data);
				} catch (UnsupportedEncodingException e) {
					// Encoding failures are reported as ResponseParseException, which, unlike
					// NetworkException, is not caught by the loop.
					throw new StradaClient.ResponseParseException(e);
				}
				return execute(httppost);
			} catch (StradaClient.NetworkException e) {
				String errMsg = e.getLocalizedMessage();
				logMessage("POST failed: " + errMsg);
				errors.append(errMsg).append("; ");
			}
		}

		// Starts the 15-minute lockout only when at least one server recorded an error; with an
		// empty server list nothing was tried and no lockout is set.
		if (errors.length() > 0) { // All of the retries failed
			congestionStartTime = new Date().getTime();
			throw new NetworkException(errors.toString());
		} else {
			throw new NetworkException("Retries failed for unknown reason");
		}
	}

	private void checkCongestion() throws NetworkException {
		final long now = new Date().getTime();
		final long congestionTimeout = 15 * 60 * 1000; // 15 minutes
		// Example: if the last total failure was at T and now is T plus 5 minutes, waitRemaining
		// is 900000 minus 300000, i.e. 600000 ms, and the call throws.
		final long waitRemaining = congestionStartTime + congestionTimeout - now;
		if (waitRemaining > 0) {
			throw new NetworkException("Network congestion; wait " + waitRemaining + " milliseconds");
		}
	}

	/**
	 * Zeroing the start time ends any lockout immediately; CloudComm calls this in getClient
	 * before each service call and when no network is connected.
	 */
	protected void resetCongestion() {
		congestionStartTime = 0;
	}

	private String execute(HttpUriRequest http) throws NetworkException, AuthFailureException {
		String returnValue = null;

		// A new HttpClient and connection manager per request, with 30 s to connect and a 300 s
		// socket read timeout.
		HttpClient httpclient = createHttpClient();
		HttpParams httpparams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
		HttpConnectionParams.setSoTimeout(httpparams, 300000);

		logHttpRequest(http);

		HttpResponse response = null;
		try {
			response = httpclient.execute(http);
		} catch(Exception e) {
			// Any failure while sending, such as a timeout or unreachable host, becomes
			// NetworkException so the caller tries the next server.
			throw new StradaClient.NetworkException(e);
		}
		logHttpResponse(response);
		if(response == null) {
			throw new StradaClient.NetworkException("Strada response invalid: response" + " is null");
		}
		StatusLine status = response.getStatusLine();
		if(status == null) {
			throw new StradaClient.NetworkException("Strada response invalid: status" + " is null");
		}

		int statusCode = status.getStatusCode();
		// Codes up to and including 300 are accepted as success; 403 and 404 are treated as auth
		// failures, any other code above 300, e.g. 500, as a network error that moves on to the
		// next server.
		if(statusCode > 300) {
			if(statusCode == 404 || statusCode == 403) {
				throw new AuthFailureException("Strada auth failure: status code: " + statusCode);
			} else {
				throw new StradaClient.NetworkException("Strada response invalid: unexpected status code: " + statusCode);
			}
		}

		try {
			// Reading the body may throw; every failure here, including a null body, is rewrapped
			// with the same unexpected-result message.
			returnValue = EntityUtils.toString(response.getEntity());

			if (returnValue == null) {
				throw new StradaClient.NetworkException("Strada response invalid: returnValue" + " is null");
			}
		} catch(Exception e) {
			throw new StradaClient.NetworkException("Strada response invalid: unexpected result ", e);
		}

		logBody(returnValue);

		return returnValue;
	}

	/**
	 * Registers http on port 80 and https on 443 with the default SSL socket factory behind a
	 * thread-safe connection manager; if that setup throws, a plain DefaultHttpClient with the
	 * same timeouts is returned instead.
	 */
	private static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = null;

		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
		HttpConnectionParams.setSoTimeout(httpparams, 300000);

		try {
			// Default trust store and hostname verification
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpparams, registry);
			client = new DefaultHttpClient(ccm, httpparams);
		} catch(Exception e) {
			client = new DefaultHttpClient(httpparams);
		}

		return client;
	}

	// -- Logging methods (intentionally empty hooks)

	private static void logMessage(String message) {
	}

	private static void logBody(String body) {
	}

	private static void logHttpResponse(HttpResponse response) {
	}

	private static void logHttpRequest(HttpUriRequest request) {
	}

	private static void logPostData(String data) {
	}

	// Exceptions
	static class ResponseParseException extends Exception
	{
		/**
		 * Wraps a JSON syntax error from Gson or a UTF-8 encoding failure while building a POST
		 * body.
		 */
		public ResponseParseException(Throwable cause)
		{
			super(cause);
		}
	}

	/**
	 * Transport-level failure; within sendGet and sendPost it is the only exception that lets the
	 * next server be tried.
	 */
	static class NetworkException extends Exception
	{
		public NetworkException(String msg)
		{
			super(msg);
		}
		public NetworkException(Throwable cause)
		{
			super(cause);
		}
        public NetworkException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
	}

	/**
	 * Raised by execute for HTTP 403 or 404; CloudComm turns it into a login failure for account
	 * calls and a license-check failure for license calls.
	 */
	static class AuthFailureException extends Exception
	{
		public AuthFailureException(String response)
		{
			super(response);
		}
	}
}
