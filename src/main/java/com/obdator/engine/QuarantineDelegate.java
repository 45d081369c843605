package com.obdator.engine;

/**
 * The application's side of a quarantine run (Quarantine.startQuarantine). Called on the quarantine
 * thread; uninstallApp may block until the uninstall is done.
 */
public interface QuarantineDelegate {
  void quarantineStart();

  /**
   * Called on the quarantine thread for each item; slow work here delays the run.
   */
  void quarantineProgressUpdate(MalwareFoundType type, String item, int percent);

  /**
   * Last call of a run.
   */
  void quarantineComplete(int failures);

  /** Return true to fall back to deleting the file or uninstalling the app without a saved copy. */
  boolean quarantineFailure(MalwareFoundItem item, Exception e);

  /** Uninstall the app; quarantineItem is its saved copy, or null when none was made. */
  boolean uninstallApp(MalwareFoundItemApp app, QuarantineItem quarantineItem);
}
