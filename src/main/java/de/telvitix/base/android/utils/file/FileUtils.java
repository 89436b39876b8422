package de.telvitix.base.android.utils.file;

import de.telvitix.base.android.utils.common.TCCLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Diese Klasse stellt METHODEN zur verfügung mit denen File Elemente verändert
 * aber auch überprüft werden
 * 
 * 
 */

public class FileUtils {

	/**
	 * One global lock for all file operations in this class. It is reentrant, so moveFile can call
	 * delete while holding it.
	 */
	public final static Lock FILESYSTEM_LOCK = new ReentrantLock();
	
	/**
	 * Read once per call into a local, so a change between lock and unlock cannot leave them
	 * unbalanced.
	 */
	public static volatile boolean USE_LOCK = true;
	
	/**
	 * Writes a ByteArray to a target file. If a file exists at target it will
	 * be overwritten automatically
	 *
	 * @param loadedFileData
	 *            Byte Array
	 * @param target
	 *            Target File
	 * @throws IOException
	 */
	public static void writeToFile(byte[] loadedFileData, File target)
			throws IOException {

		boolean useLock = USE_LOCK;
		if(useLock){
			FILESYSTEM_LOCK.lock();
		}
		try {

			try (FileOutputStream fos = new FileOutputStream(target);
					BufferedOutputStream bos = new BufferedOutputStream(fos)) {
				bos.write(loadedFileData);
			}
		} finally {
			if(useLock){
				FILESYSTEM_LOCK.unlock();
			}
		}
	}

	public static void moveFile(File source, File target) throws Exception {

		boolean useLock = USE_LOCK;
		if(useLock){
			FILESYSTEM_LOCK.lock();
		}
		try {

			// A null or missing source returns silently without touching target.
			if (source == null || !source.exists()) {
				// nothing to do
				return;
			}

			if (source.equals(target)) {
				return;
			}

			try (FileInputStream fin = new FileInputStream(source);
					FileOutputStream fout = new FileOutputStream(target)) {
				FileChannel fic = fin.getChannel();
				FileChannel foc = fout.getChannel();

				// Long.MAX_VALUE just means "up to the end". One call may copy less than the rest of
				// the file, so it goes on from the reached position until nothing is left.
				long position = 0;
				long count;
				while ((count = fic.transferTo(position, Long.MAX_VALUE, foc)) > 0) {
					position += count;
				}
			}

			delete(source);
		} finally {
			if(useLock){
				FILESYSTEM_LOCK.unlock();
			}
		}

	}

	/**
	 * Deletes the source File
	 * 
	 * @param source
	 */
	public static void delete(File source) {
		if (source == null || !source.exists()) {
			return;
		}

		boolean useLock = USE_LOCK;
		if(useLock){
			FILESYSTEM_LOCK.lock();
		}
		try {
			if (!source.delete()) {
				// If immediate deletion fails, the file is only marked for removal when the VM
				// exits.
				source.deleteOnExit();
			}
		} finally {
			if(useLock){
				FILESYSTEM_LOCK.unlock();
			}
		}
	}

	/**
	 * Reads a File as Byte Array
	 * 
	 * @param file
	 *            File to read
	 * @return Byte Array of the File
	 * @throws IOException
	 */
	public static byte[] readFile(File file) throws IOException {

		if (file == null || !file.exists()) {
			// A missing file gives null, not an empty array.
			return null;
		}

		boolean useLock = USE_LOCK;
		if(useLock){
			FILESYSTEM_LOCK.lock();
		}
		try {
			try (FileInputStream fis = new FileInputStream(file)) {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// Reads one byte per call, so large files cost one read call per byte.
				int nextChar = fis.read();
				while (nextChar > -1) {
					bos.write(nextChar);
					nextChar = fis.read();
				}

				bos.close();

				return bos.toByteArray();
			}
		} finally {
			if(useLock){
				FILESYSTEM_LOCK.unlock();
			}
		}
	}

	public static void copyFile(File source, File target, boolean overwrite)
			throws Exception {

		boolean useLock = USE_LOCK;
		if(useLock){
			FILESYSTEM_LOCK.lock();
		}
		try {

			// Same file: logs and returns without copying or throwing.
			if (source.equals(target)) {
				TCCLog.debugMsg(
						"Source and target file are same, so do not move: %1$s",
						source);
				return;
			}

			if (!source.exists()) {
				throw new Exception("Source not found: "
						+ source.getAbsolutePath());
			}

			if (target.exists() && !overwrite) {
				throw new Exception("Target already exists: "
						+ target.getAbsolutePath());
			} else if (target.exists() && overwrite) {
				target.delete();
			}

			// Leaves an empty target file even if the copy below fails to open the source.
			target.createNewFile();

			FileInputStream fis = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;

			try {
				fis = new FileInputStream(source);
				fos = new FileOutputStream(target);

				bis = new BufferedInputStream(fis);
				bos = new BufferedOutputStream(fos);

				int i = bis.read();

				while (i >= 0) {
					bos.write(i);
					i = bis.read();
				}

			} catch (Throwable t) {
				// Any error during the copy deletes the partial target and is passed on to the
				// caller.
				if (target.exists()) {
					target.delete();
				}
				throw t;
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			}

		} finally {
			if(useLock){
				FILESYSTEM_LOCK.unlock();
			}
		}
	}

	/**
	 * Closes the given stream when done, so callers must not use it afterwards. The file lock is
	 * held even when the stream is not a file.
	 */
	public static byte[] readByteArrayFromStream(InputStream inputStream)
			throws IOException {
		boolean useLock = USE_LOCK;
		if (useLock) {
			FILESYSTEM_LOCK.lock();
		}

		try {

			BufferedInputStream bis = new BufferedInputStream(inputStream);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// 64 * 1024 = 65536 bytes read per call.
			byte[] data = new byte[64 * 1024];

			while (true) {
				int readCount = bis.read(data);
				if (readCount == -1) {
					break;
				}
				buffer.write(data, 0, readCount);
			}

			buffer.close();
			bis.close();
			inputStream.close();

			return buffer.toByteArray();

		} finally {

			if (useLock) {
				FILESYSTEM_LOCK.unlock();
			}
		}
	}
	
}
