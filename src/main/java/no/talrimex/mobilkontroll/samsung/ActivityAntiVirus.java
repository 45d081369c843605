/*
 * Shows one list of found malware, quarantined items and ignored items, and lets the user start a
 * scan or quarantine or delete the rows they have checked. The checked rows are kept in
 * checkedApps and checkedFiles, which list-row bus events fill and the quarantine and delete
 * buttons read. Deleting apps first tries a silent uninstall through the enterprise application
 * policy. If that fails, it chains system uninstall dialogs through onActivityResult, one app at a
 * time. The quarantine engine calls back through the QuarantineDelegate methods, and scan progress
 * arrives as messages on CallbackHandler.
 */
package no.talrimex.mobilkontroll.samsung;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.MalwareIgnoreItemApp;
import com.obdator.engine.MalwareIgnoreItemFile;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.Scanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.IgnoreListItem;
import no.evromex.fmdm.models.ListHeader;
import no.evromex.fmdm.models.QuarantineListItem;
import no.evromex.fmdm.models.VirusItem;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.events.MalwareChechedEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;
import no.talrimex.mobilkontroll.samsung.webroot.WebRootHelper;
import no.talrimex.mobilkontroll.samsung.webroot.models.MalwareFound;

/**
 * Implements QuarantineDelegate so the quarantine engine can report start and completion to this
 * screen and ask it to uninstall apps.
 */
public class ActivityAntiVirus extends BaseActivity implements QuarantineDelegate {

    /**
     * Results for the three details request codes are not matched in onActivityResult; the list is
     * rebuilt in onResume when the details screen closes instead.
     */
    public static final int REQUEST_CODE_IGNORE_DETAILS =156;
    /**
     * The ignore keys carry the entry's position in the ignore list, not a path or package name.
     */
    public static final String BUNDLE_KEY_IGNORE_FILE_INDEX = "bundle_key_ifi";
    public static final String BUNDLE_KEY_IGNORE_APP_INDEX = "bundle_key_ipi";
    public static final int REQUEST_CODE_QUARANTINE_DETAILS = 154;
    public static final int REQUEST_CODE_VIRUS_DETAILS = 155;
    /**
     * Used both for a found file's path and for a quarantine entry's stored file path; the request
     * code tells the details screen's caller which one was sent.
     */
    public static final String BUNDLE_KEY_FILEPATH = "bundle_key_filepath";
    public static final String BUNDLE_KEY_PACKAGENAME = "bundle_key_packagename";
    public static final String ACTION_SECURITY_MALWARE_FOUND = "action_malware_found";

    private ListView lv_viruses;

    private ProgressDialog progressDialog;
    /**
     * Created with the activity, so its messages are handled on the main thread; it is passed to
     * the scan so scan progress can update the dialog and list.
     */
    private CallbackHandler mCallbackHandler =   new CallbackHandler();
    /**
     * Current selection, kept in step with the row checkboxes by onMalwareCheckedEvent; after an
     * action the lists are replaced rather than cleared.
     */
    private List<MalwareFoundItemApp> checkedApps =   new ArrayList<>();
    private List<MalwareFoundItemFile> checkedFiles =   new ArrayList<>();

    /**
     * Quarantine dialog, kept apart from progressDialog, which belongs to the scan.
     */
    private ProgressDialog m_dlg = null;
    /**
     * Posts quarantine callbacks to the main thread so they can touch views whatever thread they
     * arrive on.
     */
    private Handler m_handler = new Handler();

    /**
     * Used for uninstall dialogs started from uninstallApp during quarantine; its result only
     * wakes the waiting thread.
     */
    private final int WEBROOT_UNINSTALL_REQUEST_CODE = 445;

    // Request code for WebRoot manual scan package removal..
    private static final int WEBROOT_UNINSTALL_MANUAL_REQUEST_CODE = 485;

    /**
     * Monitor shared by uninstallApp, which waits on it, and onActivityResult, which notifies it;
     * being static, all instances share it.
     */
    private static volatile Object m_uninstallSignal = new Object();

