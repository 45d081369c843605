/*
 * Shows a detail screen for either a SIM card or an enrolled device, chosen from the intent extras
 * in onCreate: an empty device id means a serialized SIM is read, otherwise the device is looked
 * up in the cached status response. onResume then fills the header, icon, alias, description, a
 * list of risk rows and a grid of actions from whichever of mSimCard or mDevice is set. It also
 * fixes the list and grid heights from one measured sample row so that every row is laid out at
 * full size. Choosing an action opens either the anti-virus screen or ActivityPerformAction for a
 * result, and onActivityResult passes result code 12 back to this screen's caller before closing.
 */
package no.talrimex.mobilkontroll.samsung;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.ActionItem;
import no.evromex.fmdm.models.RiskItem;
import no.evromex.fmdm.models.request.PerformActionRequest.PerformActionEnum;
import no.evromex.fmdm.models.response.AppReputation;
import no.evromex.fmdm.models.response.Device;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.evromex.fmdm.models.response.SIM;
import no.evromex.fmdm.models.response.SecurityNotification;
import no.evromex.fmdm.models.response.SecurityNotification.Type;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.global.Constants.Product;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.webroot.models.MalwareFound;

/**
 * Uses the mLogger, mFileCache and mConfig fields inherited from BaseActivity; mLogger is
 * null-checked before each use.
 */
public class ActivityDeviceInfo extends BaseActivity {
	
	/**
	 * Intent extra keys read in onCreate; the device id key is also reused when opening
	 * ActivityAppReputation.
	 */
	public static final String BUNDLE_KEY_DEVICEID 	= "deviceid";
	public static final String BUNDLE_KEY_SIM 		= "sim";
	
	/**
	 * Request code for ActivityPerformAction; onActivityResult reacts only to results carrying
	 * this code.
	 */
	public static final int REQUESTCODE_PERFORMACTION	= 123874;
	
