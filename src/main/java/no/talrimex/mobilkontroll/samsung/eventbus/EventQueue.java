/*
 * Keeps a file-backed, process-wide queue of three kinds of pending reports and, on request, posts
 * the next one to the bus. Every add or remove changes the in-memory Queue and then rewrites the
 * whole file, and construction reads that file back, so pending reports outlive the process.
 * handleNext serves ordinary reports first, then apk-change reports, then webroot reports, and
 * asks for tasks when all three lists are empty.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.GetTaskRequest;
import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.request.WebRootApkChangeReport;
import no.evromex.fmdm.models.request.WebrootReportRequest;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

/**
 * Serializable is required because the inner Queue holds a reference to its enclosing EventQueue,
 * which gets written with it; that is also why the injected fields are transient.
 */
public class EventQueue implements Serializable {
	private static final String QUEUE_FILE = "eventqueue";
	@Inject
	transient MainThreadBus mBus;
	@Inject
	transient ILog mLogger;

	private Queue mQueue;

	private EventQueue() {
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
		this.loadQueue();

	}

	/**
	 * The holder class delays creating the instance, and with it the file read, until the first
	 * call, and class initialization makes that happen only once.
	 */
	public static EventQueue getInstance() {
		return Loader.INSTANCE;
	}

	private static class Loader {
		static EventQueue INSTANCE = new EventQueue();
	}

	public void handleNext() {
		// Only peeks at the queue: an item stays at the head until removeReport is called for it,
		// so calling again before that posts the same item. For example, with one ReportRequest
		// and one WebrootReportRequest queued, the ReportRequest is posted and the
		// WebrootReportRequest waits.
		ReportRequest nextReport = mQueue.getNextReport();
		WebRootApkChangeReport nextWebrootApkChangeReport = mQueue
				.getNextWebRootApkChangeReport();
		WebrootReportRequest nextWebrootReport = mQueue.getNextWebrootReport();

		if (nextReport != null) {
			mBus.post(nextReport);
		} else if (nextWebrootApkChangeReport != null) {
			mBus.post(nextWebrootApkChangeReport);
		} else if (nextWebrootReport != null) {
			mBus.post(nextWebrootReport);
		} else {
			mBus.post(new GetTaskRequest());
		}

	}

	public void addReport(ReportRequest report) {
		if (mQueue == null) {
			this.loadQueue();
		}
		// The change is saved at once, so a crash after this call cannot lose it unless the write
		// itself fails.
		mQueue.addReport(report);
		this.saveQueue();
	}

	public void removeReport(ReportRequest report) {
		if (mQueue == null) {
			this.loadQueue();
		}
		mQueue.removeReport(report);
		this.saveQueue();
	}

	public void addReport(WebRootApkChangeReport report) {
		if (mQueue == null) {
			this.loadQueue();
		}
		mQueue.addReport(report);
		this.saveQueue();
	}

	public void removeReport(WebRootApkChangeReport report) {
		if (mQueue == null) {
			this.loadQueue();
		}
		mQueue.removeReport(report);
		this.saveQueue();
	}

	public void addReport(WebrootReportRequest report) {
		if (mQueue == null) {
			this.loadQueue();
		}
		mQueue.addReport(report);
		this.saveQueue();
	}

	public void removeReport(WebrootReportRequest report) {
		if (mQueue == null) {
			this.loadQueue();
		}
		mQueue.removeReport(report);
		this.saveQueue();
	}

	private void saveQueue() {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces the earlier file, so each save holds the full current queue
			// rather than appending to it.
			fos = FMDMApplication.getAppContext().openFileOutput(QUEUE_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mQueue);
		} catch (FileNotFoundException e) {
			// Errors are only printed; the in-memory queue keeps the change even when the file was
			// not written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadQueue() {
		FileInputStream fis = null;
		try {

			// On first run the file is absent and this throws FileNotFoundException; any failure
			// in this block leaves mQueue null, and the code below then starts an empty queue.
			fis = FMDMApplication.getAppContext().openFileInput(QUEUE_FILE);
			ObjectInputStream is = new ObjectInputStream(fis);
			mQueue = (EventQueue.Queue) is.readObject();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Nothing could be read, start with an empty queue
		if (mQueue == null)
			mQueue = new Queue();
		// The log line is skipped when no logger has been injected.
		if (mLogger != null) {
			mLogger.log(this.getClass(), "mQueue: " + mQueue.toString());
		}
	}

	private class Queue implements Serializable {
		private List<ReportRequest> reportList = new ArrayList<ReportRequest>();
		private List<WebRootApkChangeReport> webRootApkChangeReportList = new ArrayList<WebRootApkChangeReport>();
		private List<WebrootReportRequest> webrootReportRequestList = new ArrayList<WebrootReportRequest>();

		private Boolean gettaskWaiting;

		/**
		 * Re-adding an equal report moves it to the end instead of duplicating it. The other
		 * report types keep a report that is already queued in its place.
		 */
		public void addReport(ReportRequest report) {
			// contains and remove rely on the request type's equals, so equal but distinct objects
			// count as the same report.
			if (reportList.contains(report)) {
				reportList.remove(report);
			}
			reportList.add(report);
		}

		public void removeReport(ReportRequest report) {
			reportList.remove(report);
		}

		public void addReport(WebRootApkChangeReport report) {
			// A report already queued keeps its place, so its turn in handleNext does not change.
			if (!webRootApkChangeReportList.contains(report))
				webRootApkChangeReportList.add(report);
		}

		public void removeReport(WebRootApkChangeReport report) {
			webRootApkChangeReportList.remove(report);
		}

		public void addReport(WebrootReportRequest report) {
			if (!webrootReportRequestList.contains(report))
				webrootReportRequestList.add(report);
		}

		public void removeReport(WebrootReportRequest report) {
			webrootReportRequestList.remove(report);
		}

		public ReportRequest getNextReport() {
			return reportList.size() > 0 ? reportList.get(0) : null;
		}

		public WebRootApkChangeReport getNextWebRootApkChangeReport() {
			return webRootApkChangeReportList.size() > 0 ? webRootApkChangeReportList
					.get(0) : null;
		}

		public WebrootReportRequest getNextWebrootReport() {
			return webrootReportRequestList.size() > 0 ? webrootReportRequestList
					.get(0) : null;
		}

		public Boolean getGettaskWaiting() {
			// An unset flag reads as false.
			return gettaskWaiting == null ? false : gettaskWaiting;
		}

		public void setGettaskWaiting(Boolean gettaskWaiting) {
			this.gettaskWaiting = gettaskWaiting;
		}

		public String toString() {
			// Only ordinary reports are listed; the other two lists are left out of the log text.
			StringBuilder sb = new StringBuilder();
			sb.append("Queue{\n\treportList=[");
			for (ReportRequest report : reportList) {
				sb.append("\n" + report.toString());
			}
			sb.append("]");
			return sb.toString();
		}
	}
}
