package de.telvitix.dps.penclient.android.model;

import android.os.Environment;

import java.io.File;

/**
 * The folders for the pen client
 */
public class FolderDirectorys
{

    /** The folder path, sub directory of the external storage. */
    public static final String FOLDER_PATH = "Android" + File.separator
            + "data" + File.separator + "de.telvitix.dps.pen.client";

    /** Folder for {@link TransactionState#NEW} and {@link TransactionState#PENDING} files. */
    public static final String PGC_FOLDER_PENDING = "pgc.pending";

    /** Folder for {@link TransactionState#FINISHED} files. */
    public static final String PGC_FOLDER_FINISHED = "pgc.finished";

    /** Parent folder of the failed state folders. */
    public static final String PGC_FOLDER_FAILED = "failed";

    /** Folder for {@link TransactionState#FAILED_TEMPORARY} files. */
    public static final String PGC_FOLDER_TEMPORARY_FAILED = PGC_FOLDER_FAILED
            + File.separator + "pgc.temporaryFailed";

    /** Folder for {@link TransactionState#FAILED_PERMANENTLY} files. */
    public static final String PGC_FOLDER_PERMANENTLY_FAILED = PGC_FOLDER_FAILED
            + File.separator + "pgc.permanentlyFailed";

    /** The format string for the app folder call. <Root Directory> <separator> <FOLDER_PATH> */
    private static final String APP_FOLDER_FORMAT = "%2$s%1$s%3$s";

    /** The format string for the state folder call. <Root Directory> <separator> <FOLDER_PATH> <separator> <subfolder> */
    private static final String STATE_FOLDER_FORMAT = "%2$s%1$s%3$s%1$s%4$s";

    /**
     * Get the transaction file object.
     *
     * @param state
     *            The state.
     * @param fileName
     *            The file name.
     * @return The transaction file object.
     */
    public static File getFile(final TransactionState state, final String fileName)
    {
        return new File(getFolderName(state), fileName);
    }

    /**
     * Get the folder for the given state
     *
     * @param state
     *            The state
     * @return The folder
     */
    public static File getFolder(final TransactionState state)
    {
        return new File(FolderDirectorys.getFolderName(state));
    }

    /**
     * Get the app folder.
     *
     * @return The app folder.
     */
    public static File getAppFolder()
    {
        return new File(getAppFolderName());
    }

    /**
     * Get the folder name for the given state
     *
     * @param state
     *            The state
     * @return the folder name
     */
    public static String getFolderName(final TransactionState state)
    {
        String folderName = null;
        // NEW and PENDING share the pending folder, so the folder alone cannot tell them apart;
        // getState maps that folder back to NEW.
        switch (state)
        {
            case PENDING :
            case NEW :
                folderName = getFolderName(PGC_FOLDER_PENDING);
                break;
            case FINISHED :
                folderName = getFolderName(PGC_FOLDER_FINISHED);
                break;
            case FAILED_TEMPORARY :
                folderName = getFolderName(PGC_FOLDER_TEMPORARY_FAILED);
                break;
            case FAILED_PERMANENTLY :
                folderName = getFolderName(PGC_FOLDER_PERMANENTLY_FAILED);
                break;
        }
        return folderName;
    }

    /**
     * Get the app folder name.
     *
     * @return The app folder name.
     */
    private static String getAppFolderName()
    {
        // Argument 1 is the separator, 2 the storage root, 3 FOLDER_PATH. With root /sdcard this
        // yields /sdcard/Android/data/de.telvitix.dps.pen.client.
        return String.format(APP_FOLDER_FORMAT, File.separator, Environment.getExternalStorageDirectory(), FOLDER_PATH);
    }

    /**
     * Get the folder name for the given folder
     *
     * @param stateFolder
     *            The folder
     * @return the folder name
     */
    private static String getFolderName(final String stateFolder)
    {
        // This is the same layout plus the state folder, e.g.
        // /sdcard/Android/data/de.telvitix.dps.pen.client/failed/pgc.temporaryFailed for
        // FAILED_TEMPORARY.
        return String.format(STATE_FOLDER_FORMAT, File.separator, Environment.getExternalStorageDirectory(), FOLDER_PATH,
                stateFolder);
    }

    /**
     * Get the TransactionState based to the given {@link File}.
     *
     * @param file
     *            A state folder or a file inside one.
     * @return Return the current TransactionState.
     */
    public static TransactionState getState(final File file)
    {
        // A directory is matched by its own path and a file by its parent's path, so only the
        // innermost folder name decides the state.
        String filePath = null;
        if (file.isDirectory())
        {
            filePath = file.getAbsolutePath();
        }
        else
        {
            filePath = file.getParent();
        }
        TransactionState state = null;
        if (filePath.endsWith(PGC_FOLDER_TEMPORARY_FAILED))
        {
            state = TransactionState.FAILED_TEMPORARY;
        }
        else if (filePath.endsWith(PGC_FOLDER_PERMANENTLY_FAILED))
        {
            state = TransactionState.FAILED_PERMANENTLY;
        }
        else if (filePath.endsWith(PGC_FOLDER_FINISHED))
        {
            state = TransactionState.FINISHED;
        }
        else
        {
            // Any other folder, including the pending folder and folders outside the app tree,
            // yields NEW, never PENDING.
            state = TransactionState.NEW;
        }
        return state;
    }

    /**
     * Create all states directories.
     */
    public static void createDirectories()
    {
        // Skipped only once all folders were made and the app folder still exists. An app folder
        // without the state folders gets them.
        if (PenClientSettings.INSTANCE.getFolderDirSuccess() && getAppFolder().exists())
        {
            return;
        }

        getAppFolder().mkdirs();
        // NEW and PENDING resolve to the same folder, so the exists check skips the second one.
        final TransactionState[] values = TransactionState.values();
        for (final TransactionState state : values)
        {
            final File folder = getFolder(state);
            if (!folder.exists())
            {
                folder.mkdirs();
            }
        }
        PenClientSettings.INSTANCE.setFolderDirSuccess(true);
    }
}
