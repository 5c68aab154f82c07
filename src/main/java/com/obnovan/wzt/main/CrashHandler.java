package com.obnovan.wzt.main;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a log file under the app's files dir ("crash/"), then hands it
 * on to the handler that was the default before this one was installed.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Remembers the current default handler; the caller installs this one afterwards.
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		if (mContext == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
		File dir = new File(mContext.getFilesDir(), "crash");
		dir.mkdirs();
		File file = new File(dir, "crash-" + time + ".log");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(file));
			pw.println("time=" + time);
			pw.println("thread=" + thread.getName());
			pw.println("model=" + Build.MODEL);
			pw.println("sdk=" + Build.VERSION.SDK_INT);
			try {
				pw.println("versionName=" + mContext.getPackageManager()
						.getPackageInfo(mContext.getPackageName(), 0).versionName);
			} catch (Exception e) {
				// the version line is left out
			}
			pw.println();
			ex.printStackTrace(pw);
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
