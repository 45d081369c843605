/*
 * Covers the self-service requests the screens post on the bus, one round trip each. Setup
 * provisions the app, stores a security key, and puts one other enrolled device and one
 * application on the server. ask() is the common path: it clears the captured events, counts the
 * server's requests for the action, posts and settles. It then requires exactly one more request
 * and an event of the expected class. The tests cover the normal answers, registering the code
 * when no key is stored, refusals with their status, and network failure.
 */
package no.talrimex.mobilkontroll.samsung.task;

import android.location.Location;

import no.evromex.fmdm.models.request.EulaReport;
import no.evromex.fmdm.models.request.GetApplicationsRequest;
import no.evromex.fmdm.models.request.GetStatusRequest;
import no.evromex.fmdm.models.request.InstallAppRequest;
import no.evromex.fmdm.models.request.LocationReport;
import no.evromex.fmdm.models.request.LocationRequest;
import no.evromex.fmdm.models.request.LocationUpdateRequest;
import no.evromex.fmdm.models.request.LongPINRequest;
import no.evromex.fmdm.models.request.PerformActionRequest;
import no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest;
import no.evromex.fmdm.models.request.RegisterSecureEmailRequest;
import no.evromex.fmdm.models.request.ResetSecurityCodeRequest;
import no.evromex.fmdm.models.request.SendLongPinRequest;
import no.evromex.fmdm.models.response.EulaReportResponse;
import no.evromex.fmdm.models.response.GetApplicationsResponse;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.evromex.fmdm.models.response.InstallAppResponse;
import no.evromex.fmdm.models.response.LocationResponse;
import no.evromex.fmdm.models.response.LocationUpdateResponse;
import no.evromex.fmdm.models.response.LongPINResponse;
import no.evromex.fmdm.models.response.PerformActionResponse;
import no.evromex.fmdm.models.response.SendLongPinResponse;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.GetApplicationsFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.GetStatusRequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.InstallAppFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.LocationEulaUpdatedEvent;
import no.talrimex.mobilkontroll.samsung.events.LocationFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.LongPinRequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.PerformActionFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.RequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.SendLongPinFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The self-service requests the screens post, answered by the server stand-in. */
public class SelfServiceTest extends TaskTestBase {

    @Before
    public void registered() {
        provision();
        // With a key stored, GetStatus goes straight through;
        // statusWithoutSecurityKeyRegistersTheGlobalCodeFirst removes it to take the other path.
        config.setValue("key_sk", "00112233445566778899AABBCCDDEEFF");
        // The own device plus this row are the two devices the status answer must list.
        DmServerStub.row(server.devices, "TargetDeviceId", "OTHER", "IsDeviceEnrolled", "1", "Alias", "Other phone");
        // SoftwareId 7 is what the install request asks for, while 8, used in the refusal test, is
        // absent.
        DmServerStub.row(server.applications, "SoftwareId", "7", "AppName", "Time sheets");
    }

    /** Posts the request as a screen does; checks the server got its Action and returns the answer on the bus. */
    private <T> T ask(Object request, String action, Class<T> answer) throws Exception {
        // Clearing first means last() can find only what this request produced.
        events.clear();
        int before = server.requests(action).size();
        bus.post(request);
        settle();
        // Comparing the counts before and after requires exactly one request for this action; the
        // action name labels a failing assert.
        assertEquals(action, before + 1, server.requests(action).size());
        T found = last(answer);
        assertNotNull(action + " answered with " + events, found);
        return found;
    }

    @Test
    public void requestsReachTheServerAndAnswerOnTheBus() throws Exception {
        // The server's code becomes 1234 under the stored key, the code the later requests send.
        server.securityCode("1234", config.getStringValue("key_sk"));
        GetStatusResponse status = ask(new GetStatusRequest(), "GetStatus", GetStatusResponse.class);
        assertEquals(2, status.getDevices().size());
        // A successful status also writes the device status cache.
        assertNotNull(new FileCache(context).GetDeviceStatusCache());

        PerformActionRequest locate = new PerformActionRequest();
        locate.setPerformAction(PerformActionRequest.PerformActionEnum.Locate);
        locate.setTargetDeviceId("OTHER");
        locate.setGlobalSecurityCode("1234");
        // The Locate session id ties together the update, the report and the location query that
        // follow.
        String session = ask(locate, "PerformAction", PerformActionResponse.class).getInnerResponse().getSessionId();
        assertEquals(0, (int) ask(new LocationUpdateRequest(session, "OTHER", null), "/updateLocation_v1.ashx",
                LocationUpdateResponse.class).getStatus());
        Location fix = new Location("gps");
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        // The report is posted without ask(), because what it checks is the latitude the server
        // recorded, sent as the text 59.91.
        bus.post(new LocationReport(session, fix));
        settle();
        assertEquals("59.91", server.requests("LocationReport").get(0).value("Latitude"));
        LocationResponse located = ask(new LocationRequest(session), "/getLocation_v1.ashx", LocationResponse.class);
        assertEquals(0, (int) located.getStatus());
        assertEquals(1, located.getLocations().size());

        // The long PIN from RequestLongPIN goes back unchanged in SendLongpin, addressed to the
        // SMS receiver.
        String longPin = ask(new LongPINRequest(), "RequestLongPIN", LongPINResponse.class).getInnerResponse().getLongPin();
        assertEquals(server.longPin, longPin);
        SendLongPinRequest send = new SendLongPinRequest();
        send.setLongPin(longPin);
        send.setReceiver("SMS");
        ask(send, "SendLongpin", SendLongPinResponse.class);

        EulaReport eula = new EulaReport();
        eula.setLocationEULAStatus(1);
        ask(eula, "EulaReport", EulaReportResponse.class);
        // EULA status 1 must come back on the bus as accepted and be stored as 1 on the server.
        assertTrue(last(LocationEulaUpdatedEvent.class).isAccepted());
        assertEquals(1, (int) server.locationEulaStatus);

        RegisterSecureEmailRequest email = new RegisterSecureEmailRequest("user@example.com");
        email.setGlobalSecurityCode("1234");
        // Registering the e-mail needs the current code 1234; once it is registered, ResetMail has
        // an address and answers with the reset success text.
        ask(email, "RegisterSecureEmail", UserFeedbackEvent.class);
        assertEquals("user@example.com", server.getSecureEmail());
        assertEquals(context.getString(R.string.reset_pin_success),
                ask(new ResetSecurityCodeRequest(), "ResetMail", UserFeedbackEvent.class).getMessage());
        RegisterGlobalSecurityCodeRequest code = new RegisterGlobalSecurityCodeRequest();
        code.setOldGlobalSecurityCode("1234");
        code.setGlobalSecurityCode("5678");
        // Changing the code from settings answers with the change success message, and the server
        // then holds 5678.
        code.setFromSettings(true);
        assertEquals(context.getString(R.string.change_security_code_success),
                ask(code, "RegisterGlobalSecuritycode", UserFeedbackEvent.class).getMessage());
        assertEquals("5678", server.getGlobalSecurityCode());

        // Both are checked only for their answer type; SoftwareId 7 exists on the server.
        ask(new GetApplicationsRequest(), "GetApplications", GetApplicationsResponse.class);
        InstallAppRequest install = new InstallAppRequest();
        install.setSoftwareId(7);
        ask(install, "InstallApp", InstallAppResponse.class);
    }