    /**
     * Returns true only when the permission check passes and every checked app uninstalls. Each
     * removed app is dropped from the stored list and from checkedApps. Example: three apps
     * checked and one fails, so failed is 1, the result is false, and checkedApps keeps only the
     * failed app. If the check fails, checkedApps is left untouched.
     */
    private boolean uninstallWithSamsung() {
        int failed = 0;
        boolean removedApp = false;
        boolean success = SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_APP_MGMT");
        try {
            if (success) {
                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();
                ApplicationPolicy ap = edm.getApplicationPolicy();
                List<MalwareFoundItemApp> deletedApps = new ArrayList<>();
                for (MalwareFoundItemApp app : checkedApps) {
                    boolean deleted = ap.uninstallApplication(app.getPackageName(), false);
                    if(deleted){
                        MalwareFoundAppList.removePackage(this, app.getPackageName());
                        deletedApps.add(app);
                    } else {
                        failed++;
                    }
                }
                // Removal runs in a second loop because removing from checkedApps inside the
                // for-each above would throw ConcurrentModificationException.
                for(MalwareFoundItemApp app : deletedApps){
                    if(checkedApps.contains(app)){
                        checkedApps.remove(app);
                    }
                }

                if(failed == 0 ){
                    removedApp = true;
                }
            }
        } catch (Exception e) {
        }
        // An exception in the policy calls skips the rest and leaves false, which sends the caller
        // to the manual uninstall dialog.
        return removedApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_antivirus);

        this.lv_viruses = (ListView) findViewById(R.id.lv_viruses);

