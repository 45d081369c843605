/*
 * Posts a GetELMLicenseRequest on the bus after provisioning and starting the main screen, as the
 * user task does, then checks what reached the server and how the app handles a refusal. The test
 * expects a LicenseActivatedEvent that failed with error code 201. The key_license_active flag
 * must stay false, and a UserFeedbackEvent must have been posted.
 */
package no.talrimex.mobilkontroll.samsung.task;

import no.evromex.fmdm.models.request.GetELMLicenseRequest;
import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.events.LicenseActivatedEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The device SDK's licence is asked for from the server and handed to the SDK's licence service. */
public class ElmLicenceTest extends TaskTestBase {

    @Test
    public void refusedLicenceLeavesTheSdkInactive() throws Exception {
        provision();
        Robolectric.buildActivity(ActivityMainActionbar.class).setup();
        settle();
        // The user task "accept the device SDK's EULA" posts this request.
        GetELMLicenseRequest request = new GetELMLicenseRequest();
        // Asking for a dialog on the response is why a UserFeedbackEvent is expected at the end.
        request.setShowDialogOnResponse(true);
        bus.post(request);
        settle();

        DmServerStub.Req sent = server.requests("GetELMLicense").get(0);
        // The request names the PROD build and carries the device key the server holds for this
        // device.
        assertEquals("PROD", sent.value("Build"));
        assertEquals(server.getDeviceKey(), sent.value("DeviceKey"));
        LicenseActivatedEvent result = last(LicenseActivatedEvent.class);
        assertFalse(result.isSuccess());
        assertEquals(201, result.getErrorCode());
        assertFalse(config.getBooleanValue("key_license_active"));
        assertNotNull(last(UserFeedbackEvent.class));
    }
}
