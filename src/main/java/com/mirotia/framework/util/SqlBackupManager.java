package com.mirotia.framework.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.dropbox.Dropbox;
import com.mirotia.framework.util.FileManager.FileTransferError;
import com.dropbox.client2.DropboxAPI.DropboxFileInfo;
import com.dropbox.client2.DropboxAPI.Entry;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * This class deals with the logistics of backing up the contents of a database and choosing which
 * backups to restore.
 */
public class SqlBackupManager {

    // Constants for managing progress ////////////////////////////////////

    private static final String BACKUP_TITLE = "Backup Successful";
    private static final String BACKUP_MESSAGE = "Your information has been successfully backed up";

    // Variables //////////////////////////////////////////////////////////

    // Database
    private SQLiteDatabase mDatabase;
    // Contextual
    private Context mContext;
    // Misc
    private boolean mIsValidToMakeExecutions;
    private boolean mDisplayMessages;


    /**
     * Constructor.
     *
     * @param db
     *        The database to back up
     *
     * @param context
     *        The calling context
     *
     * @param displayMessages
     *        Whether the object should automatically display messages to the user during an
     *        operation
     */
    public SqlBackupManager(final SQLiteDatabase db, final Context context,
            final boolean displayMessages) {
        // The manager takes over this connection. Every action closes it when it finishes, so each
        // later action needs a new connection and a new manager.
        mDatabase = db;
        mContext = context;
        // Starts out usable. The first action clears this flag and nothing sets it back, which
        // makes the manager single-use.
        mIsValidToMakeExecutions = true;
        mDisplayMessages = displayMessages;
    }


    // Management Methods /////////////////////////////////////////////////

    /**
     * Backs up the contents of this database.
     *
     * @param sdSubdirectory
     *        The subdirectory, relative to the SD Card root, where backups of the database are stored
     *
     * @throws IllegalStateException
     *         This backup manager can only be used to perform a single action
     */
    public void backup(final String sdSubdirectory, final ProgressListener progressListener)
            throws IllegalStateException {
        // Validate
        validate();
        // Invalidate
        invalidate();

        // Create and execute task
        BackupDatabaseTask backupTask = new BackupDatabaseTask(progressListener);
        // The task runs in the background. Its result is shown to the user through onComplete, and
        // only if displayMessages was set.
        backupTask.execute(sdSubdirectory);
    }

    /**
     * Backs up this database to a Dropbox cloud
     *
     * @param dropbox
     *        The Dropbox object used to access a Dropbox cloud
     *
     * @param saveDirectory
     *        The directory in the Dropbox where the information will be backed up
     *
     * @throws IllegalStateException
     */
    public void dropboxBackup(final Dropbox dropbox, final String saveDirectory,
            final ProgressListener progressListener) throws IllegalStateException {
        // The check comes before the invalidate call, in that order. A second action on this
        // manager then throws, even one started while the first task is still running.
        validate();
        invalidate();

        // Create and execute task
        DropboxBackupTask backupTask = new DropboxBackupTask(progressListener, dropbox);
        backupTask.execute(saveDirectory);
    }

    /**
     * Backs up this database synchronously.
     *
     * @param sdSubdirectory
     *        The SD Card subdirectory (does not include the root) where backups are stored
     *
     * @return FileTransferError
     *            The result of copying the database file; FileTransferError.NONE indicates
     *            that the copy process completed successfully.
     *
     * @throws IllegalStateException
     */
    public FileTransferError backupSynchronously(final String sdSubdirectory,
            final ProgressListener progressListener) throws IllegalStateException {
        // Invalidate
        invalidate();

        // There is no validate() call here. backup() has already invalidated the manager before
        // its task reaches this method, so a check would always throw.
        FileTransferError error;
        // Copy the file
        String filename = BackupFile.createFilename(Calendar.getInstance());
        // Copies the database file through its path. The name comes from the current time, such as
        // 2012-06-28_03-42-00, with no extension, so getBackupFiles and formatFilename can read it
        // back.
        error = FileManager.copyFile(new File(mDatabase.getPath()),
                    sdSubdirectory + "/" + filename, true, progressListener);

        // Close database connection
        try {
            // Failures while closing are ignored. The returned value reports only the copy.
            mDatabase.close();
        } catch (Exception e) {
        } finally {
            invalidate();
        }
        return error;
    }


