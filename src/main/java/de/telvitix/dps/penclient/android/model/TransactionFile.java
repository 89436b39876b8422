/*
 * Tracks one transaction file on disk together with its lifecycle record, which is kept in a
 * preferences file named PREFS_FILE plus the file name. The constructor loads the state, the
 * created date, the changed date and the message from that record. It fills any value that is
 * missing or unparsable, and writes the record back whenever it filled something or was given a
 * state. setTransactionState moves the file into the folder FolderDirectorys gives for the new
 * state, saves the record and reports the change to PenClientModel. Because the record is keyed by
 * name alone, it follows the file across folders.
 */
package de.telvitix.dps.penclient.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.file.FileUtils;
import de.telvitix.base.android.utils.store.DataStoreTransaction;
import de.telvitix.base.android.utils.store.DataStoreUtils;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class TransactionFile implements Comparable<TransactionFile> {

	/**
	 * Total milliseconds spent loading and saving across all constructor calls, shared by every
	 * instance.
	 */
	public static long load_time;
	public static long save_time;

	private final static String PREFS_FILE = "fileStore";
	private final static String FILE_STATE = "fileStoreState";
	private final static String FILE_DATE_CREATE = "fileDateCREATE";
	private final static String FILE_DATE_CHANGE = "fileDate";
	private final static String FILE_MSG = "fileMsg";

	private final String name;

	private TransactionState transactionState;
	private Date fileCreatedDate;
	private Date fileChangedDate;
	private String msg;
	private String path;
	private File file;

	/**
	 * Always passes a non-null state, so construction with this constructor records NEW and saves
	 * the record.
	 */
	TransactionFile(File file) {
		this(file, TransactionState.NEW);
	}

	TransactionFile(File file, TransactionState state) {
		final long ts = System.currentTimeMillis();
		name = file.getName();
		path = file.getParentFile().getAbsolutePath();
		this.file = file;

		SharedPreferences prefs = ContextHandler.getContext().getSharedPreferences(PREFS_FILE + name, Context.MODE_PRIVATE);
		boolean changed = false;
		// A given state wins over the stored one and marks the record for saving. With null, a
		// stored name is parsed by valueOf, which throws on an unknown name, and a missing name is
		// derived from the file's folder.
		if (state != null) {
			changed = true;
			this.transactionState = state;
		} else {
			final String prefsValue = prefs.getString(FILE_STATE, null);
			if (prefsValue != null) {
				this.transactionState = TransactionState.valueOf(prefsValue);
			} else {
				this.transactionState = FolderDirectorys.getState(file);
				changed = true;
			}
		}

		String createdPrefs = prefs.getString(FILE_DATE_CREATE, null);
		// A missing or unparsable creation date falls back to the file's modification time.
		if (createdPrefs == null) {
			this.fileCreatedDate = new Date(file.lastModified());
			changed = true;
		} else {
			try {
				this.fileCreatedDate = DateUtils.parseDateD_M_Y_H_M_S(createdPrefs);
			} catch (ParseException e) {
				this.fileCreatedDate = new Date(file.lastModified());
				changed = true;
			}
		}

		String changedPrefs = prefs.getString(FILE_DATE_CHANGE, null);
		// A missing or unparsable changed date falls back to the current time.
		if (changedPrefs == null) {
			this.fileChangedDate = DateUtils.dateNow();
			changed = true;
		} else {
			try {
				this.fileChangedDate = DateUtils.parseDateD_M_Y_H_M_S(changedPrefs);
			} catch (ParseException e) {
				this.fileChangedDate = DateUtils.dateNow();
				changed = true;

			}
		}

		this.msg = prefs.getString(FILE_MSG, null);
		final long nextTS = System.currentTimeMillis();
		// load_time covers the reading above. save_time covers the save and grows by almost
		// nothing when nothing was saved.
		load_time = load_time + (nextTS - ts);
		if (changed) {
			saveChanges();
		}
		save_time = save_time + (System.currentTimeMillis() - nextTS);
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public File getFile() {
		return file;
	}

	@Deprecated
	public String getState() {
		return transactionState.toString();
	}

	public TransactionState getTransactionState() {
		return transactionState;
	}

	/**
	 * Returns true when the state is unchanged, in which case nothing happens, or when the move
	 * succeeded. Returns false when the move threw.
	 */
	public boolean setTransactionState(TransactionState newState, String message) {
		boolean success = true;
		if (transactionState != newState) {
			final TransactionState oldState = transactionState;
			final File oldFile = file;
			this.transactionState = newState;

			// The fields are switched before the move, so saveChanges and updateState see the new
			// location.
			this.path = FolderDirectorys.getFolderName(newState);
			this.file = new File(path, name);
			this.fileChangedDate = DateUtils.dateNow();
			this.msg = message;

			boolean error = false;
			try {
				FileUtils.moveFile(oldFile, file);
			} catch (Exception e) {
				error = true;
				// The file stayed where it was
				this.path = oldFile.getParentFile().getAbsolutePath();
				this.file = oldFile;
				// Example: if moving a PENDING file to FINISHED fails, the file stays in place,
				// its state becomes FAILED_PERMANENTLY with the exception message, and the method
				// returns false.
				this.transactionState = TransactionState.FAILED_PERMANENTLY;
				this.msg = e.getLocalizedMessage();
			}

			saveChanges();
			// updateState receives the previous state and this object. After a failed move, this
			// object holds FAILED_PERMANENTLY rather than the requested state.
			PenClientModel.INSTANCE.updateState(oldState, this);
			if (error) {
				success = false;
			}
		}
		return success;
	}

	public Date getFileChangedDate() {
		return fileChangedDate;
	}

	public Date getFileCreateDate() {
		return fileCreatedDate;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public int compareTo(TransactionFile another) {
		int result = this.getFileChangedDate().compareTo(another.getFileChangedDate());
		if (result == 0) {
			result = this.getName().compareTo(another.getName());
		}
		return result;
	}

	/**
	 * Does nothing when the file is absent, so its record stays. Otherwise it clears the record
	 * and then deletes the file.
	 */
	void delete() {
		if (file.exists()) {
			DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_FILE + name, new DataStoreTransaction() {
				@Override
				public void doTransaction(Editor editor) {
					editor.clear();
				}
			});
			FileUtils.delete(file);
		}

	}

	/**
	 * Dates are written in the same format the constructor parses, so a saved record reloads
	 * without falling back.
	 */
	private void saveChanges() {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_FILE + name, new DataStoreTransaction() {

			@Override
			public void doTransaction(Editor editor) {
				editor.putString(FILE_STATE, TransactionFile.this.getTransactionState().toString());
				editor.putString(FILE_DATE_CREATE, formatted(TransactionFile.this.getFileCreateDate()));
				editor.putString(FILE_DATE_CHANGE, formatted(TransactionFile.this.getFileChangedDate()));
				editor.putString(FILE_MSG, TransactionFile.this.getMsg());
			}
		});
	}

	private static String formatted(Date date) {
		return DateUtils.formattetDateD_M_Y_H_M_S(date);
	}
}
