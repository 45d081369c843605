/*
 * Lists the user's devices from cached or freshly fetched status data and keeps the add-device
 * menu item in step with the device limit. onResume fills the list from the file cache or, the
 * first time no cache exists, posts a status request; bus handlers refill it when new status data,
 * a cache refresh or a package change arrives. fillList and onCreateOptionsMenu both apply the
 * limit check, since the menu and the data can arrive in either order. mLogger, mFileCache,
 * mConfig and mBus are inherited fields.
 */
package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.request.GetStatusRequest;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.events.GetStatusClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.LongPINClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.PackageInstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.PackageUninstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.RefreshFromCacheEvent;
import no.talrimex.mobilkontroll.samsung.events.ResumedFromBackgroundEvent;
import no.talrimex.mobilkontroll.samsung.events.StatusDataUpdatedEvent;

public class FragmentDevices extends BaseFragment
{
   TelenorTextView footerView;
   Integer mMaxAllowedDevice;
   int mActiveDevices;
   Menu mMenu;
   private ListView lv_devices;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      if (mLogger != null)
      {
         mLogger.log(getClass(), "onCreate()");
      }

      // Needed for onCreateOptionsMenu to be called and the refresh and add-device actions to
      // appear.
      setHasOptionsMenu(true);
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      if (mLogger != null)
      {
         mLogger.log(getClass(), "onCreateView()");
      }
      View rootView = inflater.inflate(R.layout.fragment_devices, container, false);

