/*
 * Turns one malware ignore-list entry, either an app or a file, into a list row showing the
 * entry's name and the threat it was ignored for. Both labels are worked out once in the
 * constructor from the engine objects, with the unknown string as fallback. getView only copies
 * them into a recycled or new view. The getters return the original entry and its index so a
 * caller can act on the selected row.
 */
package no.evromex.fmdm.models;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.MalwareIgnoreItemApp;
import com.obdator.engine.MalwareIgnoreItemFile;

import java.io.Serializable;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

public class IgnoreListItem implements IItem, Serializable {

    private final MalwareIgnoreItemApp itemApp;
    private final MalwareIgnoreItemFile itemFile;
    /**
     * Position supplied by the creator and returned unchanged by getIndex; this class never reads
     * it otherwise.
     */
    private final int index;
    private final String fileName;
    private final String virusName;
    private Context context;

    public IgnoreListItem(MalwareIgnoreItemApp itemApp, MalwareIgnoreItemFile itemFile, int index) {
        context = FMDMApplication.getAppContext();
        this.itemApp = itemApp;
        this.itemFile = itemFile;
        this.index = index;

        DefinitionMetadata dm = null;
        String fName = context.getString(R.string.unknown);
        String vName = context.getString(R.string.unknown);

        // An app entry takes precedence: when both itemApp and itemFile are given, the file is not
        // consulted. With neither, both labels stay unknown and dm stays null.
        if (itemApp != null) {
            dm = itemApp.getDefMetadata(context);
            if (!TextUtils.isEmpty(itemApp.getDisplayName())) {
                fName = itemApp.getDisplayName();
            }
        } else if (itemFile != null) {
            dm = itemFile.getDefMetadata(context);
            if (!TextUtils.isEmpty(itemFile.getFilePath())) {
                fName = itemFile.getFilePath();
            }
        }
        // The threat name comes from the entry's definition metadata; a null metadata object or an
        // empty name leaves the unknown label.
        if (dm != null && !TextUtils.isEmpty(dm.getName())) {
            vName = dm.getName();
        }

        fileName = fName;
        virusName = vName;
    }

    @Override
    public int getViewType() {
        return CustomArrayAdapter.RowType.IGNORE_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_virus, null);
            holder.tv_virusName = (TelenorTextView) convertView.findViewById(R.id.tv_virusName);
            holder.tv_fileName = (TelenorTextView) convertView.findViewById(R.id.tv_fileName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_fileName.setText(fileName);
        holder.tv_virusName.setText(virusName);
        return convertView;
    }

    public int getIndex() {
        return index;
    }

    public MalwareIgnoreItemApp getItemApp() {
        return itemApp;
    }

    public MalwareIgnoreItemFile getItemFile() {
        return itemFile;
    }

    class ViewHolder {
        TelenorTextView tv_virusName;
        TelenorTextView tv_fileName;
    }
}
