/*
 * Handles a download-file task from a task response. Creating the object does all the work: it
 * stores the session key, measures free space on internal storage and on external storage, settles
 * the target location, and then posts one message on the bus. That message is either a
 * DownloadFileRequest or, when space is short, the ReportRequest carrying an out-of-memory status.
 * performAction picks the long-based StatFs getters on API 18 and later, and the int-based getters
 * before that. Both variants apply the same location rules.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import no.evromex.fmdm.models.request.DownloadFileRequest;
import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.DownloadFileResponse;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class DownloadFileEvent extends BaseEvent {
    private final static String CLASS_TAG = "DownloadFileEvent: ";
    private String mServerKey;
    private String mSessionKey;
    /**
     * Starts as the location sent by the server. When it is null or empty, the space check
     * rewrites it to "external" or "internal", and that value is what the download request
     * carries.
     */
    private String mLocation;
    private String mFilename;
    private String mDownloadPage;
    /**
     * Compared directly with the free-space figures, which are in KB. It must be non-null, because
     * each comparison unboxes it.
     */
    private Integer mFilesize;

    private Tasks.TaskType mTaskType = Tasks.TaskType.DownloadFile;
    /**
     * Created with status 0 before the space check. Only the out-of-memory branch changes its
     * status code.
     */
    private ReportRequest mResponse;

    public DownloadFileEvent(GetTaskResponse.InnerResponse inner) {
        // extract data from response
        mServerKey = inner.getServerKey();
        mSessionKey = inner.getSessionKey();
        DownloadFileResponse downloadFileResponse = inner.getDownloadFile();
        mLocation = downloadFileResponse.getLocation();
        mFilename = downloadFileResponse.getFilename();
        mDownloadPage = downloadFileResponse.getDownloadPage();
        mFilesize = downloadFileResponse.getFilesize();

        // update storage
        mConfig.setValue("key_sessionkey", mSessionKey);
        
        // create response object (used later)
        mResponse = new ReportRequest(mTaskType, 0);
        
        // check free space, then request the download
        if (!performAction()) {
            // Failure path: only the report is posted, and no download is requested.
            mBus.post(mResponse);
        } else {
        	// mLocation here is the value the space check may have filled in.
        	mBus.post(new DownloadFileRequest(mFilename, mLocation, mDownloadPage));
        }
    }

    private boolean performAction() {
    	// StatFs gained getAvailableBlocksLong and getBlockSizeLong at API 18, so earlier devices
    	// need the int-based variant.
    	if (Build.VERSION.SDK_INT >= 18) {
    		return performActionAPILevel18();
    	} else {
    		return performActionAPILevelPre18();
    	}
    }
    
    @TargetApi(18)
    private boolean performActionAPILevel18() {
    	long mExternalFreeMemoryKB = 0;
        long mInternalFreeMemoryKB = 0;

        // Internal
        File f = FMDMApplication.getAppContext().getFilesDir();
        if (f.exists()) {
        	StatFs statFs = new StatFs(f.getAbsolutePath());
            long blockCount = statFs.getAvailableBlocksLong();
            // Block size is converted to KB before multiplying. For example, 4096-byte blocks give
            // 4 KB, and 1,000,000 available blocks give 4,000,000 KB free.
            long blockSizeKB = statFs.getBlockSizeLong() / 1024l;
            mInternalFreeMemoryKB = blockCount * blockSizeKB;
            
            if(mLogger != null)
                mLogger.log(getClass(), "Internal memory collected" + "\n" + toString());
        }

        // External sdcard
        f = Environment.getExternalStorageDirectory();
        // Free space stays 0 when neither this directory nor the fallback path below can be read.
        // That makes the external branch of the decision impossible.
        if (f.exists() && f.canRead()) {
        	StatFs statFs = new StatFs(f.getAbsolutePath());
        	long blockCount = statFs.getAvailableBlocksLong();
        	long blockSizeKB = statFs.getBlockSizeLong() / 1024l;
        	mExternalFreeMemoryKB = blockCount * blockSizeKB;
            if(mLogger != null)
                mLogger.log(getClass(), "External memory collected" + "\n" + toString());
        }
        else {
        	// Second try at a fixed sdcard path, used when the reported external directory is
        	// missing or unreadable.
        	f = new File("/mnt/sdcard");
        	if (f.exists() && f.canRead()) {
	        	StatFs statFs = new StatFs(f.getAbsolutePath());
	        	long blockCount = statFs.getAvailableBlocksLong();
	        	long blockSizeKB = statFs.getBlockSizeLong() / 1024l;
	        	mExternalFreeMemoryKB = blockCount * blockSizeKB;
        	}
        }
 
        // Verify enough space in the requested location; internal is the fallback when no location was given
        if (!"internal".equals(mLocation) && mExternalFreeMemoryKB > mFilesize) {
        	if (mLocation == null || mLocation.length() == 0)
        		mLocation = "external";
        }
        else if (mInternalFreeMemoryKB > mFilesize && (mLocation == null || mLocation.length() == 0 || "internal".equals(mLocation))) {
        		mLocation = "internal";
        }
        else {
            // Not enough memory
        	if(mLogger != null)
        		mLogger.log(this.getClass(), "Not enough free memory avail::needed: " + mExternalFreeMemoryKB + "::" + mFilesize);
            // Marks the report as out of memory. Returning false makes the constructor post this
            // report instead of a download request.
            mResponse.getInnerResponse().getDownloadReport().setStatusCode(ErrorCodes.ERROR_DOWNLOADFILE_OUTOFMEMORY);
            return false;
        }
        
        return true;
    }
    
    /**
     * Same measurements and location rules as the API 18 variant, using the int-returning getters
     * that API 18 superseded.
     */
    private boolean performActionAPILevelPre18() {
        long mExternalFreeMemoryKB = 0;
        long mInternalFreeMemoryKB = 0;

        // Internal
        File f = FMDMApplication.getAppContext().getFilesDir();
        if (f.exists()) {
        	StatFs statFs = new StatFs(f.getAbsolutePath());
	       	int blockCount = statFs.getAvailableBlocks();
	        int blockSizeKB = statFs.getBlockSize() / 1024;
	        mInternalFreeMemoryKB = blockCount * blockSizeKB;
            
            if(mLogger != null)
                mLogger.log(getClass(), "Internal memory collected" + "\n" + toString());
        }

        // External sdcard
        f = Environment.getExternalStorageDirectory();
        if (f.exists() && f.canRead()) {
        	StatFs statFs = new StatFs(f.getAbsolutePath());
        	int blockCount = statFs.getAvailableBlocks();
        	int blockSizeKB = statFs.getBlockSize() / 1024;
        	mExternalFreeMemoryKB = blockCount * blockSizeKB;
            if(mLogger != null)
                mLogger.log(getClass(), "External memory collected" + "\n" + toString());
        }
        else {
        	f = new File("/mnt/sdcard");
        	if (f.exists() && f.canRead()) {
	        	StatFs statFs = new StatFs(f.getAbsolutePath());
	        	int blockCount = statFs.getAvailableBlocks();
	        	int blockSizeKB = statFs.getBlockSize() / 1024;
	        	mExternalFreeMemoryKB = blockCount * blockSizeKB;
        	}
        }
        
        // Verify enough space in the requested location; internal is the fallback when no location was given
        if (!"internal".equals(mLocation) && mExternalFreeMemoryKB > mFilesize) {
        	if (mLocation == null || mLocation.length() == 0)
        		mLocation = "external";
        }
        else if (mInternalFreeMemoryKB > mFilesize && (mLocation == null || mLocation.length() == 0 || "internal".equals(mLocation))) {
        		mLocation = "internal";
        }
        else {
        	// Identical outcome to the API 18 failure branch; only the order of logging and
        	// setting the status differs.
        	mResponse.getInnerResponse().getDownloadReport().setStatusCode(ErrorCodes.ERROR_DOWNLOADFILE_OUTOFMEMORY);
            if (mLogger != null)
        		mLogger.log(this.getClass(), "Not enough free memory avail::needed: " + mExternalFreeMemoryKB + "::" + mFilesize);
            return false;
        }

        return true;   	
    }
}
