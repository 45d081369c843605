/*
 * Tests the preferences screen of this product and its change-security-code dialog. changeCode()
 * opens the dialog by clicking the key_change_pin row, fills the old, new and confirmed codes,
 * presses OK and settles. dialogMessage() reads the AlertDialog shown afterwards. A mismatched
 * confirmation must stop with a toast before any request is sent. A matching one must register the
 * new code, while a wrong old code or an unreachable server must leave the server's code as it
 * was.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import no.talrimex.mobilkontroll.samsung.ActivityPreferences;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preferences: the rows the product keeps, and changing the security code. */
public class PreferencesScreenTest extends EngineScreenTestBase {

    /** Opens the change-code dialog from its row, types the codes and presses OK. */
    private static void changeCode(ActivityPreferences prefs, String old, String code, String confirm) throws Exception {
        PreferenceScreen screen = prefs.getPreferenceScreen();
        ListView list = prefs.getListView();
        // The row is found by comparing each root adapter item with the preference object, so its
        // position need not be known in advance.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            // onItemClick gets a null view, with the position passed as both position and id.
            if (screen.getRootAdapter().getItem(i) == screen.findPreference("key_change_pin")) screen.onItemClick(list, null, i, i);
        }
        // The latest dialog is the one the row click opened, which holds only if the click did
        // open it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_oldSecurityCode)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_newSecurityCode)).setText(code);
        ((EditText) dialog.findViewById(R.id.et_newSecurityCodeConfirmed)).setText(confirm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after OK lets the answer arrive before the caller checks the toast, the server
        // or the dialog.
        settle();
    }

    @Test
    public void securityCodeChangeIsRefusedOnMismatchAndSentWhenConfirmed() throws Exception {
        provision();
        ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
        assertNull(prefs.findPreference("key_email")); // only the other product keeps e-mail and reset
        // The plain PIN row is absent as well.
        assertNull(prefs.findPreference("key_pin"));

        // Confirmation 2223 differs from 2222, so only a toast appears and no registration is
        // sent.
        changeCode(prefs, "1111", "2222", "2223");
        assertEquals(prefs.getString(R.string.pin_not_matching), lastToast());
        assertTrue(server.requests("RegisterGlobalSecuritycode").isEmpty());

        changeCode(prefs, "1111", "2222", "2222");
        // Only the presence of GlobalSecurityCode in the request is checked; the server's stored
        // code must then read 2222.
        assertNotNull(server.requests("RegisterGlobalSecuritycode").get(0).value("GlobalSecurityCode"));
        assertEquals("2222", server.getGlobalSecurityCode());
        assertEquals(prefs.getString(R.string.change_security_code_success), dialogMessage());
    }

    @Test
    public void securityCodeChangeWithAWrongOldCodeOrNoServerIsRefused() throws Exception {
        provision();
        // The app's stored key and the server's code 1111 under that same key are set together, so
        // the old code the dialog sends can be checked against them.
        config.setValue(Config.KEY_SK, "k3Y/sEc+");
        server.securityCode("1111", "k3Y/sEc+");
        ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
        changeCode(prefs, "9999", "2222", "2222");
        // 9999 is not the registered 1111, so the refusal text is shown and the code stays 1111.
        assertEquals("Wrong security code", dialogMessage());
        assertEquals("1111", server.getGlobalSecurityCode());

        // With the server stopped, even the right old code gives the unknown network error and
        // changes nothing; the server is started again before the asserts.
        server.stop();
        changeCode(prefs, "1111", "2222", "2222");
        server.start();
        assertEquals(prefs.getString(R.string.network_unknown_error), dialogMessage());
        assertEquals("1111", server.getGlobalSecurityCode());
    }

    private static String dialogMessage() {
        // The cast to AlertDialog fails if the latest dialog is of another type.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }
}