    @Test
    public void statusWithoutSecurityKeyRegistersTheGlobalCodeFirst() throws Exception {
        config.removeValue("key_sk");
        config.setValue("key_pin", "2468");
        // One status post with key_pin but no key_sk must lead to one registration and a second
        // GetStatus; the two settles let both rounds finish.
        bus.post(new GetStatusRequest());
        settle();
        settle();
        // The code typed at enrolment is registered under a new security key, then the status is fetched again.
        assertEquals(1, server.requests("RegisterGlobalSecuritycode").size());
        assertEquals(2, server.requests("GetStatus").size());
        // The stored key becomes the one the server now holds, and the typed PIN is removed.
        assertEquals(server.getSecurityKey(), config.getStringValue("key_sk"));
        assertFalse(config.hasKey("key_pin"));
        assertNotNull(last(GetStatusResponse.class));
    }

    @Test
    public void serverRefusalsArePostedAsFailedEventsWithTheirStatus() throws Exception {
        // A limit of 2 is already met by the own device and OTHER, so RequestLongPIN fails with
        // status 3.
        server.maxAllowedDevices = 2;
        assertEquals(3, ask(new LongPINRequest(), "RequestLongPIN", LongPinRequestFailedEvent.class).getStatus());
        SendLongPinRequest send = new SendLongPinRequest();
        send.setLongPin("000");
        // The PIN 000 was never issued in this test, and sending it fails with status 2.
        assertEquals(2, ask(send, "SendLongpin", SendLongPinFailedEvent.class).getStatus());
        PerformActionRequest wipe = new PerformActionRequest();
        wipe.setPerformAction(PerformActionRequest.PerformActionEnum.Wipe);
        wipe.setTargetDeviceId("GONE");
        // The unknown target GONE makes the wipe fail with status 1.
        assertEquals(1, ask(wipe, "PerformAction", PerformActionFailedEvent.class).getStatus());
        InstallAppRequest install = new InstallAppRequest();
        install.setSoftwareId(8);
        assertEquals(1, ask(install, "InstallApp", InstallAppFailedEvent.class).getStatus());
        // No secure e-mail is registered in this test, so ResetMail answers with this refusal
        // text.
        assertEquals("No secure e-mail address is registered",
                ask(new ResetSecurityCodeRequest(), "ResetMail", UserFeedbackEvent.class).getMessage());
        // An unknown device key makes both GetStatus and GetApplications fail with status 1.
        config.setValue("key_devicekey", "UNKNOWN");
        assertEquals(1, ask(new GetStatusRequest(), "GetStatus", GetStatusRequestFailedEvent.class).getStatus());
        assertEquals(1, ask(new GetApplicationsRequest(), "GetApplications", GetApplicationsFailedEvent.class).getStatus());
    }

    @Test
    public void networkFailureIsStatus200700() throws Exception {
        server.stop();
        // With the server stopped, each of these four requests must end in a RequestFailedEvent
        // with status 200700; the class name labels a failing assert.
        Object[] requests = {new GetStatusRequest(), new LongPINRequest(), new SendLongPinRequest(), new GetApplicationsRequest()};
        for (Object request : requests) {
            events.clear();
            bus.post(request);
            settle();
            assertEquals(request.getClass().getSimpleName(), 200700, last(RequestFailedEvent.class).getStatus());
        }
        // The location request has its own failed event type, so it is checked apart from the
        // loop.
        bus.post(new LocationRequest("S"));
        settle();
        assertNotNull(last(LocationFailedEvent.class));
        server.start();
    }
}
