/*
 * Carries the outcome of background work to a handler on the main thread: the activity and
 * progress dialog to update, plus either a result text or an exception. It has no logic of its
 * own. The worker fills it, puts it into Message.obj and sends the message, and the handler reads
 * the fields back.
 */
package de.telvitix.base.android.utils.thread;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Result of a worker thread, sent to a handler on the main thread as Message.obj: the activity
 * and progress dialog to act on, and either a message or the exception that occurred.
 */
public class HandlerModel {

	/** Activity that started the work */
	private Activity activity;

	/** Progress dialog shown while the work runs */
	private ProgressDialog progressDialog;

	/** Message of the result */
	private String massage;

	/** Exception of the work, null if none occurred */
	private Object exceptionObject;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public String getMassage() {
		return massage;
	}

	public void setMassage(String massage) {
		this.massage = massage;
	}

	/**
	 * The value is typed Object, so readers cast it to the exception type they expect.
	 */
	public Object getExceptionObject() {
		return exceptionObject;
	}

	public void setExceptionObject(Object exceptionObject) {
		this.exceptionObject = exceptionObject;
	}
}
