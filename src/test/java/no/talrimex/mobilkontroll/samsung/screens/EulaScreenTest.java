/*
 * Drives the location EULA screen against the local server. Checking the first row's acceptance
 * switch and the accepted box must send an EulaReport that the server records. The same row's
 * read-more area must then start the web screen, which loads the URL the EULA screen was opened
 * with. provision() runs before the screen is built, and settle() comes between the clicks and the
 * checks on the server.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import no.talrimex.mobilkontroll.samsung.ActivityEula;
import no.talrimex.mobilkontroll.samsung.ActivityWebview;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The location EULA and the web page with its text. */
public class EulaScreenTest extends EngineScreenTestBase {

    @Test
    public void acceptedEulaReachesTheServerAndReadMoreOpensThePage() throws Exception {
        provision();
        String url = DmServerStub.BASE_URL + "/eula";
        // The EULA screen gets its URL and a status of 0 through intent extras; the same URL is
        // checked again at the end of the test.
        ActivityEula eula = Robolectric.buildActivity(ActivityEula.class, new Intent()
                .putExtra("key_show_location_eula_url", url).putExtra("key_eula_status", 0)).setup().get();
        ListView list = (ListView) eula.findViewById(R.id.lv_eulas);
        // Row 0 is built straight from the adapter rather than taken from the list's laid-out
        // children; both the switch and the read-more area are looked up on this one view.
        View row = list.getAdapter().getView(0, null, list);
        ((CompoundButton) row.findViewById(R.id.sc_userAcceptance)).setChecked(true);
        ((CompoundButton) eula.findViewById(R.id.cb_accepted)).setChecked(true);
        settle();
        // Both asserts read the first EulaReport request: the status travels as the string "1" and
        // the server keeps it as the Integer 1.
        assertEquals("1", server.requests("EulaReport").get(0).value("LocationEULAStatus"));
        assertEquals(Integer.valueOf(1), server.locationEulaStatus);

        row.findViewById(R.id.rl_readMore).performClick();
        // Robolectric records started intents instead of launching them, so the popped intent is
        // built into a real ActivityWebview by hand.
        Intent page = shadowOf(eula).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), page.getComponent().getClassName());
        ActivityWebview web = Robolectric.buildActivity(ActivityWebview.class, page).setup().get();
        // The WebView must load exactly the URL given in key_show_location_eula_url, so it has to
        // pass through the read-more intent unchanged.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }
}
