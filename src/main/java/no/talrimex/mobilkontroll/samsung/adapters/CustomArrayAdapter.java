package no.talrimex.mobilkontroll.samsung.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List and grid adapter for IItem rows; each item inflates its own view and names its row type,
 * so views are only recycled between items of the same type.
 */
public class CustomArrayAdapter extends ArrayAdapter<IItem> {

    /**
     * One row type per layout and view holder.
     */
    public enum RowType {
        HEADER_ITEM, LIST_HEADER_ITEM, DEVICE_ITEM, SIM_ITEM, ACTION_ITEM, APP_REPUTATION_ITEM,
        JUSTIFICATION_ITEM, EULA_ITEM, QUARANTINE_ITEM, IGNORE_ITEM, VIRUS_ITEM
    }

    private final LayoutInflater mInflater;

    public CustomArrayAdapter(Context context, List<IItem> items) {
        // Resource id 0 is never used, because getView always lets the item inflate its own view.
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Every value an item's getViewType returns must lie in 0 to count-1. Adding a RowType
        // raises the count by itself.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes a convertView only from a row of the same type, so the item can reuse it
        // as its own layout.
        return getItem(position).getView(mInflater, convertView);
    }
}
