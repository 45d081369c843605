/*
 * Shows why one app has a poor reputation, using the AppReputationItem that the list screen passes
 * in the intent extras. The header shows the app name, or the bundle id when there is no name, and
 * each justification becomes one title/text row. For the current device, the uninstall button
 * opens the system uninstall dialog for the package; otherwise the button is hidden. When a
 * PackageUninstalledEvent for the same package arrives on the bus, the screen sets
 * RESULT_UNINSTALLED and finishes, and the list screen checks for that result.
 */
package no.talrimex.mobilkontroll.samsung;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.AppReputationItem;
import no.evromex.fmdm.models.JustificationItem;
import no.evromex.fmdm.models.response.AppReputation;
import no.evromex.fmdm.models.response.Justification;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.events.PackageUninstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;

/**
 * Activity that shows List of justifications about why this app is bad
 */
public class ActivityAppReputationDetails extends BaseActivity {

    /**
     * Checked by ActivityAppReputation.onActivityResult to decide whether to re-check its list.
     */
    public static final int RESULT_UNINSTALLED = 324;
    /**
     * Request code sent with the system uninstall intent.
     */
    private final int REQUEST_CODE_UNINSTALL = 3248;

    /**
     * Taken from the reputation's bundle id; checked before starting an uninstall and compared in
     * onPackageUninstalled.
     */
    private String packageName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appreputationdetails);

        // Make sure we have some data
        Intent i = getIntent();
        // Any missing piece of input (intent, extras, item or reputation) ends the screen before
        // anything is shown.
        if (i == null) {
            finish();
            return;
        }
        Bundle data = i.getExtras();
        if (data == null) {
            finish();
            return;
        }

        AppReputationItem reputationItem = (AppReputationItem) data.get(ActivityAppReputation.BUNDLE_KEY_APP_REPUTATION_ITEM);
        if (reputationItem == null) {
            finish();
            return;
        }

        AppReputation reputation = reputationItem.getAppReputation();
        if (reputation == null) {
            finish();
            return;
        }

        packageName = reputation.getBundleId();

        if (!TextUtils.isEmpty(reputation.getName())) {
            ((TelenorTextView) findViewById(R.id.tv_header)).setText(reputation.getName());
        } else {
            ((TelenorTextView) findViewById(R.id.tv_header)).setText(reputation.getBundleId());
        }

        List<IItem> justifications = new ArrayList<>();

        // Adds one list row per justification, in the order the reputation returns them.
        for (Justification justification : reputation.getJustifications()) {
            justifications.add(new JustificationItem(justification.getTitle(), justification.getText()));
        }

        ((ListView) findViewById(R.id.lv_justifications)).setAdapter(new CustomArrayAdapter(this, justifications));

        // getBoolean returns false when the key is absent, so a caller that omits the flag gets
        // the hidden-button case.
        boolean isCurrentDevice = data.getBoolean(ActivityAppReputation.BUNDLE_KEY_IS_CURRENT_DEVICE);
        if (isCurrentDevice) {
            findViewById(R.id.b_uninstall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!TextUtils.isEmpty(packageName)) {
                        // An ACTION_DELETE intent with a "package:" URI asks the system to
                        // uninstall that package after the user confirms.
                        Uri packageURI = Uri.parse("package:" + packageName);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        startActivityForResult(uninstallIntent, REQUEST_CODE_UNINSTALL);
                    }else{
                        // Without a package name there is nothing to uninstall, so only a toast is
                        // shown.
                        mBus.post(new ToastEvent(R.string.packagename_notfound));
                    }
                }
            });
        } else {
            findViewById(R.id.b_uninstall).setVisibility(View.GONE);
        }

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    @Subscribe
    public void onPackageUninstalled(PackageUninstalledEvent evt) {
        // Events for other packages are ignored; the null check keeps an item without a bundle id
        // from throwing here.
        if (packageName != null && packageName.equals(evt.getPackageName())) {
            setResult(RESULT_UNINSTALLED);
            finish();
        }
    }
}