      // Kept in a field for fillList, which looks it up again if it is still null.
      lv_devices = (ListView) rootView.findViewById(R.id.lv_devices);
      return rootView;
   }

   @Override
   public void onResume()
   {
      super.onResume();

      GetStatusResponse statusCache = mFileCache.GetDeviceStatusCache();
      if (statusCache != null)
      {
         fillList(new StatusDataUpdatedEvent(statusCache));
      }
      else
      {
         // The key is set before posting, so a later resume with still no cache posts no second
         // request; nothing here clears it again.
         if (!mConfig.hasKey("devices_68"))
         {
            mConfig.setValue("devices_68", true);
            mBus.post(new GetStatusRequest());
         }
      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      if (mLogger != null)
      {
         mLogger.log(getClass(), "onCreateOptionsMenu()");
      }
      inflater.inflate(R.menu.devices, menu);
      mMenu = menu;
      // Until fillList has run, mMaxAllowedDevice is null and the add-device item keeps the
      // visibility from the menu resource.
      if (mMaxAllowedDevice != null)
      {
         ListView list = null;
         View v = getView();
         if (v != null)
         {
            list = (ListView) v.findViewById(R.id.lv_devices);
         }
         else if (mLogger != null)
         {
            mLogger.log(getClass(), "onCreateOptionsMenu() : getView() == null");
         }

         // Stays -1 when the list or its adapter is missing, so the check below shows the item for
         // any limit of 0 or more. With an adapter it uses mActiveDevices, not the adapter's row
         // count.
         int adapterCount = -1;
         if (list != null)
         {
            if (list.getAdapter() != null)
            {
               adapterCount = mActiveDevices;
            }
         }
         else if (mLogger != null)
         {
            mLogger.log(getClass(), "onCreateOptionsMenu() : lv_devices == null");
         }

         // mMaxAllowedDevice == -1 is unlimited
         if (mMaxAllowedDevice != -1 && adapterCount >= mMaxAllowedDevice)
         {
            // Example: limit 3 with 3 active hides the item; limit 3 with 2 active, or limit -1
            // with any count, shows it.
            menu.findItem(R.id.action_add_device).setVisible(false);
         }
         else
         {
            menu.findItem(R.id.action_add_device).setVisible(true);
         }
      }
      else if (mLogger != null)
      {
         mLogger.log(getClass(), "onCreateOptionsMenu() : mMaxAllowedDevice == null");
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean action = true;
      // Handle item selection
      switch (item.getItemId())
      {

         case R.id.action_refresh_devices:
         {
            // Both actions only post bus events and report the selection as handled; other ids go
            // to the superclass.
            mBus.post(new GetStatusClickedEvent(1, false));
            break;
         }
         case R.id.action_add_device:
         {
            mBus.post(new LongPINClickedEvent());
            break;
         }
         default:
            action = super.onOptionsItemSelected(item);
            break;

      }
      return action;
   }

   private void fillList(StatusDataUpdatedEvent event)
   {
      // The field can be null if fillList runs before onCreateView stored it; the view is searched
      // instead, and without a view or list nothing is drawn and the limits are not updated.
      if (lv_devices == null)
      {
         if (getView() == null)
         {
            return;
         }
         lv_devices = (ListView) getView().findViewById(R.id.lv_devices);
         mLogger.log(getClass(), "fillList(): lv_devices == null");
         if (lv_devices == null)
         {
            return;
         }
      }

      mMaxAllowedDevice = event.getMaxAllowedDevices();
      mActiveDevices = event.getActiveDevices();
      // Same rule as onCreateOptionsMenu, written as max <= active: limit 2 with 2 active hides
      // the item. If the menu does not exist yet, onCreateOptionsMenu applies the rule later from
      // the stored values.
      if (mMaxAllowedDevice != null && mMaxAllowedDevice != -1 && mMaxAllowedDevice <= event.getActiveDevices())
      {
         // The amount of active devices has reached the max allowed devices
         if (mMenu != null)
         {
            final MenuItem item = mMenu.findItem(R.id.action_add_device);
            if (item != null)
            {
               item.setVisible(false);
            }
         }
      }
      else
      {
         if (mMenu != null)
         {
            final MenuItem item = mMenu.findItem(R.id.action_add_device);
            if (item != null) // item should only be null if this is called before menu is created
            {
               item.setVisible(true);
            }
         }
      }
      CustomArrayAdapter CAA = new CustomArrayAdapter(getActivity(), event.getData());

      // Add footer to list view
      if (lv_devices.getFooterViewsCount() > 0)
      {
         lv_devices.removeFooterView(footerView);
      }

      footerView = (TelenorTextView) LayoutInflater.from(getActivity()).inflate(R.layout.footer_devicelist, null);
      footerView.setText(getString(R.string.txt_lastconnection, DateFormat.format("E dd. MMM yyyy, kk:mm", event.getTimestamp())));

      // The footer goes in before setAdapter, since older platform versions accept footers only
      // before an adapter is set; false makes the row unselectable.
      lv_devices.addFooterView(footerView, null, false);

      // End footer
      lv_devices.setAdapter(CAA);
   }

   ////////////// Event bus listeners

   @Subscribe
   public void onStatusDataUpdated(StatusDataUpdatedEvent event)
   {
      // fillList needs the activity for the adapter and inflater, so events arriving while
      // detached are dropped.
      if (getView() != null && getActivity() != null)
      {
         fillList(event);
      }
   }

   @Subscribe
   public void onRefreshFromCache(RefreshFromCacheEvent event)
   {
      if (getView() != null && getActivity() != null)
      {
         GetStatusResponse statusCache = mFileCache.GetDeviceStatusCache();
         if (statusCache != null)
         {
            fillList(new StatusDataUpdatedEvent(statusCache));
         }
      }
   }

   @Subscribe
   public void onResumedFromBackground(ResumedFromBackgroundEvent event)
   {
      // Refreshes only after more than 900000 ms (15 minutes) away: a timestamp 20 minutes old
      // gives 1200000 ms and triggers it; a zero timestamp never does.
      if (event.getTimestamp() != 0 && System.currentTimeMillis() - event.getTimestamp() > 900000)
      {
         mBus.post(new GetStatusClickedEvent(0, true));
      }
   }

   @Subscribe
   public void onPackageInstalled(PackageInstalledEvent event)
   {
      // Both package events redraw from the cached status only; no new request is posted.
      GetStatusResponse statusCache = mFileCache.GetDeviceStatusCache();
      if (statusCache != null)
      {
         fillList(new StatusDataUpdatedEvent(statusCache));
      }
   }

   @Subscribe
   public void onPackageUninstalled(PackageUninstalledEvent event)
   {
      GetStatusResponse statusCache = mFileCache.GetDeviceStatusCache();
      if (statusCache != null)
      {
         fillList(new StatusDataUpdatedEvent(statusCache));
      }
   }
}
