/*
 * Renders a plain row with a header and a description, inflating the justification layout only
 * when no view is handed in for reuse.
 */
package no.evromex.fmdm.models;

import android.view.LayoutInflater;
import android.view.View;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

public class JustificationItem implements IItem {

    private final String header;
    private final String description;

    public JustificationItem(String header, String description) {
        this.header = header;
        this.description = description;
    }

    @Override
    public int getViewType() {
        return CustomArrayAdapter.RowType.JUSTIFICATION_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // Without a ViewHolder, both text views are looked up again on every bind, so a reused
        // view must contain tv_title and tv_description.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_justification, null);
        }
        ((TelenorTextView) convertView.findViewById(R.id.tv_title)).setText(header);
        ((TelenorTextView) convertView.findViewById(R.id.tv_description)).setText(description);

        return convertView;
    }
}