	/**
	 * Set by getDeviceFromCache only when the cached status holds a matching id; if neither this
	 * nor mSimCard ends up set, onResume fills in nothing.
	 */
	private Device			mDevice;
	/**
	 * Set only in SIM mode, and checked first in onResume, so it takes priority over mDevice.
	 */
	private SIM				mSimCard;
	private String 			mDeviceId;
	/**
	 * Phone number sent as the msisdn extra for SIM actions, taken from the SIM or from the
	 * matched device.
	 */
	private String			mMsisdn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deviceinfo);
		
		if(mLogger != null)
			mLogger.log(getClass(), "onCreate()");
		
		// Requires the starting intent to carry extras, since getExtras() is dereferenced
		// directly.
		mDeviceId = getIntent().getExtras().getString(BUNDLE_KEY_DEVICEID);
		// A missing or empty device id selects SIM mode, and the SIM extra must then be present
		// because its phone number is read straight away.
		if(TextUtils.isEmpty(mDeviceId)) {
			mSimCard = (SIM) getIntent().getExtras().getSerializable(BUNDLE_KEY_SIM);
			mMsisdn = mSimCard.getPhonenumber();
		} else {
			getDeviceFromCache(mDeviceId);
		}
		
		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mLogger != null)
			mLogger.log(getClass(), "onPause()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mLogger != null)
			mLogger.log(getClass(), "onResume()");
		// Runs on every resume, so the whole screen is rebuilt from the same fields each time the
		// user returns from another screen.
		if(mSimCard != null) {
			((TelenorTextView)findViewById(R.id.tv_header)).setText(R.string.simcard);
			((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.simcard);
			
			((TelenorTextView)findViewById(R.id.tv_alias)).setText(mSimCard.getSimname());
			((TelenorTextView)findViewById(R.id.tv_description)).setText(getString(R.string.phonenumber_prefix, mSimCard.getPhonenumber()));
			
			// SIM risk rows are plain information: no title, no details and never marked severe.
			List<IItem> items = new ArrayList<>();
			if(!TextUtils.isEmpty(mSimCard.getLastNetworkModel())) {
				items.add(new RiskItem(
					null, 
					getString(R.string.lastnetworkmodel, mSimCard.getLastNetworkModel()), 
					null, 
					false
				));
			}
	
			// A null or zero timestamp means no contact is known and the row is skipped; otherwise
			// the millisecond value is formatted as day, short month name and four-digit year.
			if(mSimCard.getLastNetworkContact() != null && mSimCard.getLastNetworkContact().longValue() != 0) {
				items.add(new RiskItem(
					null, 
					getString(R.string.lastnetworkconnection, DateFormat.format("dd. MMM yyyy", mSimCard.getLastNetworkContact().longValue())), 
					null, 
					false
				));
			}
			
			// With no rows the adapter is never set, so the call to
			// setListViewHeightBasedOnChildren below finds no adapter and leaves the hidden list
			// alone.
			if(items.size() > 0) {
				CustomArrayAdapter riskAdapter = new CustomArrayAdapter(this, items);
				((ListView)findViewById(R.id.lv_risks)).setAdapter(riskAdapter);
			} else {
				findViewById(R.id.lv_risks).setVisibility(View.GONE);
			}
			
			setListViewHeightBasedOnChildren((ListView)findViewById(R.id.lv_risks));
			
			// Asks the parent not to intercept touches that start in the content area; returning
			// false still lets the touch reach the child views.
			findViewById(R.id.ll_content).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
			CustomArrayAdapter adapter = null;
			// Locate is the only action a SIM can offer, and only when location is possible;
			// otherwise the grid is hidden.
			if(mSimCard.getLocationPossible()) {
				List<IItem> actions = new ArrayList<>();				
				actions.add(new ActionItem(getString(R.string.action_locate), R.drawable.location));
				adapter = new CustomArrayAdapter(this, actions);
			}
			if(adapter != null && adapter.getCount() > 0) {
				findViewById(R.id.grid_actions).setVisibility(View.VISIBLE);
				((GridView)findViewById(R.id.grid_actions)).setAdapter(adapter);
				((GridView)findViewById(R.id.grid_actions)).setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Every entry in this grid's adapter is an ActionItem, so the cast holds.
						ActionItem action = (ActionItem)parent.getAdapter().getItem(position);

						// Anti-virus opens its own screen directly; every other action goes
						// through ActivityPerformAction, whose result is handled in
						// onActivityResult.
						if(action.getAction().equals(PerformActionEnum.AntiVirus)) {
							startActivity(new Intent(ActivityDeviceInfo.this, ActivityAntiVirus.class));
						} else {
							Intent intent = new Intent(ActivityDeviceInfo.this, ActivityPerformAction.class);
							// SIM actions are addressed by phone number, whereas device actions
							// below are addressed by device id.
							intent.putExtra("msisdn", mMsisdn);
							intent.putExtra("actionenum", action.getAction().name());
							startActivityForResult(intent, REQUESTCODE_PERFORMACTION);
						}
					}
				});
			} else {
				findViewById(R.id.grid_actions).setVisibility(View.GONE);
			}
			
		} else if(mDevice != null) {
			// Declared final so the layout listener below can read it.
			final TelenorTextView tv_header = (TelenorTextView)findViewById(R.id.tv_header);
			tv_header.setText(mDevice.getModel());
			
			// Listen for changes in the layout to change the gravity of the TextView when its larger than the width
			tv_header.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	            	// getLayout returns null until the text has been laid out, so the check simply
	            	// waits for a later layout pass.
	            	Layout layout = tv_header.getLayout();
	            	if (layout != null) {
	            		int lines = layout.getLineCount();// number of lines
	            		if (lines > 0) {
		            		//if the last line's ellipse count is greater than zero, ellipsis exists
		            		int ellipsisCount = layout.getEllipsisCount(lines - 1);	            		
		            		if (ellipsisCount > 0) {
		            			int paddingLeft = tv_header.getPaddingLeft();
		            			int paddingTop = tv_header.getPaddingTop();
		            			int paddingBottom = tv_header.getPaddingBottom();
		            			// When the last line is cut off with an ellipsis, the right
		            			// padding is dropped to give the text more room and the text is
		            			// centred vertically.
		            			tv_header.setPadding(paddingLeft, paddingTop, 0, paddingBottom);
		            			tv_header.setGravity(Gravity.CENTER_VERTICAL);
		            		}
	            		}
	            	}
	            }
	        });
			
			String model = mDevice.getModel();
			
			if(!TextUtils.isEmpty(model)) {
				// Tests run from most to least specific, so "iphone 6 plus" must come before
				// "iphone 6", and "iphone 6" before plain "iphone"; a model matching none gets the
				// last fallback image, and an empty model keeps the layout's default icon.
				if(model.toLowerCase().contains("ipad")) {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.ipad_air);
				} else if(model.toLowerCase().contains("iphone 6 plus")) {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.iphone6plus);
				} else if(model.toLowerCase().contains("iphone 6")) {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.iphone6);
				} else if(model.toLowerCase().contains("iphone 5")) {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.iphone_5s);
				} else if(model.toLowerCase().contains("iphone 4")) {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.iphone4);
				} else if(model.toLowerCase().contains("iphone")) {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.iphone);
				} else if(model.toLowerCase().contains("samsung")) {
					// A Samsung model that contains none of tab, note or xcover gets the general
					// Samsung image.
					if(model.toLowerCase().contains("tab")) {
						((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.galaxytab_105);
					} else if(model.toLowerCase().contains("note")) {
						((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.galaxy_note);
					} else if(model.toLowerCase().contains("xcover")) {
						((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.samsung_xcover);
					} else {
						((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.galaxy_s4);
					}
				} else if(model.toLowerCase().contains("htc")) {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.htc_one);
				} else {
					((ImageView)findViewById(R.id.iv_deviceIcon)).setImageResource(R.drawable.lg_nexus5);
				}
			}
			
			// Falls back to the model when the alias is empty; if both are empty, the layout's
			// text stays.
			String alias = mDevice.getAlias();
			if(!TextUtils.isEmpty(alias)) {
				((TelenorTextView)findViewById(R.id.tv_alias)).setText(alias);
			} else if(!TextUtils.isEmpty(model)) {
				((TelenorTextView)findViewById(R.id.tv_alias)).setText(model);
			}
			
			final String simName = mDevice.getSimname();
			final String phoneNumber = mDevice.getPhonenumber();
			final String imei = mDevice.getImei();
			
			// Holds up to three lines, in order SIM name, phone number, IMEI, skipping empty ones;
			// the first is shown, and a tap cycles through them when there is more than one.
			final List<String> descriptions = new ArrayList<>();
			
			if(!TextUtils.isEmpty(simName)) {
				descriptions.add(simName);
			}
			
			if(!TextUtils.isEmpty(phoneNumber)) {
				descriptions.add(getString(R.string.phonenumber_prefix, phoneNumber));
			}
			
			if(!TextUtils.isEmpty(imei)) {
				descriptions.add(getString(R.string.imei_prefix, imei));
			}
			
			if(descriptions.size() > 0){
				((TelenorTextView)findViewById(R.id.tv_description)).setText(descriptions.get(0));
				
				if(descriptions.size() > 1) {
					// tv_description is looked up inside the clicked view, so it must be a
					// descendant of ll_deviceinfo.
					findViewById(R.id.ll_deviceinfo).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TelenorTextView tv = (TelenorTextView)v.findViewById(R.id.tv_description);
							String text = tv.getText().toString();
							
							// Finds the shown line to step to the next one, wrapping at the end:
							// with three entries and the IMEI shown (index 2), index becomes 3,
							// which exceeds 2, so the SIM name at 0 is shown; text not in the list
							// gives -1 and then entry 0.
							int index = descriptions.indexOf(text);
							index = index + 1;
							if(index > descriptions.size() -1) {
								index = 0;
							}
							
							tv.setText(descriptions.get(index));
						}
					});
				}
			}
				
			List<IItem> riskItems = new ArrayList<>();
			
			// getSecurityNotifications is used without a null check, so it must return a list,
			// possibly empty.
			if(mDevice.getSecurityNotifications().size() > 0) {
				
				for(SecurityNotification notification : mDevice.getSecurityNotifications()) {
					
					boolean severe = false;
					// Only a severity above zero marks the row severe; a null severity counts as
					// not severe.
					if(notification.getSeverity() != null && notification.getSeverity() > 0) {
						severe = true;
					}
					
					RiskItem item = new RiskItem(notification.getTitle(), notification.getShortDescription(), notification.getDescription(), severe);
					
					// Last-contact notifications carry a Long timestamp as their data, which is
					// cast here and stored on the row.
					if(notification.getType().equals(Type.LAST_CONTACT)) {
						item.setLastContact((Long) notification.getData());
						item.setRiskType(Type.LAST_CONTACT);
					}
					riskItems.add(item);
				}
			}
		
			// Skipped for the TMKDK product. For another device the row appears whenever
			// reputation entries exist; for this device it appears only if at least one listed
			// package is installed here.
			if(!FlavorHelper.getProduct().equals(Product.TMKDK) && mDevice.getAppReputations().size() > 0) {
				boolean found = true;
				if(isCurrentDevice(mDevice)) {
					PackageManager pm = getPackageManager();

					found = false;
					for(AppReputation reputation : mDevice.getAppReputations()) {
						
						try {
							// getPackageInfo throws NameNotFoundException for an absent package,
							// so reaching the next line means the package is installed; the loop
							// stops at the first hit.
							pm.getPackageInfo(reputation.getBundleId(), 0);
							found = true;
							break;
						} catch (NameNotFoundException e) {
						}
					}
				}
				
				if(found) {
					RiskItem item = new RiskItem(null, getString(R.string.appreputation_found), null, true);
					item.setRiskType(Type.APP_REPUTATION);
					riskItems.add(item);
				}
			}
			
			CustomArrayAdapter adapter = null;
			// The current device can only unenroll and, outside TMKDK, open anti-virus; the virus
			// risk row depends on malware recorded on this phone, so it is added only in this
			// branch.
			if(isCurrentDevice(mDevice)) {
				List<IItem> actions = new ArrayList<>();
				
				actions.add(new ActionItem(getString(R.string.action_unenroll), R.drawable.remove_service));
				
				if(!FlavorHelper.getProduct().equals(Product.TMKDK)) {
					
					actions.add(new ActionItem(getString(R.string.sec_tab1_antivirus), R.drawable.webroot));
					
					if(MalwareFound.allMalwareFound().size() > 0) {
						RiskItem item = new RiskItem(null, getString(R.string.virus_found), null, true);
						item.setRiskType(Type.VIRUS);
						riskItems.add(item);
					}
				}
				
				adapter = new CustomArrayAdapter(this, actions);
				
			} else if(mDevice.getIsDeviceEnrolled()){
				List<IItem> actions = new ArrayList<>();
				
				actions.add(new ActionItem(getString(R.string.tv_wipe), R.drawable.delete_all_content));
				
				// Lock is offered to any device whose OS type does not contain "ios", and to iOS
				// only when lock is enabled; getOsType must not be null here.
				if(!mDevice.getOsType().toLowerCase().contains("ios") || mDevice.getIsLockEnabled()) {
					actions.add(new ActionItem(getString(R.string.tv_lock), R.drawable.lock_device));
				}
				
				if(mDevice.getLocationPossible()) {
					actions.add(new ActionItem(getString(R.string.action_locate), R.drawable.location));
				}

				actions.add(new ActionItem(getString(R.string.action_unenroll), R.drawable.remove_service));
				
				adapter = new CustomArrayAdapter(this, actions);
			}

			if(adapter != null && adapter.getCount() > 0) {
				findViewById(R.id.grid_actions).setVisibility(View.VISIBLE);
				((GridView)findViewById(R.id.grid_actions)).setAdapter(adapter);
				((GridView)findViewById(R.id.grid_actions)).setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						ActionItem action = (ActionItem)parent.getAdapter().getItem(position);

						if(action.getAction().equals(PerformActionEnum.AntiVirus)) {
							startActivity(new Intent(ActivityDeviceInfo.this, ActivityAntiVirus.class));
						} else {
							Intent intent = new Intent(ActivityDeviceInfo.this, ActivityPerformAction.class);
							// Device actions are addressed by device id rather than by msisdn.
							intent.putExtra("deviceid", mDevice.getDeviceId());
							intent.putExtra("actionenum", action.getAction().name());
							startActivityForResult(intent, REQUESTCODE_PERFORMACTION);
						}
					}
				});
			} else {
				findViewById(R.id.grid_actions).setVisibility(View.GONE);
			}
			
			// The list is made visible again here because an earlier pass may have hidden it.
			if(riskItems.size() > 0) {
				findViewById(R.id.lv_risks).setVisibility(View.VISIBLE);
				CustomArrayAdapter riskAdapter = new CustomArrayAdapter(this, riskItems);
				((ListView)findViewById(R.id.lv_risks)).setAdapter(riskAdapter);
				((ListView)findViewById(R.id.lv_risks)).setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						RiskItem item = (RiskItem)parent.getAdapter().getItem(position);

						// App reputation opens its own screen for this device id, virus opens
						// anti-virus, and any other risk type is passed whole to the details
						// screen.
						if(item.getRiskType().equals(Type.APP_REPUTATION)) {
							Intent intent = new Intent(ActivityDeviceInfo.this, ActivityAppReputation.class);
							intent.putExtra(BUNDLE_KEY_DEVICEID, mDeviceId);
							startActivity(intent);
						} else if(item.getRiskType().equals(Type.VIRUS)) {
							startActivity(new Intent(ActivityDeviceInfo.this, ActivityAntiVirus.class));
						} else {
							Intent intent = new Intent(ActivityDeviceInfo.this, ActivityRiskDetails.class);
							// The RiskItem goes into the intent as an extra, so it has to be
							// Serializable or Parcelable.
							intent.putExtra("key_riskitem", item);
							startActivity(intent);
						}
					}
				});
				
			} else {
				findViewById(R.id.lv_risks).setVisibility(View.GONE);
			}
			
			setListViewHeightBasedOnChildren((ListView)findViewById(R.id.lv_risks));
			
			// The public getter for requested horizontal spacing exists from API 16 (Jelly Bean),
			// so older versions read the value through reflection instead.
			if(Build.VERSION.SDK_INT > 15) {
				setGridViewHeightBasedOnChildren_POST15((GridView)findViewById(R.id.grid_actions));
			} else {
				setGridViewHeightBasedOnChildren_PRE16((GridView)findViewById(R.id.grid_actions));
			}
			
			findViewById(R.id.ll_content).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
		}
	}
	
	/**
	 * Sizes the list to show every row at once: one risk row is inflated and measured without
	 * constraints, then multiplied by the count, plus a divider between each pair of rows. For
	 * example, 3 rows of 60px with 1px dividers give 3*60 + 1*2 = 182. Every row is assumed to be
	 * as tall as this sample; with no adapter nothing changes.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter != null) {

			// The row is inflated without a parent, so it gets placeholder layout params before it
			// is measured.
			View listItem = getLayoutInflater().inflate(R.layout.listitem_risk, null);
			listItem.setLayoutParams(new LayoutParams(0, 0));
			// UNSPECIFIED lets the sample row take its natural height.
			listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); 
			int totalHeight = listItem.getMeasuredHeight() * listAdapter.getCount();
			LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}
	
	/**
	 * Sizes the grid as two columns: rows = ceil(count / 2), each as tall as one measured action
	 * cell, plus the requested horizontal spacing once per gap between rows. For example, 5
	 * actions give ceil(2.5) = 3 rows; with 100px cells and 8px spacing the height is 300 + 16 =
	 * 316.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setGridViewHeightBasedOnChildren_POST15(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter(); 
		if (listAdapter != null) {

			View listItem = getLayoutInflater().inflate(R.layout.listitem_actions, null);
			// measure(0, 0) is the same as an UNSPECIFIED spec of size 0, so the cell reports its
			// natural size.
			listItem.measure(0, 0);
			int itemsCount = listAdapter.getCount();
			
			// The float division matters: integer division would give 2 rows for 5 items and cut
			// off the last cell.
			float rows = itemsCount/2.0f;
			int totalRows = (int)Math.ceil(rows);
			
			int totalHeight = listItem.getMeasuredHeight() * totalRows;
			int requestedHorizontalSpacing = gridView.getRequestedHorizontalSpacing();
			
			LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight + (requestedHorizontalSpacing * (totalRows-1));
			gridView.setLayoutParams(params);
			gridView.requestLayout();
		}
	}
	
	/**
	 * Same arithmetic as the API 16 version, but the spacing is read from GridView's field by
	 * reflection.
	 */
	private void setGridViewHeightBasedOnChildren_PRE16(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter(); 
		if (listAdapter != null) {

			View listItem = getLayoutInflater().inflate(R.layout.listitem_actions, null);
			listItem.measure(0, 0);
			int itemsCount = listAdapter.getCount();
			
			float rows = itemsCount/2.0f;
			int totalRows = (int)Math.ceil(rows);
			
			int totalHeight = listItem.getMeasuredHeight() * totalRows;
			int requestedHorizontalSpacing = 0;
			
			// GridView has no public getter for the spacing before API 16
			try {
				// getDeclaredField looks only at the runtime class itself, so a subclass or a
				// renamed field throws, and any exception leaves the spacing at 0, giving rows
				// with no gap between them.
				Field field = gridView.getClass().getDeclaredField("mRequestedHorizontalSpacing");
				field.setAccessible(true);
				requestedHorizontalSpacing = field.getInt(gridView);
			} catch (Exception e) {
			}
			
			LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight + (requestedHorizontalSpacing * (totalRows-1));
			gridView.setLayoutParams(params);
			gridView.requestLayout();
		}
	}
	
	/**
	 * Scans the cached status for the first device whose id matches without regard to case, and
	 * sets both mDevice and mMsisdn from it; with no cache or no match, both stay null.
	 */
	private void getDeviceFromCache(String deviceId) {
		if(!TextUtils.isEmpty(deviceId)) {
			GetStatusResponse status = mFileCache.GetDeviceStatusCache();
			if(status != null) {
				for(Device device : status.getDevices()) {
					if(device.getDeviceId().equalsIgnoreCase(deviceId)) {
						mDevice = device;
						mMsisdn = device.getPhonenumber();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Compares the UUID stored in mConfig with the device's IMEI; an empty UUID means no device
	 * counts as the current one.
	 */
	private boolean isCurrentDevice(Device device) {
		String currentIMEI = mConfig.getUUID(false);
		
		if(!TextUtils.isEmpty(currentIMEI))
			return currentIMEI.equals(device.getImei());
		else
			return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only results from the perform-action screen are handled: code 12 is forwarded to this
		// screen's caller and this screen closes, while any other code leaves it open.
		if(requestCode == REQUESTCODE_PERFORMACTION) {
			if(resultCode == 12) {
				
				setResult(resultCode);
				finish();
			} 
		}
	}
}
