/*
 * Wraps one quarantined malware entry as a list row. The constructor reads both display strings
 * once from the engine item, and getView binds them into a new or recycled row. The row's child
 * views are cached in a ViewHolder kept as the view's tag. The ordinal from getViewType lets the
 * adapter hand back only rows of this same layout for reuse.
 */
package no.evromex.fmdm.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.QuarantineItem;

import java.io.Serializable;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

public class QuarantineListItem implements IItem, Serializable
{

  /**
   * Field initializers run before the constructor body, so this context is already set when the
   * constructor uses it to read the definition metadata.
   */
  private Context context = FMDMApplication.getAppContext();
  private final QuarantineItem item;
  private final String virusName;
  private final String fileName;

  public QuarantineListItem(QuarantineItem item)
  {

    this.item = item;
    // File findings show their original file path; findings of any other type show the package
    // display name instead.
    if (item.getMalwareFoundType().equals(MalwareFoundType.File))
    {
      this.fileName = item.getOriginalFilePath();
    }
    else
    {
      this.fileName = item.getPackageDisplayName();
    }

    this.virusName = item.getDefMetadata(context).getName();
  }

  @Override
  public int getViewType()
  {
    return CustomArrayAdapter.RowType.QUARANTINE_ITEM.ordinal();
  }

  @Override
  public View getView(LayoutInflater inflater, View convertView)
  {
    View vi = convertView;
    ViewHolder holder;
    if (convertView == null)
    {
      holder = new ViewHolder();

      vi = inflater.inflate(R.layout.listitem_quarantine, null);
      holder.tv_virusName = (TelenorTextView) vi.findViewById(R.id.tv_virusName);
      holder.tv_fileName = (TelenorTextView) vi.findViewById(R.id.tv_fileName);

      // Storing the holder as the tag lets a recycled row skip findViewById. The cast in the else
      // branch relies on convertView coming from a row of this same view type.
      vi.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) vi.getTag();
    }

    holder.tv_fileName.setText(fileName);
    holder.tv_virusName.setText(virusName);

    return vi;
  }

  class ViewHolder
  {
    TelenorTextView tv_virusName;
    TelenorTextView tv_fileName;
  }

  public QuarantineItem getItem()
  {
    return item;
  }
}
