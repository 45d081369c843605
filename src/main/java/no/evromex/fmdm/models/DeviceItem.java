/*
 * Builds one device row for a list adapter and turns a tap on the row's top pending task into the
 * action that task asks for. getView fills a new or recycled row from the constructor's final
 * fields: model name and icon, status text, a flag marker, a click that posts the device id on the
 * bus, and up to three task slots plus an overflow marker. onClick acts only on the first task and
 * dispatches by its type. It can install or uninstall an app from queues stored in Config as JSON,
 * open a password dialog that leads to account setup, or start a system or app screen. The install
 * and uninstall queues are parsed from Config once and then kept on this instance, while the
 * exchange queue is parsed again on every exchange tap.
 */
package no.evromex.fmdm.models;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.TDCommunicationService;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.request.GetELMLicenseRequest;
import no.evromex.fmdm.models.request.ReportRequest;
import no.talrimex.mobilkontroll.samsung.ActivityEula;
import no.talrimex.mobilkontroll.samsung.ActivityPreferences;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.DeviceClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.RefreshFromCacheEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.ExchangeQueue;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.global.InstallApk;
import no.talrimex.mobilkontroll.samsung.global.InstallQueue;
import no.talrimex.mobilkontroll.samsung.global.UninstallApk;
import no.talrimex.mobilkontroll.samsung.global.UninstallQueue;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungExchangeHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SonyExchangeHelper;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.json.JSONException;

public class DeviceItem implements IItem, View.OnClickListener {

	/**
	 * The injected fields are filled by the application's inject call at the end of the
	 * constructor, so they are null until the constructor returns.
	 */
	@Inject
    MainThreadBus mBus;
    @Inject
    Config mConfig;
	@Inject
	DeviceManager mDeviceManager;
	@Inject
	Functions mFunctions;

    private final String deviceModel;
    private final String deviceStatus;
    private final String deviceId;
    private final boolean isFlagged;
    /**
     * Ordered task list that may be null or empty, in which case no task rows show. Only index 0
     * can be acted on, indices 1 and 2 are shown greyed out, and a fourth entry only reveals the
     * overflow marker.
     */
    private final List<UserTask> userTasks;

    /**
     * Parsed lazily from the "keyUnInstallApks" config value on the first uninstall tap. If
     * parsing throws, it stays null, so the next tap tries again.
     */
    private UninstallQueue mUninstallQueue = null;
    /**
     * Parsed lazily from "keyInstallApks" in the same way. installApplication writes it back to
     * Config after each attempt.
     */
    private InstallQueue mInstallQueue = null;
    /**
     * Rebuilt from "setupExchange" on every exchange tap and then read again by setupExchange when
     * the dialog's OK button is pressed.
     */
    private ExchangeQueue mExchangeQueue = null;
    
    /**
     * The final fields are assigned before injection runs, and the application context must
     * already exist because it is cast to FMDMApplication here.
     */
    public DeviceItem(final String deviceModel, final String deviceStatus, final String deviceId, final boolean isFlagged, final List<UserTask> userTasks){
        this.deviceModel = deviceModel;
        this.deviceStatus = deviceStatus;
        this.deviceId = deviceId;
        this.isFlagged = isFlagged;
        this.userTasks = userTasks;

        ((FMDMApplication)FMDMApplication.getAppContext()).inject(this);
    }

