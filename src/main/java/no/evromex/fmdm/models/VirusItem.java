/*
 * A selectable list row for one malware finding from the scan engine. The constructor injects the
 * event bus, then reads the definition name and either the file path or the app's display name.
 * getView binds these strings into a row whose views are cached in a ViewHolder. Each checkbox
 * change posts a MalwareChechedEvent, so subscribers on the bus can track which findings are
 * checked.
 */
package no.evromex.fmdm.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;

import javax.inject.Inject;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.MalwareChechedEvent;

public class VirusItem implements IItem
{

  private final MalwareFoundItem item;

  private final String virusName;
  private final String fileName;

  @Inject
  MainThreadBus mBus;
  /**
   * Kept to resolve the definition metadata in the constructor.
   */
  private Context mContext;

  public VirusItem(MalwareFoundItem item)
  {
    ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
    mContext = FMDMApplication.getAppContext();
    this.item = item;

    this.virusName = item.getDefMetadata(mContext).getName();
    // The casts depend on the found type matching the subclass: File findings must be
    // MalwareFoundItemFile, and all others MalwareFoundItemApp. A mismatch throws
    // ClassCastException.
    if (item.getMalwareFoundType().equals(MalwareFoundType.File))
    {
      this.fileName = ((MalwareFoundItemFile) item).getFilePath();
    }
    else
    {
      this.fileName = ((MalwareFoundItemApp) item).getDisplayName();
    }
  }

  @Override
  public int getViewType()
  {
    return CustomArrayAdapter.RowType.VIRUS_ITEM.ordinal();
  }

  @Override
  public View getView(LayoutInflater inflater, View convertView)
  {
    View vi = convertView;
    ViewHolder holder;
    if (convertView == null)
    {
      holder = new ViewHolder();

      vi = inflater.inflate(R.layout.listitem_virus, null);
      holder.cb_virus = (CheckBox) vi.findViewById(R.id.cb_virus);
      holder.tv_virusName = (TelenorTextView) vi.findViewById(R.id.tv_virusName);
      holder.tv_fileName = (TelenorTextView) vi.findViewById(R.id.tv_fileName);

      vi.setTag(holder);
    }
    else
    {
      // A recycled row reuses its cached views, so the lines below only rebind data.
      holder = (ViewHolder) vi.getTag();
    }

    // The checkbox tag is set on every bind, so a reused row carries this item. The listener reads
    // the item from this tag, not from this.item.
    holder.cb_virus.setTag(item);

    holder.tv_fileName.setText(fileName);
    holder.tv_virusName.setText(virusName);

    // Setting a new listener replaces the one left by the row's previous item. Each toggle then
    // posts one event holding the tagged finding and its new checked state.
    holder.cb_virus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
      {
        mBus.post(new MalwareChechedEvent((MalwareFoundItem) compoundButton.getTag(), isChecked));
      }
    });

    return vi;
  }

  class ViewHolder
  {
    CheckBox cb_virus;
    TelenorTextView tv_virusName;
    TelenorTextView tv_fileName;
  }

  public MalwareFoundItem getItem()
  {
    return item;
  }

}
