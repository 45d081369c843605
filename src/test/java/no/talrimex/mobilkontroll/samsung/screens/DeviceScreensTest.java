/*
 * Screen tests for another device's details page, opened through an inherited helper. The first
 * test checks the alias and the action grid, then taps the last-seen risk row and checks that risk
 * details shows a description built from SEEN with the same date pattern. The second test picks
 * the lock action with a defined code and confirms three times. A too-short code is refused with a
 * toast and nothing is sent. A wrong security code is sent, answered with an error dialog, and
 * leaves the screen open. A correct code sends a Lock action and finishes the screen.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.text.format.DateFormat;
import android.widget.AbsListView;
import android.widget.RadioButton;

import no.talrimex.mobilkontroll.samsung.ActivityDeviceInfo;
import no.talrimex.mobilkontroll.samsung.ActivityPerformAction;
import no.talrimex.mobilkontroll.samsung.ActivityRiskDetails;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceScreensTest extends ScreenTestBase {

    @Test
    public void deviceDetailsShowTheDeviceAndOpenRiskDetails() throws Exception {
        ActivityDeviceInfo info = openOtherDevice();
        // Expected strings end in | because that is how the text helper returns them.
        assertEquals("Work tablet|", text(info.findViewById(R.id.tv_alias)));
        String actions = text(info.findViewById(R.id.grid_actions));
        assertTrue(actions, actions.contains("Wipe") && actions.contains("Lock") && actions.contains("Locate"));

        clickRow((AbsListView) info.findViewById(R.id.lv_risks), "Last seen");
        ActivityRiskDetails details = next(info, ActivityRiskDetails.class);
        assertEquals("Inactive device|", text(details.findViewById(R.id.tv_header)));
        // The date is formatted at test time with the same pattern, so the expectation follows the
        // runner's locale and time zone.
        assertEquals("No contact since " + DateFormat.format("E dd. MMM yyyy, kk:mm", SEEN) + ".|",
                text(details.findViewById(R.id.tv_description)));
    }

    @Test
    public void lockWithADefinedCodeReachesTheServerAndAShortCodeIsRefused() throws Exception {
        ActivityDeviceInfo info = openOtherDevice();
        clickRow((AbsListView) info.findViewById(R.id.grid_actions), "Lock");
        ActivityPerformAction action = next(info, ActivityPerformAction.class);
        ((RadioButton) action.findViewById(R.id.rb_defined)).setChecked(true);

        // 12 is too short, so the refusal toast appears and no PerformAction request is sent.
        confirm(action, "12", "2468");
        assertEquals(getString(R.string.lock_code_not_correct) + "|", toast());
        assertEquals(0, server.requests("PerformAction").size());

        // 1357 is a wrong security code, so the request goes out and the error dialog must keep
        // the screen open.
        confirm(action, "4321", "1357");
        assertEquals("Wrong security code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(action.isFinishing());

        confirm(action, "4321", "2468");
        // Index 1, because the refused attempt with 1357 was the first PerformAction request.
        DmServerStub.Req sent = server.requests("PerformAction").get(1);
        assertEquals("Lock", sent.value("PerformAction"));
        assertEquals(OTHER_ID, sent.value("TargetDevice"));
        assertEquals("2", sent.value("LockMode"));
        assertEquals("4321", sent.value("DefinedCode"));
        // The security code must be sent non-empty, but never as the plain 2468 that was typed.
        assertTrue(sent.value("GlobalSecurityCode").length() > 0 && !sent.value("GlobalSecurityCode").contains("2468"));
        assertTrue(action.isFinishing());
    }

    private String getString(int res) {
        return context.getString(res);
    }
}
