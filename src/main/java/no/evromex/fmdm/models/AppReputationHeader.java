/*
 * Renders a header row with a title and description for the app reputation list, inflating the
 * header layout only when no view is offered for reuse.
 */
package no.evromex.fmdm.models;

import android.view.LayoutInflater;
import android.view.View;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

public class AppReputationHeader implements IItem {

    private final String title;
    private final String description;

    public AppReputationHeader(String title, String description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public int getViewType() {
        return CustomArrayAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_security_report_header, null);
        }

        ((TelenorTextView) convertView.findViewById(R.id.tv_title)).setText(title);
        ((TelenorTextView) convertView.findViewById(R.id.tv_description)).setText(description);

        // A clickable root consumes the tap itself, so the list does not report the header as a
        // selectable item.
        convertView.setClickable(true);

        return convertView;
    }
}
