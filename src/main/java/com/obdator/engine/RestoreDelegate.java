package com.obdator.engine;

/**
 * The application's side of a restore run (Quarantine.startRestore), called on the restore thread.
 */
public interface RestoreDelegate {
  void restoreStart();

  /**
   * Runs on the restore thread, so UI changes must be posted to the main thread.
   */
  void restoreProgressUpdate(MalwareFoundType type, String item, int percent);

  void restoreComplete(int failures);

  boolean restoreFailure(QuarantineItem item, Exception e);

  /** Install the extracted APK of a quarantined app. */
  void installApp(String apkPath, QuarantineItem item);
}