    /**
     * Deletes all of the backups of the database stored in the file system.
     *
     * @param sdSubdirectory
     *        The SD card subdirectory (does not include the root) where the database is backed up
     *
     * @throws IllegalStateException
     *         This backup manager can only be used to perform a single action
     */
    public void deleteBackups(final String sdSubdirectory, final ProgressListener progressListener)
            throws IllegalStateException {
        // Validate
        validate();
        // Invalidate
        invalidate();

        // Create and execute task
        DeleteFilesTask deleteTask =
            new DeleteFilesTask(progressListener,
                                "Backups Deleted",
                                "You have successfully deleted your backups");
        // The same task type deletes both backups and XML exports. The two callers differ only in
        // the success title and message.
        deleteTask.execute(sdSubdirectory);
    }

    /**
     * Restores the contents of the database from a particular backup.
     *
     * @param backupFile
     *        The specific backup to use in order to restore the contents of the database
     *
     * @throws IllegalStateException
     *         This backup manager can only be used to perform a single action
     */
    public void restoreFromBackup(final BackupFile backupFile, final ProgressListener progressListener)
            throws IllegalStateException {
        // Validate
        validate();
        // Invalidate
        invalidate();

        // Create task and execute
        RestoreDatabaseTask restoreTask = new RestoreDatabaseTask(progressListener);
        // Only the File is handed to the task. The BackupFile title is used for display only.
        restoreTask.execute(backupFile.getFile());
    }

    /**
     * Restore this database from a Dropbox cloud backup
     *
     * @throws IllegalStateException
     *
     * @see com.dropbox.client2.DropboxAPI.Entry
     */
    public void restoreFromDropboxBackup(final Dropbox dropbox, final Entry entry,
            final ProgressListener progressListener) throws IllegalStateException {
        // These calls work as in dropboxBackup: check first, then mark the manager spent before
        // the task starts.
        validate();
        invalidate();

        // Create and execute task
        RestoreDatabaseDropboxTask restoreTask = new RestoreDatabaseDropboxTask(progressListener, dropbox);
        // The entry names the cloud file whose contents are downloaded onto the local database
        // path.
        restoreTask.execute(entry);
    }

    /**
     * Exports all of the information from the SQL database to an XML file. This XML file will be
     * saved to the SD Card subdirectory that is provided.
     *
     * @param progressListener
     *        A class that listens for progress-related notification
     *
     * @param sdSubdirectory
     *        The subdirectory where the XML file should be saved
     *
     * @throws IllegalStateException
     *         This backup manager can only be used to perform a single action
     */
    public void exportToXml(final String dbName, final String sdSubdirectory,
            final ProgressListener progressListener) throws IllegalStateException {
        // Validate
        validate();
        // Invalidate
        invalidate();

        // Create task and execute it
        ExportToXmlTask exportTask = new ExportToXmlTask(progressListener, dbName);
        // dbName is only handed to the XML builder's start(). The data is always read from the
        // connection given to the constructor.
        exportTask.execute(sdSubdirectory);
    }

    /**
     * Deletes all of the XML exports that were made of the database.
     *
     * @param sdSubdirectory
     *        The SD card subdirectory (does not include the root) where the database is backed up
     *
     * @throws IllegalStateException
     *         This backup manager can only be used to perform a single action
     */
    public void deleteXmlExports(final String sdSubdirectory, final ProgressListener progressListener)
            throws IllegalStateException {
        // Validate
        validate();
        // Invalidate
        invalidate();

        // Create and execute task
        DeleteFilesTask deleteTask =
            new DeleteFilesTask(progressListener,
                                "XML Files Deleted",
                                "You have successfully deleted any XML files that you have " +
                                "previously exported");
        deleteTask.execute(sdSubdirectory);
    }


