package com.ralvatix.interfaces;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log: each line goes to Android's log and is kept for LogViewerActivity.
 */
public class GPLog {

	// TAG
	private static final String TAG = "RALVATIX";
	private static final List<String> mLogs = new ArrayList<String>();

	// pushLog
	public static void pushLog(String message) {
		Log.d(TAG, message);
		synchronized (mLogs) {
			mLogs.add(message);
		}
	}

	// getLogs
	public static List<String> getLogs() {
		synchronized (mLogs) {
			return new ArrayList<String>(mLogs);
		}
	}
}
