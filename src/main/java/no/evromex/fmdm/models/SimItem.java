/*
 * A list row for one SIM. The constructor injects the event bus through the application's object
 * graph and keeps the SIM. getView shows the SIM's name and sets a click listener. On a click, the
 * listener posts a SimClickedEvent carrying the SIM stored in the row's tag.
 */
package no.evromex.fmdm.models;

import android.view.LayoutInflater;
import android.view.View;

import javax.inject.Inject;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.response.SIM;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.SimClickedEvent;

public class SimItem implements IItem
{

  private final String simname;

  private final SIM sim;

  @Inject
  MainThreadBus mBus;

  /**
   * Injection runs first so that mBus is set before any row can be clicked. The application
   * context must be an FMDMApplication, or the cast fails.
   */
  public SimItem(SIM sim)
  {
    ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
    this.simname = sim.getSimname();

    this.sim = sim;

  }

  @Override
  public int getViewType()
  {
    return CustomArrayAdapter.RowType.SIM_ITEM.ordinal();
  }

  @Override
  public View getView(LayoutInflater inflater, View convertView)
  {
    View vi = convertView;
    if (convertView == null)
    {

      vi = inflater.inflate(R.layout.listitem_simcard, null);

    }

    ((TelenorTextView) vi.findViewById(R.id.tv_description)).setText(simname);

    // The tag is rewritten on every bind, so a recycled row posts the SIM it currently shows. The
    // listener reads this tag rather than this.sim.
    vi.setTag(sim);

    vi.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SIM s = (SIM) view.getTag();
        // A row without a SIM tag posts nothing.
        if (s != null)
        {

          mBus.post(new SimClickedEvent(s));

        }

      }
    });

    return vi;
  }

}
