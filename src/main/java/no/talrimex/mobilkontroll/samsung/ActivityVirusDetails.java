/*
 * Shows one malware finding and lets the user quarantine, delete, restore or un-ignore it.
 * onCreate reads the intent extras and sets at most one of five item fields: a found file, a
 * quarantined file, a found app, an ignored file or an ignored app. onResume fills the text, icon
 * and button visibility from whichever field is set. Quarantine and restore are handed to the
 * engine with this activity as the delegate. The engine then calls uninstallApp or installApp,
 * which open a system screen and block on the shared static monitor until onActivityResult or
 * onApplicationInstalled calls notify; the completion callbacks close the screen.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.obdator.engine.DefinitionMetadata;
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
import com.obdator.engine.RestoreDelegate;
import com.obdator.engine.Scanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.events.PackageInstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;

public class ActivityVirusDetails extends BaseActivity implements QuarantineDelegate, RestoreDelegate {

    /**
     * Monitor shared by uninstallApp and installApp, which wait on it, and by onActivityResult and
     * onApplicationInstalled, which notify it. Because it is static, a notify from any instance of
     * this activity wakes a waiter from any other instance.
     */
    private static volatile Object m_uninstallSignal = new Object();
    private static volatile Object m_uninstallManualSignal = new Object();

    /**
     * Request code for uninstalls and installs started by the quarantine engine through
     * uninstallApp and installApp; its result only releases the waiting thread.
     */
    private final int WEBROOT_UNINSTALL_REQUEST_CODE = 445;
    /**
     * Request code for the uninstall dialog that the delete button opens itself. Nothing waits on
     * it; onActivityResult handles it on the main thread by re-checking whether the package is
     * still installed.
     */
    private final int WEBROOT_UNINSTALL_MANUALL_REQUEST_CODE = 446;

    /**
     * At most one of these five fields is non-null after onCreate, and it decides both the view
     * layout in onResume and what every button acts on.
     */
    MalwareFoundItemApp itemApp;
    MalwareFoundItemFile itemFile;
    QuarantineItem itemQuarantine;
    MalwareIgnoreItemApp ignoreItemApp;
    MalwareIgnoreItemFile ignoreItemFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_virusdetails);


        // Without an intent or extras, no item can be found, so the screen closes right away.
        if (getIntent() == null) {
            finish();
            return;
        }

        Bundle app_data = getIntent().getExtras();

        if (app_data == null) {
            finish();
            return;
        }

        String filePath = app_data.getString("bundle_key_filepath");
        String packageName = app_data.getString("bundle_key_packagename");
        // -1 means the extra is absent, so index 0 is a valid ignore-list position and is not
        // treated as missing.
        int ignoreIndexFile = app_data.getInt("bundle_key_ifi", -1);
        int ignoreIndexApp = app_data.getInt("bundle_key_ipi", -1);

        // The keys are checked in a fixed priority: file path, then package name, then
        // ignored-file index, then ignored-app index. Only the first one present is used.
        if (!TextUtils.isEmpty(filePath)) {
            itemFile = MalwareFoundFileList.getByFilePath(this, filePath);
            if (itemFile == null) //If the file is not in the found list, then maybe it is in quarantine
                itemQuarantine = Quarantine.get(filePath);
        } else if (!TextUtils.isEmpty(packageName)) {
            itemApp = MalwareFoundAppList.getByPackageName(this, packageName);
        } else if (ignoreIndexFile != -1) {
            ignoreItemFile = MalwareIgnoreList.getIgnoredFile(this, ignoreIndexFile);
        } else if (ignoreIndexApp != -1) {
            ignoreItemApp = MalwareIgnoreList.getIgnoredApp(this, ignoreIndexApp);
        } else {
            // finish does not end this method, so the listeners below are still attached;
            // onResume's last branch also calls finish when every field is null.
            finish();
        }

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the found file or found app is collected. For quarantined or ignored items onResume
        // hides this button, so an empty list is not sent from there.
        findViewById(R.id.b_quarantine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MalwareFoundItem> item = new ArrayList<>();
                if (itemFile != null)
                    item.add(itemFile);
                if (itemApp != null)
                    item.add(itemApp);

                // The engine reports back through the quarantine callbacks and may call
                // uninstallApp on this activity to remove an infected app.
                Quarantine.startQuarantine(ActivityVirusDetails.this, ActivityVirusDetails.this, item);
            }
        });

        findViewById(R.id.b_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemApp != null) {
                    // Nothing happens if the package is already gone.
                    if (Scanner.packageInstalled(ActivityVirusDetails.this, itemApp.getPackageName())) {
                        boolean uninstallAttempted = false;
                        // The enterprise uninstall is tried only when SamsungEASHelper reports the
                        // Samsung MDM app-management permission. A true result from
                        // uninstallApplication is taken as removal without a second installation
                        // check.
                        if (SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_APP_MGMT")) {
                            // Any exception from the enterprise API is swallowed and leaves
                            // uninstallAttempted false, so the flow falls through to the system
                            // uninstall dialog.
                            try {
                                EnterpriseDeviceManager  edm =  mFunctions.getEnterpriseDeviceManager();
                                ApplicationPolicy ap = edm.getApplicationPolicy();
                                uninstallAttempted = ap.uninstallApplication(itemApp.getPackageName(), false);
                                if (uninstallAttempted) {
                                    MalwareFoundAppList.removePackage(ActivityVirusDetails.this, itemApp.getPackageName());
                                    mBus.post(new ToastEvent(R.string.sec_malware_removed));
                                    finish();
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Fallback system dialog. Its outcome is judged later in onActivityResult
                        // under request code 446, not here.
                        if (!uninstallAttempted) {
                            String pkg = itemApp.getPackageName();
                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            Uri packageURI = Uri.fromParts("package", pkg, null);
                            intent.setData(packageURI);
                            ActivityVirusDetails.this.startActivityForResult(intent, WEBROOT_UNINSTALL_MANUALL_REQUEST_CODE);
                        }
                    }
                } else {
                    // A missing file leaves deleted false, so the user sees the partial-removal
                    // toast and the entry stays in the found list.
                    if (itemFile != null) {
                        boolean deleted = false;
                        File file = new File(itemFile.getFilePath());
                        if (file != null && file.exists())
                            deleted = file.delete();

                        if (deleted) {
                            MalwareFoundFileList.removeFile(ActivityVirusDetails.this, itemFile.getFilePath());
                            mBus.post(new ToastEvent(R.string.sec_malware_removed));
                            finish();
                        } else {
                            mBus.post(new ToastEvent(R.string.sec_not_all_malware_removed));
                        }
                    } else {
                        // Quarantined items are removed through the engine rather than by deleting
                        // a file directly.
                        if (itemQuarantine != null) {
                            boolean deleted = Quarantine.delete(itemQuarantine);
                            if (deleted) {
                                mBus.post(new ToastEvent(R.string.sec_malware_removed));
                                finish();
                            } else {
                                mBus.post(new ToastEvent(R.string.sec_not_all_malware_removed));
                            }
                        }
                    }
                }
            }
        });

        // Restore acts only on a quarantined item. For app entries the engine may call installApp
        // to reinstall the restored APK.
        findViewById(R.id.b_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemQuarantine != null) {
                    List<QuarantineItem> item = new ArrayList<>();
                    item.add(itemQuarantine);

                    Quarantine.startRestore(ActivityVirusDetails.this,ActivityVirusDetails.this,  new ArrayList<QuarantineItem>(item));
                }
            }
        });

        // Removes whichever ignore entry is set and closes the screen, even when neither field is
        // set.
        findViewById(R.id.b_unignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ignoreItemApp != null)
                    MalwareIgnoreList.removeApp(ActivityVirusDetails.this, ignoreItemApp);
                else if (ignoreItemFile != null)
                    MalwareIgnoreList.removeFile(ActivityVirusDetails.this, ignoreItemFile);
                finish();
            }
        });
    }

    /**
     * Runs on every resume, so the views are refilled after returning from the system uninstall or
     * install screens. Branches are taken in the order file, app, quarantine, ignored app, ignored
     * file. Buttons are only shown or hidden in the last three branches, so found items keep the
     * layout's default visibility.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (itemFile != null) {
            DefinitionMetadata metadata =  itemFile.getDefMetadata(this);
            String categoryTitle = metadata.getCategory().toString();
            String categoryDescription = metadata.getName();
            String packageName = itemFile.getPackageName();
            String path = itemFile.getFilePath();
            ((TelenorTextView)findViewById(R.id.tv_category)).setText(categoryTitle);
            ((TelenorTextView)findViewById(R.id.tv_header)).setText(categoryDescription);
            ((TelenorTextView)findViewById(R.id.tv_descriptionHeader)).setText(R.string.file_information);


            // For a found file, the top line shows the owning package and the bottom line shows
            // the path, each falling back to the "unknown" string when empty.
            if (!TextUtils.isEmpty(packageName))
                ((TelenorTextView)findViewById(R.id.tv_descriptionTop)).setText(packageName);
            else
                ((TelenorTextView)findViewById(R.id.tv_descriptionTop)).setText(R.string.unknown);

            if (!TextUtils.isEmpty(path))
                ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(path);
            else
                ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(R.string.unknown);
            ((ImageView)findViewById(R.id.iv_icon)).setImageResource(R.drawable.file);
        } else if (itemApp != null) {
            DefinitionMetadata metadata = itemApp.getDefMetadata(this);
            String categoryTitle = metadata.getCategory().toString();
            String categoryDescription = metadata.getName();
            ((TelenorTextView)findViewById(R.id.tv_category)).setText(categoryTitle);
            ((TelenorTextView)findViewById(R.id.tv_header)).setText(categoryDescription);

            String packageName = itemApp.getPackageName();
            String displayName = itemApp.getDisplayName();
            ((TelenorTextView)findViewById(R.id.tv_descriptionHeader)).setText(R.string.application_information);

            // For an app the roles are reversed compared with files: the bottom line holds the
            // package name and the top line holds the display name.
            if (!TextUtils.isEmpty(packageName))
                ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(packageName);
            else
                ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(R.string.unknown);

            if (!TextUtils.isEmpty(displayName))
                ((TelenorTextView)findViewById(R.id.tv_descriptionTop)).setText(displayName);
            else
                ((TelenorTextView)findViewById(R.id.tv_descriptionTop)).setText(R.string.unknown);

            ((ImageView)findViewById(R.id.iv_icon)).setImageDrawable(itemApp.getIcon(this));
        } else if (itemQuarantine != null) {
            String categoryName = itemQuarantine.getDefMetadata(this).getName();
            String categoryType = itemQuarantine.getDefMetadata(this).getCategory().toString();
            String packageName = itemQuarantine.getPackageName();
            String packageOrFilePath = itemQuarantine.getOriginalFilePath();
            String packageDisplayName = itemQuarantine.getPackageDisplayName();
            Drawable iconDrawable = itemQuarantine.getIcon();

            ((TelenorTextView)findViewById(R.id.tv_descriptionHeader)).setText(R.string.quarantine_information);
            ((TelenorTextView)findViewById(R.id.tv_header)).setText(categoryName);
            ((TelenorTextView)findViewById(R.id.tv_category)).setText(categoryType);

            // A missing icon hides the image view instead of showing a blank image.
            if (iconDrawable != null)
                ((ImageView)findViewById(R.id.iv_icon)).setImageDrawable(iconDrawable);
            else
                findViewById(R.id.iv_icon).setVisibility(View.GONE);

            // A quarantined file shows its package, hidden when empty, above the original path.
            // Any other type shows the display name above the package name.
            if (itemQuarantine.getMalwareFoundType().equals(MalwareFoundType.File)) {
                if (TextUtils.isEmpty(packageName))
                    findViewById(R.id.tv_descriptionTop).setVisibility(View.GONE);
                else
                    ((TelenorTextView)findViewById(R.id.tv_descriptionTop)).setText(packageName);

                ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(packageOrFilePath);
            }
            else {
                ((TelenorTextView)findViewById(R.id.tv_descriptionTop)).setText(packageDisplayName);
                ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(packageName);
            }

            // Quarantining an item that is already in quarantine is not offered; restore takes its
            // place.
            findViewById(R.id.b_quarantine).setVisibility(View.GONE);
            findViewById(R.id.b_restore).setVisibility(View.VISIBLE);
        } else if (ignoreItemApp != null) {
            String categoryName = ignoreItemApp.getDefMetadata(this).getName();
            String categoryType = ignoreItemApp.getDefMetadata(this).getCategory().toString();
            String packageName = ignoreItemApp.getPackageName();
            String packageDisplayName = ignoreItemApp.getDisplayName();
            Drawable iconDrawable = ignoreItemApp.getIcon(this);

            ((TelenorTextView)findViewById(R.id.tv_descriptionHeader)).setText(R.string.ignore_app_information);
            ((TelenorTextView)findViewById(R.id.tv_header)).setText(categoryName);
            ((TelenorTextView)findViewById(R.id.tv_category)).setText(categoryType);

            if (iconDrawable != null)
                ((ImageView)findViewById(R.id.iv_icon)).setImageDrawable(iconDrawable);
            else
                findViewById(R.id.iv_icon).setVisibility(View.GONE);

            ((TelenorTextView)findViewById(R.id.tv_descriptionTop)).setText(packageDisplayName);
            ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(packageName);
            // Ignored items can only be un-ignored, so both quarantine and delete are hidden.
            findViewById(R.id.b_quarantine).setVisibility(View.GONE);
            findViewById(R.id.b_delete).setVisibility(View.GONE);
            findViewById(R.id.b_unignore).setVisibility(View.VISIBLE);
        } else if (ignoreItemFile != null) {
            String categoryName = ignoreItemFile.getDefMetadata(this).getName();
            String categoryType = ignoreItemFile.getDefMetadata(this).getCategory().toString();
            String packageOrFilePath = ignoreItemFile.getFilePath();

            ((TelenorTextView)findViewById(R.id.tv_descriptionHeader)).setText(R.string.quarantine_information);
            ((TelenorTextView)findViewById(R.id.tv_header)).setText(categoryName);
            ((TelenorTextView)findViewById(R.id.tv_category)).setText(categoryType);
            ((ImageView)findViewById(R.id.iv_icon)).setImageResource(R.drawable.file);
            // An ignored file carries only a path, so the top description line is hidden.
            findViewById(R.id.tv_descriptionTop).setVisibility(View.GONE);
            ((TelenorTextView)findViewById(R.id.tv_descriptionBottom)).setText(packageOrFilePath);
            findViewById(R.id.b_quarantine).setVisibility(View.GONE);
            findViewById(R.id.b_delete).setVisibility(View.GONE);
            findViewById(R.id.b_unignore).setVisibility(View.VISIBLE);
        }else
            finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Wakes the thread blocked in uninstallApp or installApp. The result code is not checked
        // here; uninstallApp re-checks the package state itself.
        if (requestCode == WEBROOT_UNINSTALL_REQUEST_CODE) {
            synchronized (m_uninstallSignal) {
                m_uninstallSignal.notify();
            }
        }
        else if (requestCode == WEBROOT_UNINSTALL_MANUALL_REQUEST_CODE) {
            // The result code is not trusted here either. itemApp is non-null on this path because
            // only the delete button's app branch uses this request code, and installation is
            // re-checked after the dialog closes.
            boolean uninstalled = !Scanner.packageInstalled(this, itemApp.getPackageName());
            if (uninstalled) {
                MalwareFoundAppList.removePackage(this, itemApp.getPackageName());
                mBus.post(new ToastEvent(R.string.sec_malware_removed));
                finish();
            } else {
                mBus.post(new ToastEvent(R.string.sec_not_all_malware_removed));
            }
        }
    }

    @Override
    public void quarantineStart() {

    }

    @Override
    public void quarantineProgressUpdate(MalwareFoundType type, String failedItem, int progress) {

    }

    /**
     * Closes the screen however many items failed.
     */
    @Override
    public void quarantineComplete(int failedItems) {
        finish();
    }

    @Override
    public boolean quarantineFailure(MalwareFoundItem failedItem, Exception e) {
        // Returns false for every quarantine failure without logging it.
        return false;
    }

    @Override
    public void restoreStart() {

    }

    @Override
    public void restoreProgressUpdate(MalwareFoundType type, String failedItem, int progress) {

    }

    @Override
    public void restoreComplete(int failedItem) {
        finish();
    }

    @Override
    public boolean restoreFailure(QuarantineItem q, Exception e) {
        // Logs the stack trace only when a logger is available, then returns false like
        // quarantineFailure.
        if (mLogger != null)
            mLogger.log(getClass(), Log.getStackTraceString(e));

        return false;
    }

    /**
     * Blocks the calling thread until onActivityResult notifies, so it must run off the main
     * thread, where onActivityResult is delivered. An app that is already absent skips the dialog.
     */
    @Override
    public boolean uninstallApp(MalwareFoundItemApp app, QuarantineItem q) {

        String pkg = app.getPackageName();
        if (Scanner.packageInstalled(this, pkg)) {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            Uri packageURI = Uri.fromParts("package", pkg, null);
            intent.setData(packageURI);
            startActivityForResult(intent, WEBROOT_UNINSTALL_REQUEST_CODE);
            try {
                synchronized (m_uninstallSignal) {
                    m_uninstallSignal.wait();
                }
            } catch (InterruptedException e) {
            }
        }

        // Success is judged by whether the package is still installed. A cancelled dialog gives
        // false, and an app that was never installed gives true.
        return !Scanner.packageInstalled(this, pkg);
    }

    /**
     * Opens the system installer for the restored APK and blocks until onApplicationInstalled sees
     * the matching package installed or onActivityResult sees the installer closed. If the file
     * is missing, it returns at once.
     */
    @Override
    public void installApp(String apkPath, QuarantineItem q) {

        File file = new File(apkPath);

        if (file.exists()) {
            Uri uri = Uri.fromFile(file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Uses the same request code as uninstallApp so that closing the installer, even
            // without installing, wakes the waiting thread through onActivityResult.
            startActivityForResult(intent, WEBROOT_UNINSTALL_REQUEST_CODE);

            //Wait for result before continuing
            try {
                synchronized (m_uninstallSignal) {
                    m_uninstallSignal.wait();
                }
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Second wake-up path for installApp, driven by the event bus. It fires when the installed
     * package equals the quarantined item's package, so the wait can end before the installer
     * screen returns a result.
     */
    @Subscribe
    public void onApplicationInstalled(PackageInstalledEvent event) {
        if (itemQuarantine != null && itemQuarantine.getPackageName().equals(event.getPackageName())) {
            synchronized (m_uninstallSignal) {
                m_uninstallSignal.notify();
            }
        }
    }
}
