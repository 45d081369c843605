/*
 * Writes tagged messages to Android logcat under the FMDM tag when the local_logv boolean resource
 * is true, and reads or deletes the private webroot.log file that FLogger appends to. The lazily
 * built singleton from getInstance takes the flag from the application context but leaves mContext
 * null, so getLogAsString and clearLog need an instance made with the public Context constructor.
 * Every log overload ends in one of the two level-taking methods, which pick the logcat priority.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.Constants;

public class LogHelper implements Constants, ILog {

    private Context mContext;
    private final String FILENAME = "webroot.log";
    /**
     * Read once at construction; when false every log call returns without building any text.
     */
    private boolean LOCAL_LOGV = false;
    /**
     * Level used by the overloads that take none, and by the switches for any unknown level.
     */
    private final int DEFAULT_LOG_LEVEL = Log.DEBUG;

    /**
     * Singleton getInstance
     * @return
     */
    public static LogHelper getInstance(){
        return Loader.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, when the JVM initialises
     * Loader, which also makes that creation thread-safe.
     */
    private static class Loader{
        static LogHelper INSTANCE = new LogHelper();
    }

    private LogHelper(){
        this.LOCAL_LOGV = FlavorHelper.getBoolean(R.bool.local_logv);
    }

    /**
     * @param context
     */
    public LogHelper(Context context) {
        mContext = context;
        LOCAL_LOGV = context.getResources().getBoolean(R.bool.local_logv);
    }

    /**
     * Writes String to debug-level
     * @param tag
     * @param message
     */
    public void log(Class tag, final String message) {
        log(tag, message, DEFAULT_LOG_LEVEL);
    }

    /**
     *
     * @param tag
     * @param message
     * @param loglevel
     */
    public void log(Class tag, final String message, final int loglevel){
        if(LOCAL_LOGV) {
            // For tag LogHelper.class and message "hi" this logs ": LogHelper: hi", with no
            // timestamp, unlike the array form.
            String text = ": " + tag.getSimpleName() + ": " + message;
            switch (loglevel) {
                case Log.VERBOSE:
                    Log.v("FMDM", text);
                    break;
                case Log.DEBUG:
                    Log.d("FMDM", text);
                    break;
                case Log.INFO:
                    Log.i("FMDM", text);
                    break;
                case Log.WARN:
                    Log.w("FMDM", text);
                    break;
                case Log.ERROR:
                    Log.e("FMDM", text);
                    break;
                // Any value outside the five priorities above, such as Log.ASSERT, is logged at
                // debug.
                default:
                    Log.d("FMDM", text);
                    break;
            }
        }
    }

    /**
     * Writes string array to debug-level
     * @param clazz
     * @param messages
     *
     */
    public void log(Class clazz, final String[] messages) {
        log(clazz, messages, DEFAULT_LOG_LEVEL);
    }

    /**
     *
     * @param tag
     * @param messages
     * @param loglevel
     */
    public void log(Class tag, final String[] messages, final int loglevel) {
        if(LOCAL_LOGV) {
            // The array form prefixes the local date and time (kk gives hours 01 to 24) and joins
            // the messages with no separator, so messages {"a", "b"} from LogHelper end the line
            // with ": LogHelper: ab".
            StringBuilder text = new StringBuilder(DateFormat.format("E dd. MMM yyyy, kk:mm",
                    System.currentTimeMillis()));

            text.append(": ");
            text.append(tag.getSimpleName());
            text.append(": ");

            for (String message : messages) {
                text.append(message);
            }

            if (LOCAL_LOGV) {
                switch (loglevel) {
                    case Log.VERBOSE:
                        Log.v("FMDM", text.toString());
                        break;
                    case Log.DEBUG:
                        Log.d("FMDM", text.toString());
                        break;
                    case Log.INFO:
                        Log.i("FMDM", text.toString());
                        break;
                    case Log.WARN:
                        Log.w("FMDM", text.toString());
                        break;
                    case Log.ERROR:
                        Log.e("FMDM", text.toString());
                        break;
                    default:
                        Log.d("FMDM", text.toString());
                        break;
                }
            }
        }
    }

    /**
     * Reads the static log file, and creates a String
     * @return
     */
    public String getLogAsString() {
        FileInputStream inputStream;
        try {

            inputStream = this.mContext.openFileInput(FILENAME);
            StringBuilder sb = new StringBuilder();
            try {
                String l;
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"),
                        8192);
                // readLine strips line endings, so each line is re-terminated with "\n"; the
                // result ends with a newline unless the file is empty, which gives "".
                while ((l = br.readLine()) != (null)) {
                    sb.append(l).append("\n");
                }
            } finally {
                inputStream.close();
            }

            return sb.toString();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        // Reached only when the file is missing or reading fails, so callers must handle null.
        return null;
    }

    /**
     * Deletes the log-file
     */
    public boolean clearLog() {
        // Returns false when the file does not exist or could not be deleted.
        return mContext.deleteFile(FILENAME);
    }


}