    // Utility Methods ////////////////////////////////////////////////////

    /**
     * This method gets all of the information about the back up files in terms of {@link
     * BackupFile} objects for convenience.
     *
     * @param sdSubdirectory
     *        The SD card subdirectory (does not include the root) where the backups are stored
     *
     * @return
     *        A list of files, each of which contains a definition of a backup file, sorted in
     *        reverse alphabetical order of filename. This method returns null if no backup files
     *        can be found, for example, in the case where external memory is unavailable or the
     *        backups directory has not yet been created.
     */
    public static List<BackupFile> getBackupFiles(final String sdSubdirectory) {
        // Declare the backup array
        List<BackupFile> backupFiles = null;

        // Make sure that the SD card is available
        if (MemoryInfo.isExternalMemoryAvailable()) {
            // Get the backups directory
            File backupDirectory =
                new File(MemoryInfo.getExternalMemoryDirectory(), sdSubdirectory);

            // Make sure that the file exists
            if (backupDirectory.exists()) {
                // Get all of the children files of the directory
                File[] subFiles = backupDirectory.listFiles();

                // Create the list
                backupFiles = new ArrayList<BackupFile>();

                // Add each file to the list
                for (File f : subFiles) {
                    // Only add the files, not subdirectories
                    if (f.isFile()) {
                        // Every regular file in the directory is listed. A name that does not
                        // parse as a timestamp keeps its raw file name as its title.
                        BackupFile bF = new BackupFile(f);
                        backupFiles.add(bF);
                    }
                }

                // Sort the array
                Collections.sort(backupFiles);
            }
        }

        // Returns null, not an empty list, when external storage is unavailable or the directory
        // is absent. A directory that exists but is empty gives an empty list.
        return backupFiles;
    }


    // Utility Methods ////////////////////////////////////////////////////

    /**
     * Given a message string, display this message to the user.
     *
     * @param message
     *        The message to display
     * @param isError
     *        Whether this message signifies an error
     */
    private void displayMessage(final String title, final String message, final boolean isError) {
        // Only display the message if needed
        if (mDisplayMessages) {
            // Display an error message if needed
            if (isError) {
                // Use the error message handled to put this up
                ErrorHandler.display(mContext, title, message);
            // Otherwise, just place the dialog
            } else {
                // Create and initialize alert dialog
                AlertDialog dialog = new AlertDialog(mContext);
                dialog.setTitle(title, android.R.drawable.ic_dialog_info);
                dialog.setMessage(message);
                dialog.setPositiveButton("Ok", null);

                // Show the dialog
                dialog.show();
            }
        }
    }


    // State Methods //////////////////////////////////////////////////////

    /**
     * This method checks to ensure that the backup manager has not been rendered invalid from a
     * previous backup, restore, or deletion operation. This manager can only be used to perform a
     * single task to prevent any data from being lost.
     *
     * @throws IllegalStateException
     *         This backup manager can only be used to perform a single action
     */
    private void validate() throws IllegalStateException {
        // Once invalidate() has run, this always throws. The class has no way to reset the flag.
        if (!mIsValidToMakeExecutions) {
            throw new IllegalStateException("This backup manager can only be used to perform a " +
                    "single action");
        }
    }

    /**
     * This method invalidates the object so that it cannot be used for any more executions. This
     * needs to be run after each execution to insure that data is not lost.
     */
    private void invalidate() {
        mIsValidToMakeExecutions = false;
    }


    // Inner Classes //////////////////////////////////////////////////////

    /**
     * This class contains information about one particular backup file.
     */
    public static class BackupFile implements Comparable<BackupFile> {

        // Variables //////////////////////////////////////////////////////

        // File
        private File mFile;
        // Title
        private String mFileTitle;


        // Constructors ///////////////////////////////////////////////////

        /**
         * Constructor.
         *
         * @param file
         *        The file that represents the actual backup on the SD Card
         */
        public BackupFile(final File file) {
            // Set the file
            mFile = file;

            // Set the title
            mFileTitle = formatFilename(file.getName());
        }


