/*
 * Shows a consent row with a header, description, an acceptance switch and a read-more link. The
 * constructor has the application inject the shared MainThreadBus. getView binds the text and
 * restores the switch from the checked field. It installs two listeners: the switch listener
 * records the user's choice and broadcasts it as an OnLocationEulaCheckedEvent, and the read-more
 * listener opens the linked page in ActivityWebview.
 */
package no.evromex.fmdm.models;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import javax.inject.Inject;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.ActivityWebview;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.OnLocationEulaCheckedEvent;

public class EulaItem implements IItem{
    @Inject MainThreadBus mBus;
    /**
     * Kept for the read-more click, which starts ActivityWebview from it.
     */
    private Context context;
    private final String header;
    private final String description;
    private final String url;
    private final String switchText;
    /**
     * Current state; toggling the switch updates this field, so a rebind restores the user's choice.
     */
    private boolean checked;

    /**
     * Injection runs in the constructor, so mBus is set before getView installs the switch
     * listener that posts through it.
     */
    public EulaItem(Context context, String header, String description, String switchText, String url, boolean checked){
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        this.context = context;
        this.header = header;
        this.description = description;
        this.url = url;
        this.switchText = switchText;
        this.checked = checked;
    }

    @Override
    public int getViewType() {
        return CustomArrayAdapter.RowType.EULA_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_eula, null);
            holder.tv_header = (TelenorTextView) convertView.findViewById(R.id.tv_header);
            holder.tv_description = (TelenorTextView) convertView.findViewById(R.id.tv_description);
            holder.sc_accepted = (SwitchCompat) convertView.findViewById(R.id.sc_userAcceptance);
            holder.rl_readMore = (RelativeLayout) convertView.findViewById(R.id.rl_readMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_header.setText(header);
        holder.tv_description.setText(description);
        holder.sc_accepted.setText(switchText);
        // The old listener is detached before setChecked, so a recycled view posts no event here.
        holder.sc_accepted.setOnCheckedChangeListener(null);
        holder.sc_accepted.setChecked(checked);
        // A fresh listener per bind captures this item, so a recycled view reports changes to the
        // item it now shows, not the one it showed before.
        holder.sc_accepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state first so the next rebind shows it, then posts the event to
                // bus subscribers.
                checked = isChecked;
                mBus.post(new OnLocationEulaCheckedEvent(isChecked));
            }
        });
        holder.rl_readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityWebview.class);
                // The page address travels under the "key-url" extra, and the receiving activity
                // has to read that same key.
                intent.putExtra("key-url", url);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TelenorTextView tv_header;
        TelenorTextView tv_description;
        RelativeLayout rl_readMore;
        SwitchCompat sc_accepted;
    }
}
