package no.talrimex.mobilkontroll.samsung.adapters;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Items that supply their own View through <i>getView(LayoutInflater, View)</i>.
 * <i>getViewType()</i> must return the same value for all Views with the same layout.
 */
public interface IItem {
	
	/**
	 * @param inflater used to inflate the view
	 * @param convertView for recycling
	 * @return the view for this item
	 */
	View getView(LayoutInflater inflater, View convertView);
	
	/**
	 * Used to group Views for recycling, so items returning equal values must share a layout; a
	 * convertView passed back may come from any item of that type.
	 */
	int getViewType();

}