    @Override
    public int getViewType() {
        // The adapter uses this ordinal to pass back only views that device rows created, which
        // getView relies on when it casts the tag to ViewHolder.
        return CustomArrayAdapter.RowType.DEVICE_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        final ViewHolder holder;
        // A fresh row is inflated and its children are looked up once, then cached in the tag. A
        // recycled row reuses the cached holder but keeps whatever state its previous device left
        // behind.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listitem_device, null);
            holder.tv_header = (TelenorTextView) view.findViewById(R.id.tv_header);
            holder.tv_description = (TelenorTextView) view.findViewById(R.id.tv_description);
            holder.iv_deviceIcon = (ImageView) view.findViewById(R.id.iv_deviceIcon);
            holder.tv_flagged = (TelenorTextView) view.findViewById(R.id.tv_flagged);
            holder.rl_devicestatus = (RelativeLayout) view.findViewById(R.id.rl_devicestatus);
            holder.ll_tasks = (LinearLayout) view.findViewById(R.id.ll_tasks);
            holder.rl_task1 = (RelativeLayout) view.findViewById(R.id.rl_task1);
            holder.rl_task2 = (RelativeLayout) view.findViewById(R.id.rl_task2);
            holder.rl_task3 = (RelativeLayout) view.findViewById(R.id.rl_task3);
            holder.tv_task1header = (TelenorTextView) view.findViewById(R.id.tv_task1header);
            holder.tv_task2header = (TelenorTextView) view.findViewById(R.id.tv_task2header);
            holder.tv_task3header = (TelenorTextView) view.findViewById(R.id.tv_task3header);
            holder.tv_task1description = (TelenorTextView) view.findViewById(R.id.tv_task1decription);
            holder.tv_task2description = (TelenorTextView) view.findViewById(R.id.tv_task2decription);
            holder.tv_task3description = (TelenorTextView) view.findViewById(R.id.tv_task3decription);
            holder.iv_task1icon = (ImageView) view.findViewById(R.id.iv_task1icon);
            holder.iv_task2icon = (ImageView) view.findViewById(R.id.iv_task2icon);
            holder.iv_task3icon = (ImageView) view.findViewById(R.id.iv_task3icon);
            holder.tv_tasksOverflow = (TelenorTextView) view.findViewById(R.id.tv_tasksOverflow);
            view.setTag(holder);
        } else {
        	view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        holder.tv_header.setText(deviceModel);
        holder.tv_description.setText(deviceStatus);
        if(isFlagged){
            holder.tv_flagged.setVisibility(View.VISIBLE);
        } else {
            holder.tv_flagged.setVisibility(View.GONE);
        }

        // The listener reads the id back from the tag when the row is tapped, so it posts the id
        // of the device bound to the row most recently.
        holder.rl_devicestatus.setTag(deviceId);
        holder.rl_devicestatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceClickedEvent event = new DeviceClickedEvent();
                String devId = (String)v.getTag();
                event.setDeviceId(devId);
                mBus.post(event);
            }
        });

        // The tests run in order and the first match wins, so specific strings come before broader
        // ones. "iPhone 6 Plus" lowercases to "iphone 6 plus" and hits the 6 Plus icon before the
        // plain "iphone 6" test can match. Lowercasing makes these tests case-insensitive, except
        // the SIM card test, which compares the exact text with a string resource. A null or empty
        // model leaves whatever icon the recycled view already had.
        if(!TextUtils.isEmpty(deviceModel)){
            if(deviceModel.toLowerCase().contains("ipad")){
                holder.iv_deviceIcon.setImageResource(R.drawable.ipad_air);
            }else if(deviceModel.toLowerCase().contains("iphone 6 plus")){
                holder.iv_deviceIcon.setImageResource(R.drawable.iphone6plus);
            }else if(deviceModel.toLowerCase().contains("iphone 6")){
                holder.iv_deviceIcon.setImageResource(R.drawable.iphone6);
            }else if(deviceModel.toLowerCase().contains("iphone 5")){
                holder.iv_deviceIcon.setImageResource(R.drawable.iphone_5s);
            }else if(deviceModel.toLowerCase().contains("iphone 4")){
                holder.iv_deviceIcon.setImageResource(R.drawable.iphone4);
            }else if(deviceModel.toLowerCase().contains("iphone")){
                holder.iv_deviceIcon.setImageResource(R.drawable.iphone);
            }else if(deviceModel.toLowerCase().contains("samsung")){
            	// Inside this branch, "tab" is tested before "note" and "xcover". A model with
            	// none of them falls through to the default image for that brand.
            	if(deviceModel.toLowerCase().contains("tab")){
            		holder.iv_deviceIcon.setImageResource(R.drawable.galaxytab_105_staende);
                }else if(deviceModel.toLowerCase().contains("note")){
              		holder.iv_deviceIcon.setImageResource(R.drawable.galaxy_note);
                }else if(deviceModel.toLowerCase().contains("xcover")){
            		holder.iv_deviceIcon.setImageResource(R.drawable.samsung_xcover);
                }else{
                    holder.iv_deviceIcon.setImageResource(R.drawable.galaxy_s4);
                }
            }else if(deviceModel.toLowerCase().contains("htc")){
                holder.iv_deviceIcon.setImageResource(R.drawable.htc_one);
            }else if(deviceModel.equals(FMDMApplication.getAppContext().getString(R.string.simcard))){
                holder.iv_deviceIcon.setImageResource(R.drawable.simcard);
            }else{
                // Any non-empty model that matched nothing above gets a generic phone image.
                holder.iv_deviceIcon.setImageResource(R.drawable.lg_nexus5);
            }
        }

        // All task views are hidden first because a recycled row may still show another device's
        // tasks. Each slot is then made visible only if a task fills it.
        holder.ll_tasks.setVisibility(View.GONE);
        holder.rl_task1.setVisibility(View.GONE);
        holder.rl_task2.setVisibility(View.GONE);
        holder.rl_task3.setVisibility(View.GONE);
        holder.tv_tasksOverflow.setVisibility(View.GONE);
        if(userTasks != null && userTasks.size() > 0){
            for(int i = 0;i<userTasks.size();i++){
                final UserTask task = userTasks.get(i);
                // A null entry leaves its slot hidden but still uses up its index, so it shifts
                // the tasks after it.
                if(i == 0){ //top task
                    if(task != null){
                        holder.ll_tasks.setVisibility(View.VISIBLE);
                        holder.rl_task1.setVisibility(View.VISIBLE);
                        // Only the top slot gets this item as its click listener. This matches
                        // onClick, which always acts on userTasks.get(0).
                        holder.rl_task1.setOnClickListener(this);
                        holder.tv_task1header.setText(task.getTitle());
                        if(task.isDecriptionVisible()){
                            holder.tv_task1description.setText(task.getDescription());
                            holder.tv_task1description.setVisibility(View.VISIBLE);
                        }else{
                            holder.tv_task1description.setVisibility(View.GONE);
                        }
                        if(task.getIcon() != null){
                            holder.iv_task1icon.setImageDrawable(task.getIcon());
                        }else{
                            // INVISIBLE hides the icon but keeps its layout space.
                            holder.iv_task1icon.setVisibility(View.INVISIBLE);
                        }
                    }
                }else if(i == 1){ //mid task
                    // The second slot shows a task queued behind the top one, so its header and
                    // description use the disabled text color and its icon is greyed.
                    if(task != null){
                        holder.rl_task2.setVisibility(View.VISIBLE);
                        holder.tv_task2header.setText(task.getTitle());
                        if(task.isDecriptionVisible()){
                            holder.tv_task2description.setText(task.getDescription());
                            holder.tv_task2description.setVisibility(View.VISIBLE);
                            holder.tv_task2description.setTextColor(FMDMApplication.getAppContext().getResources().getColor(R.color.text_disabled));
                        }else{
                            holder.tv_task2description.setVisibility(View.GONE);
                        }
                        if(task.getIcon() != null){
                            holder.iv_task2icon.setImageDrawable(task.getIcon());
                        }else{
                            holder.iv_task2icon.setVisibility(View.INVISIBLE);
                        }
                        holder.iv_task2icon.setEnabled(false);
                        holder.iv_task2icon.setFocusable(false);
                        holder.iv_task2icon.setClickable(true);
                        ColorMatrix matrix = new ColorMatrix();
                        // A saturation of 0 maps every color to a shade of grey, so the icon keeps
                        // its shape but looks disabled.
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        holder.iv_task2icon.setColorFilter(filter);

                        holder.tv_task2header.setTextColor(FMDMApplication.getAppContext().getResources().getColor(R.color.text_disabled));
                    }
                }else if(i == 2){ //bot task
                    // The third slot uses the same greyed styling as the second.
                    if(task != null){
                        holder.rl_task3.setVisibility(View.VISIBLE);
                        holder.tv_task3header.setText(task.getTitle());
                        if(task.isDecriptionVisible()){
                            holder.tv_task3description.setText(task.getDescription());
                            holder.tv_task3description.setVisibility(View.VISIBLE);
                            holder.tv_task3description.setTextColor(FMDMApplication.getAppContext().getResources().getColor(R.color.text_disabled));
                        }else{
                            holder.tv_task3description.setVisibility(View.GONE);
                        }
                        if(task.getIcon() != null){
                            holder.iv_task3icon.setImageDrawable(task.getIcon());
                        }else{
                            holder.iv_task3icon.setVisibility(View.INVISIBLE);
                        }
                        holder.iv_task3icon.setEnabled(false);
                        holder.iv_task3icon.setFocusable(false);
                        holder.iv_task3icon.setClickable(true);
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        holder.iv_task3icon.setColorFilter(filter);

                        holder.tv_task3header.setTextColor(FMDMApplication.getAppContext().getResources().getColor(R.color.text_disabled));
                    }
                }else if(i == 3){
                    holder.tv_tasksOverflow.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the first task is handled. A null first entry makes the tap do nothing.
        if(userTasks == null || userTasks.size() == 0){
            return;
        }
        final Context context = view.getContext();
        UserTask task = null;
        try {
            task = userTasks.get(0);
            if (task == null) return;
        } catch (IndexOutOfBoundsException e) {
        }

        // Task types not listed here reach the default branch and do nothing.
        switch (task.getTaskType()) {
            case Install:
                // For install and uninstall, the task data is the package uid. It must equal the
                // uid at the head of the stored queue, or nothing happens.
                String uid = task.getData();
                if (uid == null || uid.length() == 0) return;
                installApplication(context, uid);
                break;
            case Uninstall:
                uid = task.getData();
                if (uid == null || uid.length() == 0) return;
                uninstallApplication(context, uid);
                break;
            case Exchange:
                uid = task.getData();
                if (TextUtils.isEmpty(uid)) return;
                // The queue is parsed again on every tap. If the stored JSON is unreadable, the
                // setting is set to null and the tap ends.
                String queueString = mConfig.getStringValue("setupExchange");
                try {
                    mExchangeQueue = new ExchangeQueue(queueString);
                } catch (JSONException e) {
                    mConfig.setValue("setupExchange", null);
                    return;
                }
                ExchangeSettings dummy = new ExchangeSettings();
                if (TextUtils.isEmpty(uid)) return;
                dummy.mEmailAddress = uid;
                // The placeholder carries only the email address, which is passed to
                // getSetupExchange. The settings it returns supply the address shown in the prompt
                // and are later handed to setupExchange.
                final ExchangeSettings es = mExchangeQueue.getSetupExchange(dummy);

                final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
                TextView tv_password = ((TextView) dialogView.findViewById(R.id.tv_password));
                tv_password.setText(context.getResources().getString(R.string.provide_password, es.mEmailAddress));
                new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(dialogView)
                .setTitle(R.string.setup_exchange_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty field closes the dialog with no effect. Text made only of
						// spaces, such as "   ", passes this check but trims to "", so
						// setupExchange then returns without doing anything.
						EditText et_password = (EditText) dialogView.findViewById(R.id.et_password);
						if (et_password != null) {
							Editable et = et_password.getText();
							if (et != null && !TextUtils.isEmpty(et.toString())) {
								setupExchange(context, es, et.toString().trim());
							}
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
                .show();
                break;
            case AcceptSamsungEula:
                // Nothing else is done locally. The request goes out on the bus with a flag asking
                // for a dialog when its response arrives.
                GetELMLicenseRequest request = new GetELMLicenseRequest();
                request.setShowDialogOnResponse(true);
                mBus.post(request);
                break;
            case EnableScreenLock:
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                // NEW_TASK lets startActivity work even when the view's context is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case AcceptLocationEula:
                // Any of these map entries may be missing. A missing boolean is sent as false and
                // a missing status as 0, while the url is passed on as is, even when null.
                String url = (String) task.getFromDataMap("key_show_location_eula_url");
                Boolean showLocationEula = (Boolean) task.getFromDataMap("key_show_location_eula");
                Integer eulaStatus = (Integer) task.getFromDataMap("key_eula_status");
                intent = new Intent(context, ActivityEula.class);
                intent.putExtra("key_show_location_eula", showLocationEula == null ? false : showLocationEula.booleanValue());
                intent.putExtra("key_show_location_eula_url", url);
                intent.putExtra("key_eula_status", eulaStatus == null ? 0 : eulaStatus.intValue());
                context.startActivity(intent);
                break;
            case SecureEmail:
            	intent = new Intent(context, ActivityPreferences.class);
            	context.startActivity(intent);
            	break;
            case EnableDeviceAdmin:
            	intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            	// The system screen asks the user to grant device admin to the component
            	// DeviceManager returns, showing an explanation built from a resource string.
            	intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceManager.getComponentName());
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, StringHelper.getCorrectProductString(R.string.device_manager_avtication_message));
	            context.startActivity(intent);
            	break;
            case EnableUnknownSources:
                // API 14 and above opens the security settings, and older versions open the
                // application settings. The toast is posted first so the user is told which option
                // to select.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                	intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                } else {
                	intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                }
                mBus.post(new ToastEvent(R.string.toast_selectUnknownSources));
	            context.startActivity(intent);
            	break;
            default:
                break;
        }
    }
    /**
     * Acts only when uid matches the head of the uninstall queue. If the app holds the enterprise
     * management permission, it tries a silent uninstall first. If the permission is missing or
     * the silent call returns false, it opens the system uninstall screen for the package. The
     * queue itself is never changed here.
     */
    private void uninstallApplication(Context context, String uid) {
        if (mUninstallQueue == null) {
            String temp = mConfig.getStringValue("keyUnInstallApks");
            try {
                mUninstallQueue = new UninstallQueue(temp);
            }
            catch (JSONException e) {
                // Do nothing;
            }
        }
        if (mUninstallQueue != null && mUninstallQueue.getUninstallCount() != 0) {
            UninstallApk ua = mUninstallQueue.getFirstUninstallApk();
            if (ua.uid.equals(uid)) {
            	if (!SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_APP_MGMT") || !uninstallSilentSamsung(ua.uid)) {
            		Uri uri = Uri.parse("package:" + ua.uid);
                    Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            		context.startActivity(intent);
            	}
            }
        }
    }
    
    /**
     * Acts only when uid matches the head of the install queue. A local APK must exist on disk,
     * and a successful silent install returns at once without counting a retry. Otherwise the
     * installer opens on the file, or the store page opens for a store entry.
     */
    private void installApplication(Context context, String uid) {
        if (mInstallQueue == null) {
            String temp = mConfig.getStringValue("keyInstallApks");
            try {
                mInstallQueue = new InstallQueue(temp);
            }
            catch (JSONException e) {
                // Do nothing;
            }
        }
        if (mInstallQueue != null && mInstallQueue.getInstallCount() != 0) {
            InstallApk ia = mInstallQueue.getFirstInstallApk();
            if (ia.uid.equals(uid)) {
                Uri uri;
                if (!ia.isMarketApk()) {
                    File f = new File(ia.path);
                    if (!f.exists()) return;
                    if (!SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_APP_MGMT") || !installSilentSamsung(f)) {
                    	uri = Uri.fromFile(f);
                    } else {
                    	return;
                    }
                }
                else {
                    uri = Uri.parse("market://details?id=" + ia.uid);
                }
                // The retry count is raised and the queue saved before the intent is launched, so
                // an attempt counts even if the launch fails and its exception is swallowed.
                mInstallQueue.incrementRetries(ia);
                try {
                    mConfig.setValue("keyInstallApks", mInstallQueue.allToJSON());
                }
                catch (JSONException e) {
                    // Do nothing;
                }
                try {
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	if (ia.isMarketApk()) {
                		intent.setData(uri);
                	} else {
                		// A local file needs the package-archive MIME type so the system package
                		// installer handles it. A store URI is set as data alone.
                		intent.setDataAndType(uri, "application/vnd.android.package-archive");
                	}
    				context.startActivity(intent);
                }
                catch(Exception e) {
                }
            }
        }
    }

    /**
     * Returns true only when the enterprise application policy reports success. Any exception
     * leaves it false, which makes the caller fall back to the visible installer. The progress
     * spinner is shown before the call and is not hidden here.
     */
    private boolean installSilentSamsung(File file) {
    	boolean status = false;
		try {
			EnterpriseDeviceManager mEDM = mFunctions.getEnterpriseDeviceManager();
			ApplicationPolicy ap = mEDM.getApplicationPolicy();
			mBus.post(new ShowProgressSpinnerEvent(true));
			status = ap.installApplication(file.getAbsolutePath(), false);
		} catch (Exception e) {
			// Do nothing
		}
		return status;
    }

    @SuppressWarnings("deprecation")
	private boolean uninstallSilentSamsung(String packageName) {
    	boolean status = false;
		try {
			EnterpriseDeviceManager mEDM = mFunctions.getEnterpriseDeviceManager();
			ApplicationPolicy ap = mEDM.getApplicationPolicy();
			mBus.post(new ToastEvent(R.string.txt_uninstall));
			status = ap.uninstallApplication(packageName, false);
		} catch (Exception e) {
			// Do nothing
		}
		return status;
    }

    /**
     * Runs only with a non-empty password and chooses the setup path by device vendor: Samsung
     * first, then Sony, then the FennoLix client if preferred or if any client is allowed. Any
     * other device does nothing.
     */
    @SuppressWarnings("deprecation")
	private void setupExchange(Context context, ExchangeSettings es, String password) {
        if (!TextUtils.isEmpty(password)) {
            // The password is stored on the queued settings object itself, so the later save of
            // the queue includes it.
            es.mPassword = password;
            if (SamsungExchangeHelper.isSamsungSigned()) {
            	// Without the vendor account API, the entry is dropped from the setup list, a
            	// client-not-found error is reported, the queue is saved, and the cached screens
            	// are refreshed.
            	if (!SamsungExchangeHelper.hasSamsungExchangeApi()) {
            		mExchangeQueue.removeSetupExchange(es);
            		mBus.post(new ReportRequest(Tasks.TaskType.Exchange, ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND));
                    try {
                        mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
                    }
                    catch (JSONException e) {
                        // Do nothing
                    }
                    mBus.post(new RefreshFromCacheEvent());
            	} else {
	            	SamsungExchangeHelper exchangeHelper = new SamsungExchangeHelper(es);
	            	// Only ERROR_EXCHANGE_UNKNOWN_ERROR counts as a failed attempt. Each failure
	            	// adds one retry, and when retries goes from 2 to 3 the entry is removed and
	            	// reported as cancelled. Any other return value is handled as success: the
	            	// retries reset to 0, the entry moves to the provision list, and status 0 is
	            	// reported.
	            	if (exchangeHelper.setupAccount() == ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR) {
	            		es.retries++;
	            		if (es.retries == 3) {
		            		mExchangeQueue.removeSetupExchange(es);
		            		mBus.post(new ReportRequest(Tasks.TaskType.Exchange, ErrorCodes.ERROR_EXCHANGE_USER_CANCELLED));
	            		}
	            	} else {
	            		es.retries = 0;
	            		mExchangeQueue.moveExchangeFromSetupToProvision(es);
	            		mConfig.setValue("key_startupIntent", Config.DEFAULT_STRING_VALUE);
	            		mBus.post(new ReportRequest(Tasks.TaskType.Exchange, 0));
	            	}
	                // The queue is saved and the screens refreshed after both outcomes, so the
	                // retry count survives a restart.
	                try {
	                    mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
	                }
	                catch (JSONException e) {
	                    // Do nothing
	                }
	                mBus.post(new RefreshFromCacheEvent());
            	}
            }
            else if (SonyExchangeHelper.isSonySigned()) {
            	// In this branch the entry leaves the setup list before the attempt, so it is
            	// never retried. The report carries the session key of the settings.
            	mExchangeQueue.removeSetupExchange(es);
            	ReportRequest request = new ReportRequest(Tasks.TaskType.Exchange, 0);
            	request.getInnerResponse().setSessionKey(es.sessionKey);
                try {
                    mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
                }
                catch (JSONException e) {
                    // Do nothing
                }
                mBus.post(new RefreshFromCacheEvent());
                if (!SonyExchangeHelper.hasSonyExchangeApi()) {
                	request.getInnerResponse().getExchangeReport().setStatusCode(ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND);
                } else {
	            	SonyExchangeHelper exchangeHelper = new SonyExchangeHelper(es);
	            	int status = exchangeHelper.setupAccount();
	            	// A zero status leaves the report's status code unchanged. Any other value is
	            	// copied into it.
	            	if (status != 0) {
	            		request.getInnerResponse().getExchangeReport().setStatusCode(status);
	            	}
                }
                // The report is posted after the save and refresh, whatever the outcome.
                mBus.post(request);
            }
            else if (es.preferredExchangeClient == ExchangeSettings.PreferredExchangeClient.FennoLix || es.preferredExchangeClient == ExchangeSettings.PreferredExchangeClient.Any) {
                RegisterRequest req = new RegisterRequest();
                req.agentPackageName = TDCommunicationService.getTDPackageName(context);
                // With no agent package found, the entry moves to the report list with a
                // client-not-found status and the queue is saved. No request is sent.
                if (req.agentPackageName == null) {
                    es.statusCode = ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND;
                    mExchangeQueue.moveExchangeFromSetupToReport(es);
                    try {
                        mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
                    }
                    catch (JSONException e) {
                        // Do nothing
                    }
                }
                else if (es.verifyParamtersFennoLix()) {
                    req.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";
                    req.clientPackageName = context.getPackageName();
                    req.clientServiceClassName = "com.garravel.android.aidl.TDCommunicationService";
                    req.isResponse = 0;
                    req.clientName = "EXAMPLECO";
                    es.mPassword = password;
                    // The retry count is raised and saved before the registration command is sent,
                    // so it includes attempts whose results arrive later.
                    es.retries++;
                    try {
                        mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
                    }
                    catch (JSONException e) {
                        // Do nothing
                    }
                    TDCommunicationService.sendRegistrationCommand(context, req, es);
                }
            }
        }
    }

    /**
     * Caches a row's child views so a recycled row avoids repeated findViewById calls. It is
     * stored as the row view's tag in getView.
     */
    class ViewHolder {
        TelenorTextView tv_header;
        TelenorTextView tv_description;
        TelenorTextView tv_flagged;
        ImageView iv_deviceIcon;
        String deviceId;
        RelativeLayout rl_devicestatus;

        LinearLayout ll_tasks;
        RelativeLayout rl_task1;
        RelativeLayout rl_task2;
        RelativeLayout rl_task3;

        TelenorTextView tv_task1header;
        TelenorTextView tv_task2header;
        TelenorTextView tv_task3header;

        TelenorTextView tv_task1description;
        TelenorTextView tv_task2description;
        TelenorTextView tv_task3description;

        ImageView iv_task1icon;
        ImageView iv_task2icon;
        ImageView iv_task3icon;

        TelenorTextView tv_tasksOverflow;
    }
}
