/*
 * Receives Bluetooth file-transfer callbacks: a finished file goes to
 * Transaction.startNewTransaction, while errors and progress are posted as Messages to one static
 * Handler. That handler reports an error through PenClientController when a "MESSAGE" key is
 * present. Otherwise it updates a progress dialog held by the listener passed in msg.obj, creating
 * the dialog on the first progress message and dismissing it when the transfer is finished.
 */
package de.telvitix.dps.penclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import de.telvitix.base.android.utils.bluetooth.obex.BluetoothFileListener;
import de.telvitix.base.android.utils.bluetooth.obex.BluetoothFileStatus;
import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.dps.penclient.android.controller.PenClientController;
import de.telvitix.dps.penclient.android.controller.Transaction;

public class BTFileListener implements BluetoothFileListener {

	/**
	 * Created when the class is loaded and bound to that thread's Looper, so all listeners share
	 * it.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Activity activity = ContextHandler.getActivity();
			// Messages arriving while no activity is registered are dropped.
			if (activity != null) {
				Bundle data = msg.getData();
				String message = data.getString("MESSAGE");
				// A "MESSAGE" entry (its text may be null) marks an error report. Any other message
				// is progress, and its obj is the listener.
				if (data.containsKey("MESSAGE")) {
					Exception exception = (Exception) msg.obj;
					PenClientController.INSTANCE.errorMessage(message, exception);
				} else {
					BTFileListener fileListener = (BTFileListener) msg.obj;
					long dataTransfered = data.getLong("BYTES");
					boolean isFinished = data.getBoolean("FINISHED");
					
					if (!fileListener.isProgressDialogShowing) {
						try {
							fileListener.progressDialog = new ProgressDialog(activity);
							fileListener.progressDialog.setTitle("Datenübertragung");
							// Integer division by 1000, e.g. 2500 bytes shows as "2 KB".
							fileListener.progressDialog.setMessage("Stiftdaten: " + dataTransfered / 1000 + " KB");

							fileListener.progressDialog.setCancelable(true);
							// The flag below is set even when the dialog is not shown, so no
							// second dialog is created before the transfer finishes.
							if (!activity.isFinishing()){
								fileListener.progressDialog.show();
							}
							fileListener.isProgressDialogShowing = true;
						} catch(Exception ex){
							PenClientController.INSTANCE.errorMessage("", ex);
						}
					}
					// The dialog may still be null if creating it threw.
					if (fileListener.progressDialog != null){
						fileListener.progressDialog.setMessage("Stiftdaten: " + dataTransfered / 1000 + " KB");

						if (isFinished) {
							fileListener.progressDialog.dismiss();
							// Resetting the flag lets the next transfer create a fresh dialog.
							fileListener.isProgressDialogShowing = false;
						}
					}
				}
			}
		}
	};
	private ProgressDialog progressDialog;
	private boolean isProgressDialogShowing = false;

	@Override
	public BluetoothFileStatus fileTransfered(String fileName, byte[] fileContent) throws Exception {
		TCCLog.debugMsg("SendedFile: %1$s", fileName);
		// The transaction's status is returned to the Bluetooth layer unchanged.
		return Transaction.startNewTransaction(fileName, fileContent);
	}
	
	@Override
	public void throwException(String message, Exception ex) {
		Message msg = new Message();
		Bundle description = new Bundle();
		// The key is stored even for a null message, since its presence is what marks the message
		// as an error.
		description.putString("MESSAGE", message);
		msg.setData(description);
		msg.obj = ex;
		handler.sendMessage(msg);
	}

	@Override
	public void fileTransfering(long dataTransfered, boolean isFinished) {
		Message msg = new Message();
		Bundle description = new Bundle();
		description.putLong("BYTES", dataTransfered);
		description.putBoolean("FINISHED", isFinished);
		msg.setData(description);
		msg.obj = this; // the handler updates this listener's progress dialog
		handler.sendMessage(msg);
	}
}