        // Accessor Methods ///////////////////////////////////////////////

        /**
         * @return the file that represents the actual backup on the SD Card
         */
        public File getFile() {
            return mFile;
        }

        /**
         * @return the user friendly title that represents this backup file
         */
        public String getTitle() {
            return mFileTitle;
        }


        // Utility Methods ////////////////////////////////////////////////

        /**
         * Reformats the given backup file. This file should be the name of the file. Ex. 2012-06-28_03-42-00
         */
        public static String formatFilename(String rawFilename) {
            // Any parse failure is swallowed and the raw name is returned unchanged. That covers a
            // missing '_', too few fields, or an extension left on the seconds field ("00.xml").
            try {
                // Split the time and date
                String[] dateTime = rawFilename.split("_");
                String rawDate = dateTime[0];
                String rawTime = dateTime[1];

                // Split the date and time values
                String[] dateComponents = rawDate.split("-");
                String[] timeComponents = rawTime.split("-");

                // Construct the calendar date
                Calendar date = Calendar.getInstance();
                date.set(Calendar.YEAR, Integer.parseInt(dateComponents[0]));
                // Calendar months are zero-based, so "06" is stored as 5, which is June.
                date.set(Calendar.MONTH, Integer.parseInt(dateComponents[1])-1);
                date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateComponents[2]));
                date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeComponents[0]));
                date.set(Calendar.MINUTE, Integer.parseInt(timeComponents[1]));
                date.set(Calendar.SECOND, Integer.parseInt(timeComponents[2]));

                // format
                rawFilename = DateFormatter.formatDateAndTime(date);
            } catch (Exception e) {

            }
            return rawFilename;
        }

        /**
         * Creates the filename for a backup file.
         */
        public static String createFilename(final Calendar date) {
            // The layout is year-month-day_hour-minute-second, with the hour on a 24-hour clock.
            // For example, June 28, 2012 at 3:42:00 PM gives 2012-06-28_15-42-00.
            String filename = "";

            // Save the date
            filename += date.get(Calendar.YEAR) + "-";
            // MONTH is zero-based, so adding 1 turns June (5) into 06. formatFilename subtracts it
            // again.
            filename += Utility.formatTimeValue(date.get(Calendar.MONTH)+1, 2) + "-";
            filename += Utility.formatTimeValue(date.get(Calendar.DAY_OF_MONTH), 2);

            // Major seperator
            filename += "_";

            // Save the time
            filename += Utility.formatTimeValue(date.get(Calendar.HOUR_OF_DAY), 2) + "-";
            filename += Utility.formatTimeValue(date.get(Calendar.MINUTE), 2) + "-";
            filename += Utility.formatTimeValue(date.get(Calendar.SECOND), 2);

            return filename;
        }


        // Comparable Methods /////////////////////////////////////////////

        @Override
        public int compareTo(BackupFile another) {
            // The operands are swapped so the list sorts in descending order. With fixed-width
            // timestamp names, reverse text order is newest first, so 2012-06-28_... sorts before
            // 2012-06-27_.... Case is ignored.
            return another.getFile().getName().compareToIgnoreCase(getFile().getName());
        }
    }


    /**
     * This class backs up the entire contents of an SQLite database asynchronously.
     */
    private class BackupDatabaseTask extends BackupAsynchronousTask<String, FileTransferError> {
        // Constructors ///////////////////////////////////////////////////

        /**
         * Constructor.
         *
         * @param progressListener The class that listens for progress-related notification
         */
        public BackupDatabaseTask(final ProgressListener progressListener) {
            // Superclass constructor
            super(progressListener);
        }


        // Execution Methods //////////////////////////////////////////////

        @Override
        protected FileTransferError doInBackground(String sdSubdirectory) {
            // backupSynchronously closes the database itself. The close here also covers the case
            // where it threw before reaching its own close.
            FileTransferError error;
            try {
                // Run this synchronously
                error = backupSynchronously(sdSubdirectory, mProgressListener);
            } catch (Exception e) {
                // Any exception, including an IllegalStateException, is reported as UNKNOWN
                // instead of being thrown.
                error = FileTransferError.UNKNOWN;
            } finally {
                // Close database connection
                try {
                    mDatabase.close();
                } catch (Exception e) {
                }
                invalidate();
            }

            return error;
        }

        @Override
        protected void onComplete(FileTransferError response) {
            // Depending on the type of error, display an error
            // message to the user
            if (response == FileTransferError.NONE) {
                displayMessage(BACKUP_TITLE, BACKUP_MESSAGE, false);
            } else {
                displayMessage(response.getTitle(), response.getMessage(), true);
            }
        }
    }


    /**
     * This class creates an XML document based on all of the information in a database and then
     * copies this information to an XML file.
     */
    private class ExportToXmlTask extends BackupAsynchronousTask<String, FileTransferError> {
        // Variables //////////////////////////////////////////////////////

        // XML Builder
        private SqlXmlBuilder mXmlBuilder;

        // The name of the database being exported
        private String mDatabaseName;


        // Constructors ///////////////////////////////////////////////////

        /**
         * Constructor.
         *
         * @param progressListener The class that listens for progress-related notification
         *
         * @param dbName The name of the database being exported
         */
        public ExportToXmlTask(final ProgressListener progressListener, final String dbName) {
            // Superclass constructor
            super(progressListener);

            mDatabaseName = dbName;
        }


        // Files methods //////////////////////////////////////////////////

        @Override
        protected FileTransferError doInBackground(String sdSubdirectory) {
            FileTransferError error;
            try {
                // Create the XML builder object
                mXmlBuilder = new SqlXmlBuilder();
                mXmlBuilder.start(mDatabaseName);

                // Get the reference to each table
                String sql = "SELECT * FROM sqlite_master";
                // sqlite_master lists every schema object, including indexes, triggers and views
                // as well as tables. Indexes and triggers have no rows and are skipped.
                Cursor cMaster = mDatabase.rawQuery(sql, null);
                List<String> tableNames = new ArrayList<String>();
                // Rows are counted before any export so the listener gets its maximum before the
                // first progress call.
                int totalRowCount = 0;
                // With an empty schema the listener gets neither a maximum nor onComplete. The
                // builder's output is still written to a file below.
                if (cMaster.moveToFirst()) {
                    do {
                        // Get the table name
                        String tableName =
                            cMaster.getString(cMaster.getColumnIndex("name"));

                        // Only tables and views are processed, and metadata tables are skipped.
                        String type = cMaster.getString(cMaster.getColumnIndex("type"));
                        if (("table".equals(type) || "view".equals(type)) && !isMetadataTable(tableName)) {
                            // Add table to queue of tables to process
                            tableNames.add(tableName);
                            // Add this table's row count to total count
                            totalRowCount += getRowCount(tableName);
                        }
                    } while (cMaster.moveToNext());
                    cMaster.close();

                    // Calculate the total progress
                    int totalProgress = tableNames.size() + totalRowCount;
                    // Make the listener aware of what the max is
                    if (mProgressListener != null)
                        mProgressListener.maxProgressDetermined(totalProgress);

                    // Loop through all of the tables
                    int currentProgress = 0;
                    // Progress advances one step per row and one per table, which matches
                    // totalProgress. For example, tables with 3 and 0 rows give a maximum of 5.
                    // The empty table still advances the count by one when it is closed.
                    for (int i = 0; i < tableNames.size(); i++) {
                        String tableName = tableNames.get(i);

                        // Open table
                        mXmlBuilder.openTable(tableName);

                        // Get all of the rows and add them to the XML document
                        Cursor cTable =
                            mDatabase.rawQuery("SELECT * FROM " + tableName, new String[] {});

                        // Loop through all of the rows
                        if (cTable.moveToFirst()) {
                            // Get the column count
                            int cols = cTable.getColumnCount();

                            do {
                                // Update the progress
                                currentProgress++;
                                if (mProgressListener != null)
                                    mProgressListener.handleProgress(currentProgress);

                                // Open row
                                mXmlBuilder.openRow();
                                // Add all of the column values to the row
                                for (int j = 0; j < cols; j++) {
                                    String columnName = cTable.getColumnName(j);
                                    // Values are read as text, and SQL NULL arrives as null.
                                    String columnValue = cTable.getString(j);

                                    mXmlBuilder.addColumn(columnName, columnValue);
                                }
                                // Close row
                                mXmlBuilder.closeRow();
                            } while (cTable.moveToNext());
                        }
                        // Each table cursor is closed before the next table is opened.
                        cTable.close();

                        // Close the table entry
                        mXmlBuilder.closeTable();

                        // Update the progress
                        currentProgress++;
                        // This is the per-table step counted in totalProgress. It runs even for a
                        // table with no rows.
                        if (mProgressListener != null)
                            mProgressListener.handleProgress(currentProgress);
                    }

                    // Inform the user that the process is complete
                    if (mProgressListener != null) mProgressListener.onComplete();
                }

                // Generate the XML
                String xmlString = mXmlBuilder.end();

                // Get the current date as a string
                Calendar today = Calendar.getInstance();
                // The name uses the same layout as BackupFile.createFilename, plus ".xml".
                // formatFilename cannot parse that suffix, so an export listed by getBackupFiles
                // shows its raw name.
                String filename = today.get(Calendar.YEAR) + "-";
                filename += Utility.formatTimeValue(today.get(Calendar.MONTH)+1, 2) + "-";
                filename += Utility.formatTimeValue(today.get(Calendar.DAY_OF_MONTH), 2);
                // Major seperator
                filename += "_";
                // Save the time
                filename += Utility.formatTimeValue(today.get(Calendar.HOUR_OF_DAY), 2) + "-";
                filename += Utility.formatTimeValue(today.get(Calendar.MINUTE), 2) + "-";
                filename += Utility.formatTimeValue(today.get(Calendar.SECOND), 2);
                // Add the extension
                filename += ".xml";

                // Write out the export to a file
                error = writeToFile(xmlString, sdSubdirectory, filename);
            } catch (Exception e) {
                // Any exception raised before the write, such as an unreadable table, means this
                // method writes no file. The result is UNKNOWN.
                e.printStackTrace();
                error = FileTransferError.UNKNOWN;
            } finally {
                // Close database connection
                try {
                    // The connection is closed even though the export changed nothing. Like every
                    // other action, this leaves the manager spent.
                    mDatabase.close();
                } catch (Exception e) {
                }
                invalidate();
            }

            return error;
        }

        @Override
        protected void onComplete(FileTransferError response) {
            // Show the user a message
            if (response == FileTransferError.NONE) {
                // Inform the user
                displayMessage("Database Exported", "You have successfully exported all of your " +
                        "information", false);
            } else {
                // Something went wrong... inform the user
                displayMessage(response.getTitle(), response.getMessage(), true);
            }
        }


        // Utility Methods ////////////////////////////////////////////////

        /**
         * @param tableName
         *        The name to test
         *
         * @return Whether the given table name represents metadata for the SQL database
         */
        private boolean isMetadataTable(final String tableName) {
            // These names are left out of both the row total and the export. "uidx" matches any
            // name that starts with it; the other names must match exactly.
            return (tableName.equals("android_metadata") ||
                    tableName.equals("place_holder") ||
                    tableName.equals("sqlite_sequence") ||
                    tableName.startsWith("uidx"));
        }

        /**
         * Retrieves the total row count of a table.
         *
         * @param tableName
         *        The name of the table to check
         *
         * @return The row count of the given table
         */
        private int getRowCount(final String tableName) {
            // simpleQueryForLong returns the single COUNT(*) value. The cast to int keeps only its
            // low 32 bits.
            String sql = "SELECT COUNT(*) FROM " + tableName;
            SQLiteStatement statement = mDatabase.compileStatement(sql);

            // Execute the query
            int count = (int) statement.simpleQueryForLong();
            statement.close();

            return count;
        }

        /**
         * Writes the raw XML to a file on the SD Card.
         *
         * @param xmlString
         *        The raw XML
         *
         * @param sdSubdirectory
         *        The SD card subdirectory (does not include the root) where the data should be
         *        stored
         *
         * @param exportFileName
         *        The name of the export file to create
         *
         * @return
         *        The result of the write; FileTransferError.NONE indicates that the write
         *        process completed successfully.
         */
        private FileTransferError writeToFile(final String xmlString, final String sdSubdirectory,
                final String exportFileName) {
            FileTransferError error;
            // Write the XML
            error = FileManager.writeToFile(xmlString, sdSubdirectory + "/" + exportFileName, true);

            return error;
        }
    }


    /**
     * This class handles the deletion of backup or XML files.
     */
    private class DeleteFilesTask extends BackupAsynchronousTask<String, FileTransferError> {
        // Variables //////////////////////////////////////////////////////

        // Completion title/message
        private String mCompleteTitle;
        private String mCompleteMessage;


        // Constructors ///////////////////////////////////////////////////

        public DeleteFilesTask(final ProgressListener progressListener, final String completeTitle,
                final String completeMessage) {
            // Superclass constructor
            super(progressListener);

            mCompleteTitle = completeTitle;
            mCompleteMessage = completeMessage;
        }


        // Methods ////////////////////////////////////////////////////////

        @Override
        protected FileTransferError doInBackground(String sdSubdirectory) {
            FileTransferError error;
            try {
                // Delete the files
                error = FileManager.deleteFilesInDirectory(sdSubdirectory, true, mProgressListener);
            } catch (Exception e) {
                error = FileTransferError.UNKNOWN;
            } finally {
                // Close database connection
                try {
                    // Deleting files does not touch the database, but the connection is still
                    // closed and the manager spent, as with every action.
                    mDatabase.close();
                } catch (Exception e) {
                }
                invalidate();
            }

            return error;
        }

        @Override
        protected void onComplete(FileTransferError response) {
            // Show the user a message
            if (response == FileTransferError.NONE) {
                displayMessage(mCompleteTitle, mCompleteMessage, false);
            } else {
                // Something went wrong... inform the user
                displayMessage(response.getTitle(), response.getMessage(), true);
            }
        }
    }

    /**
     * This class uploads the database file to the Dropbox cloud.
     */
    private class DropboxBackupTask extends BackupAsynchronousTask<String, Entry> {
        // Variables //////////////////////////////////////////////////////

        private Dropbox mDropbox;


        // Constructors ///////////////////////////////////////////////////

        public DropboxBackupTask(final ProgressListener progressListener, final Dropbox dropbox) {
            // Superclass constructor
            super(progressListener);

            mDropbox = dropbox;
        }


        // Methods ////////////////////////////////////////////////////////

        @Override
        protected Entry doInBackground(String saveDirectory) {
            Entry entry;

            // The database file is uploaded as it is on disk, under the same timestamp name as a
            // local backup.
            try {
                // Get the database file
                File databaseFile = new File(mDatabase.getPath());

                // Get the filename
                String filename = BackupFile.createFilename(Calendar.getInstance());

                // Upload the cloud file
                entry = mDropbox.uploadFile(databaseFile, saveDirectory, filename,
                        mProgressListener);
            } catch (Exception e) {
                // Every exception becomes null, which onComplete treats as failure. No detail
                // about the cause is kept.
                entry = null;
            } finally {
                // Close database connection
                try {
                    mDatabase.close();
                } catch (Exception e) {
                }
                invalidate();
            }

            return entry;
        }

        @Override
        protected void onComplete(Entry response) {
            // Show the user a message
            if (response != null) {
                displayMessage("Database Uploaded", "You have successfully uploaded all of your " +
                        "information to your Dropbox cloud", false);
            } else {
                // Something went wrong... inform the user
                displayMessage("Database Upload Error", "An error was encountered while uploading " +
                        "your information to your Dropbox cloud", true);
            }
        }
    }


    /**
     * This class implements the procedure for restoring the database on the device's internal
     * memory from a backup stored in the Dropbox cloud.
     */
    private class RestoreDatabaseDropboxTask extends BackupAsynchronousTask<Entry, DropboxFileInfo> {
        // Variables //////////////////////////////////////////////////////

        private Dropbox mDropbox;


        // Constructors ///////////////////////////////////////////////////

        public RestoreDatabaseDropboxTask(final ProgressListener progressListener,
                final Dropbox dropbox) {
            // Superclass constructor
            super(progressListener);

            mDropbox = dropbox;
        }


        // Execution Methods //////////////////////////////////////////////

        @Override
        protected DropboxFileInfo doInBackground(Entry entry) {
            DropboxFileInfo fileInfo;
            try {
                // Create file for accepting incoming information
                File file = new File(mDatabase.getPath());

                // Transfer file
                fileInfo = mDropbox.downloadFile(entry, file, mProgressListener);
            } catch (Exception e) {
                // The process failed
                fileInfo = null;
            } finally {
                // Close database connection
                try {
                    mDatabase.close();
                } catch (Exception e) {
                }
                invalidate();
            }

            // onComplete only checks whether this is null. Any non-null value counts as success.
            return fileInfo;
        }

        @Override
        protected void onComplete(DropboxFileInfo response) {
            // Show the user a message
            if (response != null) {
                displayMessage("Restore Successful",
                        "You have successfully restored your information from this backup", false);
            } else {
                displayMessage("Download Error", "An error was encountered while trying to " +
                        "download the Dropbox cloud file", true);
            }
        }
    }


    /**
     * This class implements the procedure for restoring the database on the device's internal
     * memory from a backup file.
     */
    private class RestoreDatabaseTask extends BackupAsynchronousTask<File, FileTransferError> {
        // Constructors ///////////////////////////////////////////////////

        public RestoreDatabaseTask(final ProgressListener progressListener) {
            // Superclass constructor
            super(progressListener);
        }


        // Execution Methods //////////////////////////////////////////////

        @Override
        protected FileTransferError doInBackground(File backupFile) {
            FileTransferError error;
            // The backup is copied onto the database's own path. The third argument is false here,
            // where backupSynchronously passes true; here the destination is an absolute path, not
            // one relative to the SD root.
            try {
                // The file
                String outputFilePath = mDatabase.getPath();

                // Copy the file
                error = FileManager.copyFile(backupFile, outputFilePath, false, mProgressListener);
            } catch (Exception e) {
                error = FileTransferError.UNKNOWN;
            } finally {
                // Close database connection
                try {
                    mDatabase.close();
                } catch (Exception e) {
                }
                invalidate();
            }

            return error;
        }

        @Override
        protected void onComplete(FileTransferError response) {
            // Show the user a message
            if (response == FileTransferError.NONE) {
                displayMessage("Restore Successful",
                        "You have successfully restored your information from this backup", false);
            } else {
                // Something went wrong... inform the user
                displayMessage(response.getTitle(), response.getMessage(), true);
            }
        }
    }


    /**
     * This is just an abstract childclass of AsynchronousTask<> that just automatically sets up the
     * variables and methods that are needed for each extension.
     *
     * @param <T>
     *        The value passed to doInBackground() that should be used to instruct an execution
     *
     * @param <U>
     *        The value that is used in onComplete() to communicate the result of the execution
     */
    private abstract class BackupAsynchronousTask<T, U> extends AsynchronousTask<T, U> {
        // Variables //////////////////////////////////////////////////////

        // Progress Listener
        protected ProgressListener mProgressListener;


        // Constructors ///////////////////////////////////////////////////

        /**
         * Constructor.
         *
         * @param progressListener The class that listens for progress-related notification
         */
        public BackupAsynchronousTask(final ProgressListener progressListener) {
            // Superclass constructor
            super();

            // This may be null. The XML export checks for null before each call. The other tasks
            // pass it as is to FileManager or Dropbox.
            mProgressListener = progressListener;
        }
    }
}
