/*
 * Builds Retrofit clients for the app's two remote APIs. getWebService reads the flavor's host
 * name and logging flag, then makes an XML-speaking WebService. Its OkHttp client comes from
 * getSSLEnabledClient and its requests pass through MyRequestInterceptor. getMONAWebService makes
 * a plainer MONAWebService against a URL the caller gives, with no custom client, interceptor or
 * converter. Both factories overwrite the static logging flag, so the last call decides its value,
 * and each call builds a new adapter and executor rather than reusing one.
 */
package no.talrimex.mobilkontroll.samsung.network;

import com.mobprofs.retrofit.converters.SimpleXmlConverter;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import no.evromex.fmdm.models.request.DownloadFileRequest;
import no.evromex.fmdm.models.request.EnrollRequest;
import no.evromex.fmdm.models.request.EulaReport;
import no.evromex.fmdm.models.request.FinalizeEnrollRequest;
import no.evromex.fmdm.models.request.GetApplicationsRequest;
import no.evromex.fmdm.models.request.GetELMLicenseRequest;
import no.evromex.fmdm.models.request.GetStatusRequest;
import no.evromex.fmdm.models.request.GetTaskRequest;
import no.evromex.fmdm.models.request.InstallAppRequest;
import no.evromex.fmdm.models.request.LocationReport;
import no.evromex.fmdm.models.request.LocationRequest;
import no.evromex.fmdm.models.request.LocationUpdateRequest;
import no.evromex.fmdm.models.request.LongPINRequest;
import no.evromex.fmdm.models.request.MonaAuthenticationRequest;
import no.evromex.fmdm.models.request.PerformActionRequest;
import no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest;
import no.evromex.fmdm.models.request.RegisterSecureEmailRequest;
import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.request.ResetSecurityCodeRequest;
import no.evromex.fmdm.models.request.SendLongPinRequest;
import no.evromex.fmdm.models.request.ValidateOTPRequest;
import no.evromex.fmdm.models.request.WebRootApkChangeReport;
import no.evromex.fmdm.models.request.WebrootReportRequest;
import no.evromex.fmdm.models.response.EnrollResponse;
import no.evromex.fmdm.models.response.EulaReportResponse;
import no.evromex.fmdm.models.response.FinalizeEnrollResponse;
import no.evromex.fmdm.models.response.GetApplicationsResponse;
import no.evromex.fmdm.models.response.GetELMLicenseResponse;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.InstallAppResponse;
import no.evromex.fmdm.models.response.LocationResponse;
import no.evromex.fmdm.models.response.LocationUpdateResponse;
import no.evromex.fmdm.models.response.LongPINResponse;
import no.evromex.fmdm.models.response.MonaAuthenticationsResponse;
import no.evromex.fmdm.models.response.MonaResponse;
import no.evromex.fmdm.models.response.PerformActionResponse;
import no.evromex.fmdm.models.response.RegisterGlobalSecurityCodeResponse;
import no.evromex.fmdm.models.response.RegisterSecureEmailResponse;
import no.evromex.fmdm.models.response.ResetSecurityCodeResponse;
import no.evromex.fmdm.models.response.SendLongPinResponse;
import no.evromex.fmdm.models.response.ValidateOTPResponse;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public class ApiManager {

    /**
     * Both factories rewrite this from flavor resources before each adapter is built; the false
     * start value stands only until the first factory call.
     */
    private static boolean LOCAL_LOGV = false;
    /**
     * Set only by getWebService, from the flavor's https_hostname string; getMONAWebService
     * ignores it and uses its own url argument.
     */
    private static String API_URL;
    /**
     * Connect timeouts in seconds, picked by getSSLEnabledClient: 3 when a short timeout is asked
     * for, otherwise 15.
     */
    private static final int SHORT_TIMEOUT = 3;
    private static final int STANDARD_TIMEOUT = 15;

    /**
     * Returns a fresh WebService proxy on each call. shortTimeOut changes only the connect
     * timeout: true gives 3 seconds and false gives 15.
     */
    public static WebService getWebService(boolean shortTimeOut) {
        API_URL = FlavorHelper.getString(R.string.https_hostname);
        LOCAL_LOGV = FlavorHelper.getBoolean(R.bool.local_logv);
        // SimpleXmlConverter turns request and response bodies to and from XML. Logging is FULL
        // only when the flavor's local_logv flag is true, under the tag FMDM. Each call makes a
        // new single-thread executor, so requests made through one returned proxy run one at a
        // time.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setClient(getSSLEnabledClient(shortTimeOut))
                .setRequestInterceptor(new MyRequestInterceptor())
                .setConverter(new SimpleXmlConverter())
                .setLogLevel(LOCAL_LOGV ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("FMDM"))
                .setExecutors(Executors.newSingleThreadExecutor(), null)
                .build();
        return restAdapter.create(WebService.class);
    }

    /**
     * Every method is asynchronous: it returns void and hands its result or error to the Callback.
     * Several methods share one endpoint and differ only in their XML body type, so the body type
     * is what tells them apart. For example, enroll_v3.aspx serves four calls and
     * SelfServiceAPI_v3.ashx serves five.
     */
    public interface WebService {

        /**
         * Methods whose callback takes the raw Response skip body conversion, leaving the caller
         * to read the reply itself.
         */
        @POST("/Report.aspx")
        void report(@Body ReportRequest apkChangeReport, Callback<Response> callback);

        @POST("/appreport_v1.ashx")
        void reportApkChange(@Body WebRootApkChangeReport apkChangeReport, Callback<Response> callback);

        @POST("/API/v2/ReportWebRoot.ashx")
        void webrootReport(@Body WebrootReportRequest webrootReportRequest, Callback<Response> callback);

        @POST("/android/enroll_v3.aspx")
        void enroll(@Body EnrollRequest enrollRequest, Callback<EnrollResponse> callback);

        @POST("/android/enroll_v3.aspx")
        void initializeMonaAuthentication(@Body MonaAuthenticationRequest authenticationRequest, Callback<MonaAuthenticationsResponse> callback);

        @POST("/android/enroll_v3.aspx")
        void finalizeEnroll(@Body FinalizeEnrollRequest finalizeEnrollRequest, Callback<FinalizeEnrollResponse> listener);

        @POST("/android/enroll_v3.aspx")
        void validateOTP(@Body ValidateOTPRequest validateOTPRequest, Callback<ValidateOTPResponse> callback);

        @POST("/Report.aspx")
        void getTask(@Body GetTaskRequest taskRequest, Callback<GetTaskResponse> getTaskResponseCallback);

        @POST("/Report.aspx")
        void getELMLicense(@Body GetELMLicenseRequest elmLicenseRequest, Callback<GetELMLicenseResponse> getELMLicenseCallback);

        @POST("/enterpriseAppStore_v1.ashx")
        void getApplications(@Body GetApplicationsRequest applicationsRequest, Callback<GetApplicationsResponse> getApplicationsCallback);

        @POST("/enterpriseAppStore_v1.ashx")
        void installApplication(@Body InstallAppRequest installAppRequest, Callback<InstallAppResponse> installAppResponseCallback);

        @POST("/SelfServiceAPI_v3.ashx")
        void reguestDeviceStatus(@Body GetStatusRequest statusRequest, Callback<GetStatusResponse> callback);

        @POST("/SelfServiceAPI_v3.ashx")
        void requestPerformAction(@Body PerformActionRequest performActionRequest, Callback<PerformActionResponse> callback);

        /**
         * The downloadpage value is put into the path on each call, so this one method can post to
         * any page on the configured host.
         */
        @POST("/{downloadpage}")
        void downloadfile(@Body DownloadFileRequest downloadFileRequest, @Path("downloadpage") String downloadpage, Callback<Response> callback);

        /**
         * The reply is parsed as PerformActionResponse, the same type that requestPerformAction
         * uses.
         */
        @POST("/locationreport_V1.ashx")
        void locationReport(@Body LocationReport locationReport, Callback<PerformActionResponse> callback);

        @POST("/getLocation_v1.ashx")
        void getLocation(@Body LocationRequest locationRequest, Callback<LocationResponse> callback);

        @POST("/updateLocation_v1.ashx")
        void updateLocation(@Body LocationUpdateRequest locationUpdateRequest, Callback<LocationUpdateResponse> callback);

        @POST("/SelfServiceAPI_v3.ashx")
        void requestLongPin(@Body LongPINRequest longPINRequest, Callback<LongPINResponse> callback);

        @POST("/SelfServiceAPI_v2.ashx")
        void registerSecureEmail(@Body RegisterSecureEmailRequest request, Callback<RegisterSecureEmailResponse> callback);

        @POST("/SelfServiceAPI_v2.ashx")
        void registerGlobalSecurityCode(@Body RegisterGlobalSecurityCodeRequest request, Callback<RegisterGlobalSecurityCodeResponse> callback);

        @POST("/SelfServiceAPI_v2.ashx")
        void resetSecurityCode(@Body ResetSecurityCodeRequest request, Callback<ResetSecurityCodeResponse> callback);

        @POST("/SelfServiceAPI_v3.ashx")
        void sendLongPin(@Body SendLongPinRequest request, Callback<SendLongPinResponse> callback);

        @POST("/SelfServiceAPI_v3.ashx")
        void reportEula(@Body EulaReport report, Callback<EulaReportResponse> callback);
    }

    /**
     * Builds a MONAWebService against the given url. Unlike getWebService it sets no client,
     * interceptor or converter, so Retrofit's defaults apply. There is no custom socket factory,
     * no timeout from this class, and none of the User-Agent or text/xml headers.
     */
    public static MONAWebService getMONAWebService(String url) {
        LOCAL_LOGV = FlavorHelper.getBoolean(R.bool.local_logv);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setLogLevel(LOCAL_LOGV ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("FMDM"))
                .setExecutors(Executors.newSingleThreadExecutor(), null)
                .build();
        return restAdapter.create(MONAWebService.class);
    }

    public interface MONAWebService {

        /**
         * EncodedPath puts segment into the URL as given, without URL-encoding, so the caller
         * passes an already encoded value, which may hold several path parts.
         */
        @GET("/{segment}")
        void requestMONACode(@EncodedPath("segment") String segment, Callback<MonaResponse> callback);

    }

    /**
     * Wraps a new OkHttpClient for Retrofit; only the connect timeout and the socket factory are
     * set here.
     */
    private static Client getSSLEnabledClient(boolean shortTimeOut) {
        OkHttpClient client = new OkHttpClient();
        if (shortTimeOut) {
            client.setConnectTimeout(SHORT_TIMEOUT, TimeUnit.SECONDS);
        } else {
            client.setConnectTimeout(STANDARD_TIMEOUT, TimeUnit.SECONDS);
        }
        // If MySSLSocketFactory yields null, the client keeps OkHttp's default SSL socket factory
        // instead of failing.
        MySSLSocketFactory mssf = new MySSLSocketFactory();
        SSLSocketFactory factory = mssf.getFactory();
        if(factory != null) {
            client.setSslSocketFactory(factory);
        }
        return new OkClient(client);
    }

}
