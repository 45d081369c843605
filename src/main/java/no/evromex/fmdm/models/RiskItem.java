/*
 * Represents one security risk shown as a list row. It is built from a title, short and long
 * descriptions and a critical flag; a type and a last-contact time can be set afterwards. getView
 * shows the short description, substituting a formatted date for LAST_CONTACT risks, and turns the
 * title red when the risk is critical. The description and the type decide whether a details icon
 * is shown.
 */
package no.evromex.fmdm.models;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;

import java.io.Serializable;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.response.SecurityNotification;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

public class RiskItem implements IItem, Serializable
{

  private final String title;
  private final String description;
  private final String shortDescription;
  private final boolean critical;
  /**
   * Defaults to GENERIC, so the equals calls in getView have a value before setRiskType is called.
   */
  private SecurityNotification.Type type = SecurityNotification.Type.GENERIC;
  /**
   * Boxed so that null means no contact time was set; getView substitutes the date only when this
   * is non-null.
   */
  private Long lastContact;

  public RiskItem(String title, String shortDescription, String description, boolean critical)
  {
    this.title = title;
    this.description = description;
    this.shortDescription = shortDescription;
    this.critical = critical;
  }

  @Override
  public int getViewType()
  {
    return CustomArrayAdapter.RowType.ACTION_ITEM.ordinal();
  }

  @Override
  public View getView(LayoutInflater inflater, View convertView)
  {
    View vi = convertView;
    if (convertView == null)
    {
      vi = inflater.inflate(R.layout.listitem_risk, null);

    }

    if (this.type.equals(SecurityNotification.Type.LAST_CONTACT) && lastContact != null) {
      // Every %PLACEHOLDER% marker in the short description is replaced with the timestamp
      // formatted as day, abbreviated month and four-digit year.
      String modDescription = shortDescription.replace("%PLACEHOLDER%", DateFormat.format("dd. MMM yyyy", lastContact));
      ((TelenorTextView) vi.findViewById(R.id.tv_title)).setText(modDescription);
    }
    else {
      ((TelenorTextView) vi.findViewById(R.id.tv_title)).setText(shortDescription);

    }
    TelenorTextView titleView = (TelenorTextView) vi.findViewById(R.id.tv_title);
    // On a view's first bind, its original text colours are saved in a tag keyed by the tv_title
    // id. Because rows are recycled, a non-critical item restores that saved colour instead of
    // keeping the red left by an earlier critical item.
    if (titleView.getTag(R.id.tv_title) == null) {
      titleView.setTag(R.id.tv_title, titleView.getTextColors());
    }
    if(critical) {
      titleView.setTextColor(FMDMApplication.getAppContext().getResources().getColor(R.color.telenor_critical_red));

    }
    else {
      titleView.setTextColor((ColorStateList) titleView.getTag(R.id.tv_title));
    }

    // Rows with an empty description that are neither APP_REPUTATION nor VIRUS hide the details
    // icon and are made clickable. A clickable row view handles its own touches, so the list's
    // item click listener does not fire for it.
    if (TextUtils.isEmpty(description)&&!type.equals(SecurityNotification.Type.APP_REPUTATION)&&!type.equals(SecurityNotification.Type.VIRUS))
    {
      vi.setClickable(true);
      vi.findViewById(R.id.iv_details).setVisibility(View.GONE);
    }
    else
    {
      vi.setClickable(false);
      vi.findViewById(R.id.iv_details).setVisibility(View.VISIBLE);

    }
    return vi;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public SecurityNotification.Type getRiskType()
  {
    return type;
  }

  public void setRiskType(SecurityNotification.Type type)
  {
    this.type = type;
  }

  /**
   * After this call, a LAST_CONTACT row shows this time in place of its placeholder.
   */
  public void setLastContact(long lastContact) {
    this.lastContact = Long.valueOf(lastContact);
  }

  public Long getLastContact() {
    return lastContact ;
  }
}
