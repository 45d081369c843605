/*
 * Builds one row of the device-actions list: the constructor derives the action from the row's
 * icon resource, getView binds the name and icon into a new or recycled view, and getAction gives
 * the chosen action to the code that handles a tap.
 */
package no.evromex.fmdm.models;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.request.PerformActionRequest;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

public class ActionItem implements IItem {

    private final String name;
    private final int resid;
    private final PerformActionRequest.PerformActionEnum action;

    public ActionItem(String name, int resid) {
        this.name = name;
        this.resid = resid;
        // The icon resource doubles as the action key: delete_all_content maps to Wipe,
        // remove_service to Unenroll, webroot to AntiVirus and location to Locate, and any other
        // resource falls back to Lock.
        switch (resid) {
            case R.drawable.delete_all_content:
                action = PerformActionRequest.PerformActionEnum.Wipe;
                break;
                case R.drawable.remove_service:
                    action = PerformActionRequest.PerformActionEnum.Unenroll;
                    break;
                case R.drawable.webroot:
                    action = PerformActionRequest.PerformActionEnum.AntiVirus;
                    break;
                case R.drawable.location:
                    action = PerformActionRequest.PerformActionEnum.Locate;
                    break;
            default:
                action = PerformActionRequest.PerformActionEnum.Lock;
                break;
        }
    }

    @Override
    public int getViewType() {
        // getView casts convertView's tag to this class's ViewHolder, so the adapter must only
        // hand back views built for the row type this ordinal identifies.
        return CustomArrayAdapter.RowType.ACTION_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        // Child lookups happen once per inflated view and are cached in the tag, so a reused view
        // skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_actions, null);
            holder.tv_name = (TelenorTextView) convertView.findViewById(R.id.tv_name);
            holder.iv_actionIcon = (ImageView) convertView.findViewById(R.id.iv_actionIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(name);
        holder.iv_actionIcon.setImageResource(resid);
        return convertView;
    }

    public PerformActionRequest.PerformActionEnum getAction() {
        return action;
    }

    class ViewHolder {
        TelenorTextView tv_name;
        ImageView iv_actionIcon;
    }
}
