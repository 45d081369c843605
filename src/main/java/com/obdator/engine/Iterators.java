/*
 * Walks a directory tree depth-first and hands every file to a caller-supplied action. The three
 * public entry points differ only in how a directory's children are listed: all of them, through a
 * FileFilter, or through a FilenameFilter. Children are visited before their parent, so the action
 * sees a directory only after everything below it. An action returning false stops the walk at
 * once by throwing an internal exception, which scanFiles absorbs and turns into a false result.
 */
package com.obdator.engine;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class Iterators {
	
	public static class FileIterator {
		public static interface FileAction {
			boolean action(File f);
		}

		private static class ScanAbortedException extends Exception {
		}
		
		private static interface FileLister {
			File [] listFiles(File f);
		}
		
		public static boolean scanFilesRecursively(File dir, FileAction action) {
			return scanFiles(dir, action, new FileLister() {
				public File [] listFiles(File f) {
					return f.listFiles();
				}
			});
		}
		
		public static boolean scanFilesRecursively(File dir, FileAction action, final FileFilter fileFilter) {
			return scanFiles(dir, action, new FileLister() {
				public File [] listFiles(File f) {
					return f.listFiles(fileFilter);
				}
			});
		}
		
		public static boolean scanFilesRecursively(File dir, FileAction action, final FilenameFilter filenameFilter) {
			return scanFiles(dir, action, new FileLister() {
				public File [] listFiles(File f) {
					return f.listFiles(filenameFilter);
				}
			});
		}
		
		/**
		 * Returns true only when the walk reached its end and no listing was refused by a
		 * SecurityException; an abort also yields false.
		 */
		private static boolean scanFiles(File dir, FileAction action, FileLister dirLister) {
			boolean success = false;
			try {
				success = scanDirectory(dir, action, dirLister);
			}
			catch (ScanAbortedException consumed) {
				// not really an exceptional circumstance.
				// this exception is the flag to stop
			}
			return success;
		}
		
		private static boolean applyAction(File f, FileAction action) throws ScanAbortedException {
			// a false result from the action stops the whole scan by throwing
			final boolean canContinue = action == null ? true : action.action(f);
			if (!canContinue) {
				throw new ScanAbortedException();
			}
			
			return canContinue;
		}
		
		/**
		 * A null listing, which File.listFiles gives on an I/O error, is skipped without marking
		 * failure, and a path that is no directory just gets the action itself.
		 */
		private static boolean scanDirectory(File dir, FileAction action, FileLister dirLister) throws ScanAbortedException {
			boolean success = true;

			if (dir.isDirectory()) {
				try {
					final File [] files = dirLister.listFiles(dir);
					if (files != null) {
						for (File f : files) {
							if (f.isDirectory()) {
								if (!scanDirectory(f, action, dirLister)) {
									success = false;
								}
							}
							else {
								applyAction(f, action);
							}
						}
					}
				}
				catch (SecurityException e) {
					success = false;
				}
			}
			
			applyAction(dir, action);
			return success;
		}
	}
	
	public static class PackageIterator {
		
	}
}
