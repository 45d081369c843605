package no.talrimex.mobilkontroll.samsung.task;

import no.talrimex.mobilkontroll.samsung.global.Constants;

/**
 * Holds the task type names. Only the order here defines ordinal() values, so anything that relies
 * on ordinals needs new types appended at the end.
 */
public class Tasks implements Constants {
	public enum TaskType {
		Schedule,		// Schedule interval settings
		Status, 		// Status data requested (device)
		Report, 		// Feedback from previous task
		BootStrapInit,	// Bootstrap init with data, first step
		BootStrapAck,	// Bootstrap ack, second step
		Unbootstrap,	// Clean and unregister from management solution
		/**
		 * No comment in the code explains NotSet, Uninstall, Time, Favorite, Reboot and the other
		 * bare entries, so their use must be read from wherever they are handled.
		 */
		NotSet,
		Unknown,		// Unknown task (not parsed correctly)
		Error,			// Error handling task, response from task registry call
		None,			// No task
		Simchange,		// Simchange where to send SMS and alert settings
		Upgrade,		// Firmware upgrade
		Settings,		// New settings task
		Uninstall,
		Time,
		Favorite,
		Exchange,		// Activesync email settings
		Certificate,	// Loads certificate, password and apply
		Install,		// Force install app from remote server
		DownloadFile,	// Download a file from specified location and store in specified location
		Reboot,
		Wipeint,		// Wipe internal memory
		Wipemem,		// Wipe external memory (SD card / internal storage folder)
		Lock,			// Lock and send lock screen message
		LockSettings,	// Lock settings based on password requirements
		Connectivity,	// Connectivity settings
		Task,			// Generic task
		Push,		 	// Push message
		AndroidEnroll, 	// Local enroll to device with UI feedback
		AndroidEnrollFinalize,
		Restriction, 	// Restriction applied to device from remote server
		WiFi,			// Wifi settings
		SelectiveWipe,	// Wipe knox protected container
		SimChangeSwapTask,
		GetApplications,// Retrieve a list of installed applications
		InstallApp,		// Download and install application from remote server
		GetStatus,		// Retrieve a status
		RequestLongPIN,	// Request for a long PIN
		PerformAction,	// Perform an action on the device locally (custom action/command)
		WebRootAPKChangeReport,
		WebRootAppReputation,
		SendLongpin,
		GetTask, // Custom task
		SecureEmail,
		
		// Enrollment tasks
		EnableDeviceAdmin,
		EnableScreenLock,
		EnableUnknownSources,
		AcceptSamsungEula,
		AcceptLocationEula
	}
}
