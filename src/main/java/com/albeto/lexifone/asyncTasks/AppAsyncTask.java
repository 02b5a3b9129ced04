package com.albeto.lexifone.asyncTasks;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks that report to a callback when they complete.
 */
public abstract class AppAsyncTask extends AsyncTask<Void, Void, Void> {

	public interface Callback {
		/**
		 * result and error are whatever each task defines; this is its only completion report.
		 */
		void onComplete(Object result, int error);
	}

	/**
	 * Each subclass gets its own class name as tag.
	 */
	protected final String TAG = getClass().getName();
}
