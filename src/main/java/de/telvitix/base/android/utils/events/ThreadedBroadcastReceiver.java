package de.telvitix.base.android.utils.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is the threaded broadcast receiver. This BroadcastReceiver create a
 * thread for the task. You only must override{@link ThreadedBroadcastReceiver#onReceiveThreaded(Context, Intent)} and {@link ThreadedBroadcastReceiver#getThreadName(Context, Intent)} which implements the thread task. 
 * 
 */
public abstract class ThreadedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		new BroadcastedThread(this, context, intent).start();
	}

	/**
	 * This method must be implement to work in the thread.
	 * 
	 * @param context
	 * @param intent
	 */
	public abstract void onReceiveThreaded(Context context, Intent intent);
	
	/**
	 * For create a specific thread name, the name of a broadcast is added in this method.
	 * 
	 * @return the thread name of the intent
	 */
	public abstract String getThreadName(Context context, Intent intent);
	

	private static class BroadcastedThread extends Thread {

		private final ThreadedBroadcastReceiver threadedBroadcastReceiver;

		private final Context context;

		private final Intent intent;

		/**
		 * This constructor is needed for run() method ore start(), to reference
		 * the corrésponding broadcast receiver.
		 * 
		 * @param threadedBroadcastReceiver
		 * @param context
		 * @param intent
		 */
		public BroadcastedThread(
				ThreadedBroadcastReceiver threadedBroadcastReceiver,
				Context context, Intent intent) {
			// getThreadName runs on the broadcast thread, before the new thread starts.
			super(threadedBroadcastReceiver.getThreadName(context, intent));

			this.threadedBroadcastReceiver = threadedBroadcastReceiver;
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			// No Runnable was passed to Thread, so super.run() does nothing. The actual work is
			// onReceiveThreaded.
			super.run();
			threadedBroadcastReceiver.onReceiveThreaded(context, intent);
		}
	}
}
