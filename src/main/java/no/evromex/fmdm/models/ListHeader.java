/*
 * Supplies a title row for CustomArrayAdapter. It reports the LIST_HEADER_ITEM ordinal as its view
 * type, so list recycling only passes it views made for header rows.
 */
package no.evromex.fmdm.models;

import android.view.LayoutInflater;
import android.view.View;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

/**
 * Section title row in the device and antivirus lists.
 */
public class ListHeader implements IItem {

    private final String title;

    public ListHeader(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return CustomArrayAdapter.RowType.LIST_HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // A fresh row is inflated once; a recycled view is reused and only its title text is
        // changed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_header, null);
        }

        ((TelenorTextView) convertView.findViewById(R.id.tv_title)).setText(title);
        return convertView;
    }
}