        fillList();

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.b_scanNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only one scan at a time; a second tap just shows an information message.
                if (Scanner.scanInProgress()) {
                    UserFeedbackEvent event = new UserFeedbackEvent(getString(R.string.scan_in_progress));
                    event.setType(UserFeedbackEvent.Type.INFORMATION);
                    mBus.post(event);
                } else {
                    // Progress messages come back through mCallbackHandler. Resetting the
                    // repeating scan after a manual run pushes the next scheduled scan back.
                    WebRootHelper.runFullSystemScan(mCallbackHandler);
                    WebRootHelper.resetRepeatingSystemScan();
                }
            }
        });

        findViewById(R.id.b_quarantine).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Files are merged first and apps after into one list, because the quarantine
                // engine takes both kinds together.
                List<MalwareFoundItem> checkedItems = new ArrayList<>();
                for (MalwareFoundItemFile file : checkedFiles) {
                    checkedItems.add(file);
                }

                for (MalwareFoundItemApp app : checkedApps) {
                    checkedItems.add(app);
                }
                if (checkedItems != null && checkedItems.size() > 0) {
                    // The boolean result is not acted on; completion is reported later through
                    // quarantineComplete.
                    if(Quarantine.startQuarantine(ActivityAntiVirus.this, ActivityAntiVirus.this, checkedItems)){
                        //quarantine requested
                    }
                }
                // The selection is dropped right away; the engine works from checkedItems.
                checkedApps = new ArrayList<>();
                checkedFiles = new ArrayList<>();
            }
        });

        findViewById(R.id.b_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // With nothing checked, no toast and no refresh.
                if (checkedFiles.size() == 0 && checkedApps.size() == 0)
                    return;
                int failed = 0;
                if(checkedFiles.size() > 0) {
                    List<MalwareFoundItemFile> deletedFiles = new ArrayList<>();
                    for (MalwareFoundItemFile file : checkedFiles) {
                        boolean deleted = false;
                        File f = new File(file.getFilePath());
                        // A file that no longer exists leaves deleted false, so it counts as a
                        // failure and stays out of the stored list update.
                        if (f != null && f.exists()) {
                            deleted = f.delete();
                        }
                        if(deleted){
                            MalwareFoundFileList.removeFile(ActivityAntiVirus.this, file.getFilePath());
                            deletedFiles.add(file);
                        } else {
                            failed++;
                        }
                    }
                    // Deleted files are removed after the loop for the same iteration reason as in
                    // uninstallWithSamsung.
                    for(MalwareFoundItemFile file : deletedFiles){
                        if(checkedFiles.contains(file)){
                            checkedFiles.remove(file);
                        }
                    }
                }

                if(checkedApps.size() > 0) {
                    // When the silent uninstall fails, only the first remaining app gets a system
                    // dialog; onActivityResult then chains through the rest. A failed value of -1
                    // marks this pending state. Example: all files deleted (failed 0) and the
                    // silent uninstall fails, so failed becomes -1, no toast is shown and
                    // checkedApps is kept for the chain. If a file had failed (failed 1), the "not
                    // all removed" toast still shows.
                    if (!uninstallWithSamsung()) {
                        if (failed == 0){
                            failed = -1;
                        }

                        // throw it at the user to deal with
                        MalwareFoundItemApp app = checkedApps.get(0);
                        String packageName = app.getPackageName();
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                        Uri packageUri = Uri.fromParts("package", packageName, null);
                        uninstallIntent.setData(packageUri);
                        startActivityForResult(uninstallIntent, WEBROOT_UNINSTALL_MANUAL_REQUEST_CODE);
                    }
                }

                // Files are always reset, but apps are cleared only on full success, since the
                // uninstall chain still needs checkedApps.
                checkedFiles =   new ArrayList<>();
                if(failed == 0) {
                    mBus.post(new ToastEvent(R.string.sec_all_malware_removed));
                    checkedApps = new ArrayList<>();
                } else if(failed != -1) {
                    mBus.post(new ToastEvent(R.string.sec_not_all_malware_removed));
                }
                fillList();
            }
        });

        ((ListView) findViewById(R.id.lv_viruses)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows match none of the branches below, so tapping them does nothing.
                IItem i = (IItem) parent.getAdapter().getItem(position);

                if(i instanceof VirusItem){
                    VirusItem vi = (VirusItem) i;
                    MalwareFoundItem item = vi.getItem();
                    // Any type other than File is treated as an app and cast to
                    // MalwareFoundItemApp.
                    if(item.getMalwareFoundType().equals(MalwareFoundType.File)){
                        MalwareFoundItemFile mfif = (MalwareFoundItemFile) item;
                        Intent intent = new Intent(ActivityAntiVirus.this, ActivityVirusDetails.class);
                        intent.putExtra(BUNDLE_KEY_FILEPATH, mfif.getFilePath());
                        startActivityForResult(intent, REQUEST_CODE_VIRUS_DETAILS);
                    }else {
                        MalwareFoundItemApp mfia = (MalwareFoundItemApp) item;
                        Intent intent = new Intent(ActivityAntiVirus.this, ActivityVirusDetails.class);
                        intent.putExtra(BUNDLE_KEY_PACKAGENAME, mfia.getPackageName());
                        startActivityForResult(intent, REQUEST_CODE_VIRUS_DETAILS);
                    }
                }
                else if (i instanceof QuarantineListItem){
                    QuarantineListItem qli = (QuarantineListItem) i;
                    QuarantineItem item = qli.getItem();
                    Intent intent = new Intent(ActivityAntiVirus.this, ActivityVirusDetails.class);
                    intent.putExtra(BUNDLE_KEY_FILEPATH, item.getQuarantineFilePath());
                    startActivityForResult(intent, REQUEST_CODE_QUARANTINE_DETAILS);
                }
                else if(i instanceof  IgnoreListItem){
                    Intent intent = new Intent(ActivityAntiVirus.this, ActivityVirusDetails.class);
                    // Ignore entries hold either an app or a file; the one that is non-null
                    // chooses which index key the details screen gets.
                    if( ((IgnoreListItem) i).getItemApp() != null ) {
                        intent.putExtra(BUNDLE_KEY_IGNORE_APP_INDEX, ((IgnoreListItem) i).getIndex());
                    }else {
                        intent.putExtra(BUNDLE_KEY_IGNORE_FILE_INDEX, ((IgnoreListItem) i).getIndex());
                    }

                    startActivityForResult(intent, REQUEST_CODE_IGNORE_DETAILS);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, so fillList runs twice when the activity is created, once here
        // and once in onCreate.
        fillList();
    }

    public void fillList() {
        // Last scan date
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Milliseconds of the last scan; 0 means no scan yet. The pattern's kk gives the hour as 1
        // to 24.
        Long lastScan = prefs.getLong("LastScan", 0);
        if (lastScan != 0) {
            ((TelenorTextView) findViewById(R.id.tv_lastScan)).setText(getString(R.string.last_scan, DateFormat.format("E dd. MMM yyyy, kk:mm", lastScan)));
        } else {
            ((TelenorTextView) findViewById(R.id.tv_lastScan)).setText(getString(R.string.last_scan, getString(R.string.never)));
        }


        List<MalwareFoundItem> viruses = MalwareFound.allMalwareFound();
        List<QuarantineItem> quarantines = MalwareFound.allQuarantineItems();
        // Keyed by position in the ignore list, so keyAt later yields the index sent to the
        // details screen.
        SparseArray<MalwareIgnoreItemApp> ignoreApps = new SparseArray<>();
        SparseArray<MalwareIgnoreItemFile> ignoreFiles = new SparseArray<>();
        for(int i = 0; i < MalwareIgnoreList.appListSize(this); i++){
            ignoreApps.put(i, MalwareIgnoreList.getIgnoredApp(this, i));
        }
        for(int i = 0; i < MalwareIgnoreList.fileListSize(this); i++){
            ignoreFiles.put(i, MalwareIgnoreList.getIgnoredFile(this, i));
        }

        List<IItem> items = new ArrayList<>();

        // Sections come in a fixed order: found malware, then quarantine, then ignored. Each gets
        // a header only when it has entries.
        if(viruses != null && viruses.size() > 0) {

            //adding header
            ListHeader header = new ListHeader(getString(R.string.viruses_listheader));
            items.add(header);

            for(MalwareFoundItem item : viruses){
                items.add(new VirusItem(item));
            }
        }

        if(quarantines != null && quarantines.size() > 0){

            ListHeader header = new ListHeader(getString(R.string.quarantines_listheader));
            items.add(header);

            for(QuarantineItem item : quarantines){
                // Quarantine entries of any other type are skipped and not listed.
                if(item.getMalwareFoundType() == MalwareFoundType.InstalledApp) {
                    items.add(new QuarantineListItem(item));
                }
                else if(item.getMalwareFoundType() == MalwareFoundType.File) {
                    items.add(new QuarantineListItem(item));
                }
            }
        }

        // One header covers both ignored apps and files; apps are listed before files.
        if(ignoreFiles.size() > 0 || ignoreApps.size() > 0){

            ListHeader header = new ListHeader(getString(R.string.malware_ignored));
            items.add(header);
        }

        for (int i = 0; i < ignoreApps.size(); i++) {
            items.add(new IgnoreListItem(ignoreApps.valueAt(i), null, ignoreApps.keyAt(i)));
        }
        for (int i = 0; i < ignoreFiles.size(); i++) {
            items.add(new IgnoreListItem(null, ignoreFiles.valueAt(i), ignoreFiles.keyAt(i)));
        }

        CustomArrayAdapter arrayAdapter = new CustomArrayAdapter(this,items);
        ((ListView) findViewById(R.id.lv_viruses)).setAdapter(arrayAdapter);

        // Headers count as items, so any section with entries enables both buttons. Example: a
        // single ignored file gives a header plus one row, two items, and the buttons are enabled.
        if (items.size() > 0) {
            findViewById(R.id.b_quarantine).setEnabled(true);
            findViewById(R.id.b_delete).setEnabled(true);
        } else {
            findViewById(R.id.b_quarantine).setEnabled(false);
            findViewById(R.id.b_delete).setEnabled(false);
        }
    }

    /**
     * Does nothing unless the scan dialog is showing; an empty or null message keeps the previous
     * text.
     */
    private void updateProgressDialog(int percentComplete, String str) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(percentComplete);
            if (!TextUtils.isEmpty(str)) {
                progressDialog.setMessage(str);
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void onMalwareCheckedEvent(MalwareChechedEvent event) {
        MalwareFoundItem item = event.getItem();
        if (item.getMalwareFoundType().equals(MalwareFoundType.File)) {
            if (event.isChecked()) {
                checkedFiles.add((MalwareFoundItemFile) item);
            } else {
                checkedFiles.remove((MalwareFoundItemFile) item);
            }
        } else {
            if (event.isChecked()) {
                checkedApps.add((MalwareFoundItemApp) item);
            } else {
                checkedApps.remove((MalwareFoundItemApp) item);
            }
        }
    }

    /**
     * The dialog is built once and reused on later scans. Cancelling it, by back press but not by
     * an outside touch, cancels the running scan.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.sec_scanner));
            progressDialog.setMessage(getString(R.string.sec_scanner_txt));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            // A maximum of 100 matches the percentComplete values sent with UPDATE_PROGRESSDIALOG.
            progressDialog.setMax(100);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    WebRootHelper.cancelScan();
                }
            });
        }

        progressDialog.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A null format hides the numeric progress text, which shows only a percentage; the
            // method exists from API 11, hence the version check.
            progressDialog.setProgressNumberFormat(null);
        }
        // Looked up after show(), because the dialog's views exist only once it has been shown;
        // two lines give room for longer scan messages.
        TextView tv_message = (TextView) progressDialog.findViewById(android.R.id.message);
        if (tv_message != null) {
            tv_message.setLines(2);
        }
    }

    /**
     * Exceptions from dismiss are swallowed, and the field is nulled either way so the next
     * quarantine builds a fresh dialog.
     */
    private void hideQuarantineDialog() {
        try {
            if (m_dlg != null) {
                m_dlg.dismiss();
            }
        } catch (Exception e) {
        }
        m_dlg = null;
    }

    private void showQuarantineDialog() {
        // Indeterminate and not cancelable, and reused while one is already open, so repeated
        // start callbacks show a single dialog.
        if (m_dlg == null) {
            m_dlg = ProgressDialog.show(this, getString(R.string.sec_quarantining_malware),
                    StringHelper.getCorrectProductString(R.string.sec_quarantingin_req_malware), true, false);
        }
    }

    @Override
    public void quarantineStart() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                showQuarantineDialog();
            }
        });
    }

    @Override
    public void quarantineProgressUpdate(MalwareFoundType malwareFoundType,
                                         String itemName, int progress) {
        // progress updates are not shown
    }

    @Override
    public void quarantineComplete(int failures) {
        // The list is rebuilt from the engine's stored lists before the dialog closes; the
        // failures count is not shown.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                fillList();
                hideQuarantineDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Wakes the thread blocked in uninstallApp whatever resultCode says; uninstallApp then
        // checks the package itself.
        if (requestCode == WEBROOT_UNINSTALL_REQUEST_CODE) {
            synchronized (m_uninstallSignal) {
                m_uninstallSignal.notify();
            }
        } else if (requestCode == WEBROOT_UNINSTALL_MANUAL_REQUEST_CODE) {
            try {
                // Takes the app whose dialog just closed. The result code is not trusted, so
                // whether the package is still installed decides between the failure toast and
                // dropping it from the stored list. An empty list makes remove(0) throw, which is
                // caught below.
                MalwareFoundItemApp app = checkedApps.remove(0);
                if(Scanner.packageInstalled(this, app.getPackageName())) {
                    mBus.post(new ToastEvent(getString(R.string.uninstall_failed, app.getDisplayName())));
                } else {
                    MalwareFoundAppList.removePackage(this, app.getPackageName());
                }
                // Starts the next dialog, so each return here advances the chain by one app until
                // checkedApps is empty.
                if(checkedApps.size() > 0 ){
                    MalwareFoundItemApp app1 = checkedApps.get(0);
                    String packageName = app1.getPackageName();
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                    Uri packageUri = Uri.fromParts("package", packageName, null);
                    uninstallIntent.setData(packageUri);
                    startActivityForResult(uninstallIntent, WEBROOT_UNINSTALL_MANUAL_REQUEST_CODE);
                } else {
                    checkedApps =   new ArrayList<>();
                    fillList();
                }
            }catch(IndexOutOfBoundsException e){
                //don't care...
            }
        }
    }

    @Override
    public boolean uninstallApp(MalwareFoundItemApp malwareFoundItemApp,
                                QuarantineItem item) {
        String packageName = malwareFoundItemApp.getPackageName();
        if( Scanner.packageInstalled(this, packageName) ) {
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
            Uri packageUri = Uri.fromParts("package", packageName, null);
            uninstallIntent.setData(packageUri);
            startActivityForResult(uninstallIntent, WEBROOT_UNINSTALL_REQUEST_CODE);

            try {
                synchronized (m_uninstallSignal) {
                    m_uninstallSignal.wait();
                }
            } catch (InterruptedException e) {
            }
        }
        return Scanner.packageInstalled(this, packageName) == false;
    }

    @Override
    public boolean quarantineFailure(MalwareFoundItem item, Exception e) {
        return true;
    }

    /**
     * Inner, non-static handler bound to this activity; the scan sends the what codes below, and
     * UPDATE_PROGRESSDIALOG carries its values in the message Bundle under PERCENT_COMPLETE and
     * SHOW_STRING.
     */
    public class CallbackHandler extends Handler {
        public static final int SHOW_PROGRESSDIALOG = 0;
        public static final int UPDATE_PROGRESSDIALOG = 1;
        public static final int DISMISS_PROGRESSDIALOG = 2;
        public static final int UPDATE_UI = 3;
        public static final int DISMISS_PROGRESSDIALOG_AND_UPDATE_UI = 4;
        public static final String PERCENT_COMPLETE = "key_percent_complete";
        public static final String SHOW_STRING = "key_show_string";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESSDIALOG:
                    showProgressDialog();
                    break;

                case UPDATE_PROGRESSDIALOG:
                    Bundle b = msg.getData();
                    // A missing percentage reads as 0 from the Bundle, and a missing string leaves
                    // the message unchanged.
                    updateProgressDialog(b.getInt(PERCENT_COMPLETE), b.getString(SHOW_STRING));
                    break;

                case DISMISS_PROGRESSDIALOG:
                    dismissProgressDialog();
                    break;

                case UPDATE_UI:
                    fillList();
                    break;

                case DISMISS_PROGRESSDIALOG_AND_UPDATE_UI:
                    // Dismisses first, then rebuilds the list so the scan's findings appear.
                    dismissProgressDialog();
                    fillList();
                    break;

                default:
                    break;
            }
        }
    }
}
