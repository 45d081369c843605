/*
 * Wraps one AppReputation result as a list row. The constructor resolves the display name and
 * bundle id once, substituting the localized unknown string when either is null or empty. getView
 * writes those two strings into the row, and getAppReputation returns the wrapped result to
 * whoever handles a selection.
 */
package no.evromex.fmdm.models;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.io.Serializable;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.response.AppReputation;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

public class AppReputationItem implements IItem, Serializable {

    private final String name;
    private final String bundleid;
    private final AppReputation appReputation;

    public AppReputationItem(AppReputation reputation) {
        appReputation = reputation;
        // TextUtils.isEmpty treats null and "" alike, so a reputation with no name shows the
        // unknown label rather than a blank row; the label is read from the application context
        // here and is not refreshed later.
        if (!TextUtils.isEmpty(reputation.getName())) {
            name = reputation.getName();
        } else {
            name = FMDMApplication.getAppContext().getString(R.string.unknown);
        }

        if (!TextUtils.isEmpty(reputation.getBundleId())) {
            bundleid = reputation.getBundleId();
        } else {
            bundleid = FMDMApplication.getAppContext().getString(R.string.unknown);
        }
    }

    @Override
    public int getViewType() {
        return CustomArrayAdapter.RowType.APP_REPUTATION_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_appreputation, null);
        }

        ((TelenorTextView) convertView.findViewById(R.id.tv_name)).setText(name);
        ((TelenorTextView) convertView.findViewById(R.id.tv_bundleid)).setText(bundleid);

        return convertView;
    }

    public AppReputation getAppReputation() {
        return appReputation;
    }
}
