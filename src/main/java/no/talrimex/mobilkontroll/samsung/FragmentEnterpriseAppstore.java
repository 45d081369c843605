/*
 * Shows an enterprise app catalogue in a list or grid, fetched over the event bus or read from a
 * file cache when the last fetch is under a day old. onActivityCreated wires the view and chooses
 * between the cache and a fetch. startGetApplications posts the request, and the subscribed
 * response and failure handlers hide the spinner and then fill or clear the list. Tapping a row
 * not yet on the device posts an InstallAppRequest; a successful Google Play reply adds the app to
 * an install queue kept in config and opens its store page. Two boolean flags stop overlapping
 * fetches or installs, and only the matching response or failure handler clears each flag.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.request.GetApplicationsRequest;
import no.evromex.fmdm.models.request.InstallAppRequest;
import no.evromex.fmdm.models.response.GetApplicationsResponse;
import no.evromex.fmdm.models.response.GetApplicationsResponse.InnerResponse;
import no.evromex.fmdm.models.response.InstallAppResponse;
import no.talrimex.mobilkontroll.samsung.adapters.SimpleLazyLoaderAdapter;
import no.talrimex.mobilkontroll.samsung.events.GetApplicationsFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.InstallAppFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.InstallApk;
import no.talrimex.mobilkontroll.samsung.global.InstallQueue;

import org.json.JSONException;

public class FragmentEnterpriseAppstore extends BaseFragment
{
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int and is compared against a long
     * difference in onActivityCreated.
     */
    private final int INTERVAL_AUTOMATIC_APPSTORE_UPDATE = 24 * 60 * 60 * 1000;	// 1 day

    private AdapterView<SimpleLazyLoaderAdapter> mApplications;
    private PackageManager mPackageManager;
    /**
     * Set when an install request is posted and cleared by onInstallAppResponse or
     * onInstallAppFailedEvent; while it is true, taps only show a toast.
     */
    private boolean mIsInstallAppRunning = false;
    private boolean mIsGetApplicationsRunning = false; 

    // A list of attributes that are used to supply the following array (TO)
    public static final String MAP_KEY_NAME = "name";
    public static final String MAP_KEY_DESCRIPTION = "description";
    public static final String MAP_KEY_ISPRESENT = "isPresent";
    public static final String MAP_KEY_ICON = "icon";
    public static final String MAP_KEY_PACKAGENAME = "packagename";
    public static final String MAP_KEY_SOFTWAREID = "softwareid";
    public static final String MAP_KEY_SOURCE = "source";
    /**
     * getMap puts this key only for null elements, and the click handler ignores rows that carry
     * it.
     */
    public static final String MAP_KEY_IS_DUMMY_ELEMENT = "isdummy";

    // Get a list of values that should be mapped into the view for each row of data
    private final String[] FROM = {MAP_KEY_ICON, MAP_KEY_NAME, MAP_KEY_DESCRIPTION};

    // Ids of views in list_item being the showing attributes from FROM
    private final int[] TO =  {R.id.iv_appstoreAppIcon, R.id.tv_appstoreAppName, R.id.tv_appstoreAppDescription};

    public FragmentEnterpriseAppstore() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(mLogger != null)
            mLogger.log(this.getClass(), "onCreate()");
  
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	if(mLogger != null)
            mLogger.log(this.getClass(), "onCreateView()");
    	
        return inflater.inflate(R.layout.fragment_appstore, container, false);        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	if(mLogger != null)
            mLogger.log(this.getClass(), "onActivityCreated()");
    	
    	if(getActivity() != null)
    	{
            if (mPackageManager == null)
                mPackageManager = getActivity().getPackageManager();
            
            // A screen_type resource value of "phone" selects the list view id, and any other
            // value selects the grid id.
            if(getString(R.string.screen_type).equals("phone"))
                mApplications = (AdapterView)getView().findViewById(R.id.list_appstoreApps);
            else
                mApplications = (AdapterView<SimpleLazyLoaderAdapter>)getView().findViewById(R.id.grid_appstoreApps);
            
            mApplications.setEmptyView(getView().findViewById(R.id.tv_emptyview));        
            mApplications.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> l, View v, int position, long id) 
                {
                    // Rows are the maps built by getMap, so the cast matches the adapter's data.
                    Map<String, Object> element = (Map<String, Object>)l.getItemAtPosition(position);
                    
                    Boolean isDummy = (Boolean)element.get(FragmentEnterpriseAppstore.MAP_KEY_IS_DUMMY_ELEMENT);
                    // A missing flag counts as a real element, so only rows from null items are
                    // ignored.
                    if(isDummy == null || isDummy == false)
                    {
                        // The row map is turned back into an ElementItem so the install request
                        // carries the full element.
                        InnerResponse.ElementItem item = new InnerResponse.ElementItem(element);   
                        if (item.getPresentOnDevice()) 
                        {
                            mBus.post(new ToastEvent(R.string.enterprise_appstore_app_present));
                        }
                        else 
                        {
                            if(mIsInstallAppRunning)
                            {
                                mBus.post(new ToastEvent(R.string.installtask_already_running));
                            }
                            else
                            {
                                InstallAppRequest request = new InstallAppRequest();
                                // The package name is preferred, and the software id is sent only
                                // when the package name is null or empty.
                                if (!TextUtils.isEmpty(item.getPackageName()))
                                    request.setPackageName(item.getPackageName());
                                else
                                    request.setSoftwareId(item.getSoftwareId());
                                request.setElementItem(item);
                                mBus.post(request); 
                                
                                ShowProgressSpinnerEvent progressSpinner = new ShowProgressSpinnerEvent(true);
                                progressSpinner.setText(getString(R.string.title_appstore));
                                mBus.post(progressSpinner);
                                
                                mIsInstallAppRunning = true; 
                            }
                        }
                    }
                }
            });
            
            // These are the same three conditions that startGetApplications checks; when they fail
            // here, nothing is fetched and no dialog is shown.
            if(mConfig.isProvisioned() && mDeviceManager.isActivePasswordSufficient() && mDeviceManager.isAdminActive())
            {
                // Check when Enterprise Application Store was last updated, if less than a day, use the cached version
                long lastUpdate = mConfig.getLongValue("key_lastappstore_update");	// Timestamp in milliseconds
                // A value of -1 is treated as never fetched.
                if(lastUpdate == -1)
                {
                    if(mLogger != null)
                            mLogger.log(this.getClass(), "Appstore data is out of date");
                    startGetApplications();
                }
                else
                {
                	long diff = System.currentTimeMillis() - lastUpdate;	// Difference in milliseconds
                	// Example: a last update 25 hours ago gives a diff of 90,000,000, which
                	// exceeds 86,400,000, so the app list is fetched again; a diff of exactly 24
                	// hours is not greater and uses the cache.
                	if(diff > INTERVAL_AUTOMATIC_APPSTORE_UPDATE)
                        {
                            if(mLogger != null)
                                mLogger.log(this.getClass(), "Appstore data is out of date");
                            startGetApplications();
                    }
                    else
                    {
                        if(mLogger != null)
                            mLogger.log(this.getClass(), "Appstore data is up to date, get from cache");
                        
                    	// Read cached response
                    	GetApplicationsResponse response = mFileCache.GetEnterpriseAppStoreCache();		
                    	// A null cache leaves the list as it was and triggers no fetch until the
                    	// user refreshes.
                    	if(response != null)
                    	{
                            // Fill list from the cached data
                            fillList(response.getInnerResponse());
                    	}
                    }
                }
            }    		    	
        }    	
    }

    /**
     * Called through Otto when a GetApplicationsResponse is posted.
     */
    @Subscribe
    public void onGetApplicationsResponse(GetApplicationsResponse response)	
    {
    	mIsGetApplicationsRunning = false;
    	mBus.post(new ShowProgressSpinnerEvent(false));
    	
    	// Storing the response together with the current time lets onActivityCreated reuse it for
    	// the next day.
    	mFileCache.WriteEnterpriseAppStoreCache(response);
    	mConfig.setValue("key_lastappstore_update", System.currentTimeMillis());

        fillList(response.getInnerResponse());
    }

    @Subscribe
    public void onGetApplicationsFailedEvent(GetApplicationsFailedEvent response)
    {
    	mIsGetApplicationsRunning = false;
    	mBus.post(new ShowProgressSpinnerEvent(false));

        // A description from the server takes priority; otherwise the status code selects the
        // message.
        if(!TextUtils.isEmpty(response.getDescription()))
            setUserFeedback(response.getDescription());
         else
        {
            switch(response.getStatus())
            {
                default:
                    setUserFeedback(getString(R.string.enterprise_appstore_unknown));
                    break;
                case 1:
                    setUserFeedback(getString(R.string.enterprise_appstore_not_present));
                    break;
                case 2:
                    setUserFeedback(getString(R.string.enterprise_appstore_disabled));
                    break;
                case ErrorCodes.ERROR_NO_NETWORK:
                case ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR:
                    setUserFeedback(getString(R.string.network_unknown_error));
                    break;
            }
        }

        // clearList also clears the file cache, but the last-update timestamp is left unchanged.
        clearList();
    }

    @Subscribe
    public void onInstallAppResponse(InstallAppResponse response)
    {
    	mIsInstallAppRunning = false;
        mBus.post(new ShowProgressSpinnerEvent(false));
        
        InnerResponse.ElementItem element = response.getElementItem();
        // Only GOOGLEPLAY sources are acted on; for other sources this handler only resets the
        // flag and hides the spinner.
        if(element.getSource().equalsIgnoreCase("GOOGLEPLAY"))
        {
            // Add application to install queue
            addApplicationToInstallQueue(element);
            
            Uri uri = Uri.parse("market://details?id=" + element.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onInstallAppFailedEvent(InstallAppFailedEvent response)
    {
    	mIsInstallAppRunning = false;
    	mBus.post(new ShowProgressSpinnerEvent(false));

        if(!TextUtils.isEmpty(response.getDescription()))
            setUserFeedback(response.getDescription());
        else
        {
            // Status 1 and the network codes both reach the not-found message after the switch,
            // and only the default case returns early.
            switch(response.getStatus())
            {
                default:
                    setUserFeedback(getString(R.string.error_installapp_unknown));
                    return;
                case 1:
                    break;
                case ErrorCodes.ERROR_NO_NETWORK:
                case ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR:
                        setUserFeedback(getString(R.string.network_unknown_error));
                    break;
            }
            setUserFeedback(getString(R.string.error_installapp_not_found));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.appstore, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId()) 
    	{
            // A manual refresh ignores the one-day cache age.
            case R.id.action_refresh_appstore:
                startGetApplications();
                return true;
            default:
                return super.onOptionsItemSelected(item);
    	}
    }
    
    private void startGetApplications() 
    {
        // Stops a second fetch while one is running; the response and failure handlers clear the
        // flag.
        if(mIsGetApplicationsRunning)
        {
            mBus.post(new ToastEvent (R.string.getapplication_already_running));
        }
        else
        {
        	if(getActivity() != null)
            {
                // Without provisioning, a sufficient password and active admin, the list and cache
                // are cleared and a dialog is shown instead.
                if(mConfig.isProvisioned() && mDeviceManager.isActivePasswordSufficient() && mDeviceManager.isAdminActive()) 
                {     			
                    mBus.post(new GetApplicationsRequest());
                	
                    ShowProgressSpinnerEvent progressSpinner = new ShowProgressSpinnerEvent(true);
                    progressSpinner.setText(getString(R.string.title_appstore));
                    mBus.post(progressSpinner);
                	
                    mIsGetApplicationsRunning = true; 
                }
                else 
                {
                	clearList();
                	setUserFeedback(getString(R.string.only_allowed_when_registered));
                }
            }
        }
    }

    private void fillList( InnerResponse appsStore )
    {
    	if(getActivity() != null)
    	{
            if(getView() != null)
            {
                // A null or empty element list falls through to clearList, which also removes the
                // file cache.
                if(appsStore.getElements() != null && appsStore.getElements().size() != 0)
                {
                    ((TelenorTextView)getView().findViewById(R.id.tv_appstoreHeader)).setText(appsStore.getHeader());
                    ((TelenorTextView)getView().findViewById(R.id.tv_appstoreIngress)).setText(appsStore.getIngress());
                    ((TelenorTextView)getView().findViewById(R.id.tv_appstoreFooter)).setText(appsStore.getFooter());

                    List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();

                    // Rows follow getSortedElements order, and null items are kept as dummy rows
                    // through getMap.
                    for(InnerResponse.ElementItem item : appsStore.getSortedElements())
                    {
                        if(item != null)
                        {
                            // Presence is checked against the device only for Google Play sources;
                            // other items keep the presence flag from the response.
                            if(item.getSource().equalsIgnoreCase("GOOGLEPLAY"))
                            {
                                setAppPresence(item);
                            }
                        }
                        datalist.add(getMap(item));
                    }
                    
                    // A new adapter is created on each fill and replaces any previous rows.
                    SimpleLazyLoaderAdapter adapter = new SimpleLazyLoaderAdapter(getActivity(), datalist, R.layout.list_item_appstore, FROM, TO);
                    mApplications.setAdapter(adapter);
                    mApplications.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearList();
                }
            }
    	}
    }
    
    private void clearList()
    {
    	if(getView() != null && getActivity() != null)
    	{ 
    		mFileCache.clearEnterpriseAppStoreCache();    		
    		((TelenorTextView)getView().findViewById(R.id.tv_appstoreHeader)).setText("");
    		((TelenorTextView)getView().findViewById(R.id.tv_appstoreIngress)).setText("");
    		((TelenorTextView)getView().findViewById(R.id.tv_appstoreFooter)).setText("");

            List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
            SimpleLazyLoaderAdapter adapter = new SimpleLazyLoaderAdapter(getActivity(), datalist, R.layout.list_item_appstore, FROM, TO);
            mApplications.setAdapter(adapter);
    	}
    }
    
    /**
     * Returns a map holding only the dummy flag for null elements; otherwise it holds every field
     * the click handler needs to rebuild the item.
     */
    private Map<String, Object> getMap(InnerResponse.ElementItem element)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        
        if(element == null)
            data.put(MAP_KEY_IS_DUMMY_ELEMENT, true);
        else
        {
            data.put(MAP_KEY_ICON, element.getIconURL());
            data.put(MAP_KEY_NAME, element.getAppName());
            data.put(MAP_KEY_DESCRIPTION, element.getAppDescription());
            data.put(MAP_KEY_SOURCE, element.getSource());
            data.put(MAP_KEY_PACKAGENAME, element.getPackageName());
            data.put(MAP_KEY_SOFTWAREID, element.getSoftwareId());
            data.put(MAP_KEY_ISPRESENT, element.getPresentOnDevice());
        }
        
        return data;
    }

    /**
     * Marks the item as present when the PackageManager knows its package. NameNotFoundException
     * means the app is not installed and leaves the flag unchanged.
     */
    private void setAppPresence(InnerResponse.ElementItem item)
    {
        // Obtained lazily in case onActivityCreated has not set it yet.
        if(mPackageManager == null)
            mPackageManager = getActivity().getPackageManager();           
        
        try 
        {
            if (!TextUtils.isEmpty(item.getPackageName()))
            {
                PackageInfo pi = mPackageManager.getPackageInfo(item.getPackageName(), 0);
                if (pi != null && item.getSource().equals("GOOGLEPLAY")) 
                {
                    item.setPresentOnDevice(true);
                }
            }
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        }
    }

    /**
     * Reads the queue JSON from config, appends this app, and writes the queue back only when
     * addInstallApk returns true.
     */
    private void addApplicationToInstallQueue(GetApplicationsResponse.InnerResponse.ElementItem item) 
    {
        if(getActivity() != null)
        {
            // Add application to install queue
        	String temp = mConfig.getStringValue("keyInstallApks");
        	try 
        	{
        		InstallQueue iq = new InstallQueue(temp);
				InstallApk ia = new InstallApk();
				ia.uid = item.getPackageName();
				ia.path = "market";
				ia.displayName = item.getAppName();
				ia.sessionKey = "";
				if (iq.addInstallApk(ia)) 
				{
					mConfig.setValue("keyInstallApks", iq.allToJSON());
				}
			} 
        	catch (JSONException e) 
        	{
        		// On a JSON error the stored queue is left unchanged and only the stack trace is
        		// logged.
        		if(mLogger != null)
					mLogger.log(this.getClass(), Log.getStackTraceString(e));
			}
        }
    }

    /**
     * Shows an alert dialog with the error title and an OK button; it does nothing when the
     * fragment has no view or activity.
     */
    private void setUserFeedback(String statusDescription)
    {
        if(getView() != null && getActivity() != null)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(statusDescription);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setTitle(R.string.error_message_title);
            builder.show();
        }
    }

}
