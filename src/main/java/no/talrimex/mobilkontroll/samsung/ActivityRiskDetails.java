/*
 * Shows the title and description of one RiskItem passed in the launching intent, with a back
 * control that closes the screen. For LAST_CONTACT items the description first goes through
 * StringHelper.getCorrectProductString, and then every "%PLACEHOLDER%" is replaced by the item's
 * last-contact time. That time is formatted as weekday, day, month, year and hour:minute.
 */
package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.RiskItem;
import no.evromex.fmdm.models.response.SecurityNotification;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class ActivityRiskDetails extends BaseActivity {
    /**
     * Callers must put a Serializable RiskItem under this key.
     */
    public static final String BUNDLE_KEY_RISK_ITEM = "key_riskitem";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_riskdetails);

        Bundle extras = getIntent().getExtras();
        // If the extra is missing, riskItem is null and the header and description keep their
        // layout text.
        RiskItem riskItem = (RiskItem) extras.getSerializable(BUNDLE_KEY_RISK_ITEM);
        if (riskItem != null) {
            TelenorTextView ttvHeader = ((TelenorTextView) findViewById(R.id.tv_header));
            ttvHeader.setText(riskItem.getTitle());
            // The equals call depends on getRiskType() being non-null.
            if (riskItem.getRiskType().equals(SecurityNotification.Type.LAST_CONTACT)) {
                String product = StringHelper.getCorrectProductString(riskItem.getDescription());
                // replaceAll reads its first argument as a regex; the % signs have no special
                // meaning there, so the token matches literally.
                product = product.replaceAll("%PLACEHOLDER%",
                        DateFormat.format("E dd. MMM yyyy, kk:mm", riskItem.getLastContact()).toString());
                ((TelenorTextView) findViewById(R.id.tv_description)).setText(product);
            } else {
                ((TelenorTextView) findViewById(R.id.tv_description)).setText(riskItem.getDescription());
            }
        }

        // The back control just finishes the activity, the same as the system back key.
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
