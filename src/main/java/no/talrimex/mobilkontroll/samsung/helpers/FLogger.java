package no.talrimex.mobilkontroll.samsung.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;

/**
 * Disclaimer, when writing to file, this logger is not a logger, but simply a
 * Textwriter that adds date+time() at the start of a log row
 */
public class FLogger {

	/**
	 * Same file name as LogHelper uses, so both classes read and clear one shared log file.
	 */
	private final String FILENAME = "webroot.log";
	private static FLogger instance = null;

	private FLogger() {}
	
	/**
	 * Not synchronized, so two threads calling this at once can each create an instance; the
	 * object holds no state, so this is harmless.
	 */
	public static FLogger getInstance(){
		if (instance == null){
			instance = new FLogger();
		}
		return instance;
	}
	
	/**
	 * Log entry to file
	 * @param message		String to log.
	 */
	public void Log(String message) {
		// Opened in append mode, so each call adds a row and the file grows until clearLog deletes
		// it.
		try {
			FileOutputStream fos = FMDMApplication.getAppContext()
					.openFileOutput(FILENAME, Context.MODE_APPEND);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			// Uses the device default charset, while getLogAsString decodes as UTF-8; non-ASCII
			// text may not read back identically.
			osw.append(DateFormat.format("E dd. MMM yyyy, kk:mm",
					System.currentTimeMillis()) + " - ");
			osw.append(message + "\n");
			osw.flush();
			// Any IO failure is swallowed, so a failed write loses the row without the caller
			// knowing.
			osw.close();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	/**
	 * Reads file
	 * 
	 * @return		Concatenated file content
	 */
	public String getLogAsString() {
		FileInputStream inputStream;
		try {

			inputStream = FMDMApplication.getAppContext().openFileInput(
					FILENAME);
			StringBuilder sb = new StringBuilder();
			try {
				String l;
				BufferedReader br = new BufferedReader(
				                                       new InputStreamReader(inputStream, "UTF-8"),
				                                       8192);
				// Line endings are normalised to "\n", and a final row is always followed by one.
				while ((l = br.readLine()) != (null)) {
					sb.append(l).append("\n"); // append line from input stream
					// to a string builder
				}
			} finally {
				inputStream.close();
			}

			return sb.toString(); // return input stream as a string
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		// Returns null both when the file was never written and on a read error, never an empty
		// string for those cases.
		return null;
	}

	/**
	 * Delete file
	 */
	public boolean clearLog() {
		// Returns false when the file does not exist.
		return FMDMApplication.getAppContext().deleteFile(FILENAME);
	}
}
