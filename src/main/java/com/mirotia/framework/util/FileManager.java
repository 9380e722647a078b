/*
 * Copies files, writes strings to files and deletes the plain files of a folder on internal or
 * external storage, and reports the outcome as a FileTransferError value instead of throwing. The
 * String copyFile checks its arguments and hands off to the File copyFile. That overload checks
 * mounting, existence and free space, creates the destination and its parent folders, then streams
 * the bytes in 1024-byte chunks while reporting progress in KiB to an optional ProgressListener.
 * Each operation records a specific error before throwing internally, and its catch block keeps
 * that error, replacing only NONE with UNKNOWN.
 */
package com.mirotia.framework.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileManager {
    /**
     * Returns the error encountered while copying, or NONE if the copy was
     * successful.
     */
    public static FileTransferError copyFile(String start, String end, boolean isExternalStorageDir,
            ProgressListener progressListener) {
        // Exactly one error is assigned on each path: a null or empty start gives
        // SOURCE_FILE_NOT_FOUND, a null or empty end gives INVALID_DESTINATION, and the copy is
        // attempted only when both are non-empty.
        FileTransferError error;
        // External memory is checked only for a copy to it; an internal copy does not need it.
        if (isExternalStorageDir && !MemoryInfo.isExternalMemoryAvailable()) {
            error = FileTransferError.SD_NOT_MOUNTED;
        } else if (start != null && start.length() > 0) {
            if (end != null && end.length() > 0) {
                try {
                    // The File overload repeats the mount check and catches its own exceptions, so
                    // this outer catch maps to UNKNOWN only what escapes it.
                    error = copyFile(new File(start), end, isExternalStorageDir, progressListener);
                } catch (Exception e) {

                    error = FileTransferError.UNKNOWN;
                }
            } else {
                error = FileTransferError.INVALID_DESTINATION;
            }
        } else {
            error = FileTransferError.SOURCE_FILE_NOT_FOUND;
        }

        return error;
    }

    /**
     * Copies startFile to end. With isExternalStorageDir set, end is taken relative to the
     * external storage root; otherwise it is used as a path of its own. The result is NONE on
     * success, or the error from the first check that failed.
     */
    public static FileTransferError copyFile(File startFile, String end, boolean isExternalStorageDir,
            ProgressListener progressListener) {
        // Starts as NONE so the catch block can tell a failure already classified by a check from
        // an unexpected one.
        FileTransferError error = FileTransferError.NONE;
        try {
            if (isExternalStorageDir) {
                if (!MemoryInfo.isExternalMemoryAvailable()) {
                    error = FileTransferError.SD_NOT_MOUNTED;
                    // Throwing here jumps to the catch block, which keeps SD_NOT_MOUNTED because
                    // error is no longer NONE.
                    throw new Exception("SD Card not found");
                }
            }

            if (!startFile.exists()) {
                error = FileTransferError.SOURCE_FILE_NOT_FOUND;
                throw new FileNotFoundException("Invalid source file");
            }

            // Free space is compared against the full source length in bytes. For example, a
            // 5,000,000-byte file with 4,000,000 bytes free on the card stops here with
            // SD_SPACE_UNAVAILABLE. The size of any existing destination file is not counted as
            // reclaimable.
            if (isExternalStorageDir
                    && startFile.length() > MemoryInfo.getAvailableExternalMemorySize()) {
                error = FileTransferError.SD_SPACE_UNAVAILABLE;
                throw new InsufficientSpaceException("Insufficent space on memory card");
            }

            if (!isExternalStorageDir
                    && startFile.length() > MemoryInfo.getAvailableInternalMemorySize()) {
                error = FileTransferError.INTERNAL_SPACE_UNAVAILABLE;
                throw new InsufficientSpaceException("Insufficent space on internal storage");
            }

            File destFile;
            if (isExternalStorageDir) {
                // On external storage, end is resolved beneath the external storage directory, so
                // "a/b.txt" lands in a/b.txt under that root.
                destFile = new File(Environment.getExternalStorageDirectory(), end);
            } else {
                destFile = new File(end);
            }

            // An existing destination is left as is here and is then truncated when the
            // FileOutputStream below opens it.
            if (!destFile.exists()) {
                // Create any missing parent folders of the destination.
                File parent = destFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                // Create the destination file itself.
                destFile.createNewFile();
            }

            // Progress is counted in whole KiB, and integer division drops the remainder: a
            // 10,500-byte file gives a maximum of 10.
            int total = (int) (startFile.length() / 1024);
            if (progressListener != null) {
                progressListener.maxProgressDetermined(total);
            }

            InputStream in = new FileInputStream(startFile);
            OutputStream out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int length;
            int current = 0;

            // read returns -1 only at end of stream. Each chunk of up to 1024 bytes is written as
            // it arrives, and current counts the bytes copied, reported in KiB. For the
            // 10,500-byte example the last report is 10, matching the maximum.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                current += length;

                if (progressListener != null) {
                    progressListener.handleProgress(current / 1024);
                }
            }

            // Flushing before closing pushes any buffered bytes to the destination before
            // onComplete is signalled.
            out.flush();
            out.close();
            in.close();

            if (progressListener != null) {
                progressListener.onComplete();
            }

        } catch (Exception e) {
            // Keeps an error set by an earlier check; anything else, such as an IOException while
            // streaming, becomes UNKNOWN.
            if (error == FileTransferError.NONE) {
                error = FileTransferError.UNKNOWN;
            }
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Thrown after a space check fails and caught in the same method, so callers only ever see the
     * error value.
     */
    public static class InsufficientSpaceException extends Exception {
        public InsufficientSpaceException(String message) {
            super(message);
        }
    }

    /**
     * Each constant carries a short title and a longer message for display. NONE has a null title
     * and message, so its getters return null.
     */
    public enum FileTransferError {
        UNKNOWN("Unknown Error", "An unknown error was encountered"),
        NONE(null, null),
        SD_NOT_MOUNTED("SD Card Not Mounted", "Please make sure your SD card (external storage) is properly mounted"),
        SOURCE_FILE_NOT_FOUND("Invalid Source File", "The file you are trying to copy was not found"),
        INVALID_DESTINATION("Invalid Destination", "The destination that you are trying to save the file to was not found"),
        SD_SPACE_UNAVAILABLE("Insufficient Space", "There is not enough free space on your SD card (external storage) to copy this file"),
        INTERNAL_SPACE_UNAVAILABLE("Insufficient Space", "There is not enough free space on your device to copy this file"),;

        private String mTitle;
        private String mMessage;

        private FileTransferError(String title, String message) {
            this.mTitle = title;
            this.mMessage = message;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    /**
     * Writes the platform-default bytes of str to end and returns NONE or the error found. It uses
     * the same mount and space checks, and the same destination rules, as the File copyFile. A
     * null str throws inside the try and is reported as UNKNOWN.
     */
    public static FileTransferError writeToFile(String str, String end, boolean isExternalStorageDir) {
        FileTransferError error = FileTransferError.NONE;

        try {
            FileChannel wChannel = null;
            // The space checks below compare the encoded byte count, not the character count.
            byte[] strBytes = str.getBytes();
            int length = strBytes.length;

            if (isExternalStorageDir) {
                if (!MemoryInfo.isExternalMemoryAvailable()) {
                    error = FileTransferError.SD_NOT_MOUNTED;
                    throw new Exception("SD Card not found");
                }
            }

            if (isExternalStorageDir && length > MemoryInfo.getAvailableExternalMemorySize()) {
                error = FileTransferError.SD_SPACE_UNAVAILABLE;
                throw new InsufficientSpaceException("Insufficent space on memory card");
            }

            if (!isExternalStorageDir && length > MemoryInfo.getAvailableInternalMemorySize()) {
                error = FileTransferError.INTERNAL_SPACE_UNAVAILABLE;
                throw new InsufficientSpaceException("Insufficent space on internal storage");
            }

            File destFile;
            if (isExternalStorageDir) {
                destFile = new File(Environment.getExternalStorageDirectory(), end);
            } else {
                destFile = new File(end);
            }

            if (!destFile.exists()) {
                // Create any missing parent folders of the destination.
                File parent = destFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                // Create the destination file itself.
                destFile.createNewFile();
            }

            destFile.createNewFile();
            // writes to file
            ByteBuffer buff = ByteBuffer.wrap(strBytes);

            // FileOutputStream truncates an existing file, so the channel write replaces its
            // contents with exactly strBytes.
            FileOutputStream mFileOutputStream = new FileOutputStream(destFile);
            wChannel = mFileOutputStream.getChannel();

            // The finally block closes the channel even when write throws.
            try {
                wChannel.write(buff);
            } finally {
                if (wChannel != null) {
                    wChannel.close();
                }
            }

        } catch (Exception e) {
            if (error == FileTransferError.NONE) {
                error = FileTransferError.UNKNOWN;
            }
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Deletes only the plain files directly inside relativePath, leaving subfolders and their
     * contents in place, and reports progress in KiB of deleted bytes. A missing path, or one that
     * is not a folder, yields SOURCE_FILE_NOT_FOUND.
     */
    public static FileTransferError deleteFilesInDirectory(String relativePath, boolean isExternalStorageDir,
            ProgressListener progressListener) {
        FileTransferError error = FileTransferError.NONE;

        try {
            if (isExternalStorageDir && !MemoryInfo.isExternalMemoryAvailable()) {
                error = FileTransferError.SD_NOT_MOUNTED;
                throw new Exception("SD Card not found");
            }

            File directory;

            if (isExternalStorageDir) {
                directory = new File(Environment.getExternalStorageDirectory(), relativePath);

            } else {
                directory = new File(relativePath);

            }
            if (directory.exists() && directory.isDirectory()) {

                // If listFiles returns null, the loop below throws and the catch reports UNKNOWN.
                File[] files = directory.listFiles();

                long totalSize = 0;
                long currentSize = 0;

                // A first pass sums the sizes so the listener receives its maximum before any file
                // is removed. For example, files of 2048 and 3072 bytes give a maximum of 5.
                for (File file : files) {
                    if (file.isFile()) {
                        totalSize += file.length();
                    }
                }

                int total = (int) (totalSize / 1024);
                if (progressListener != null) {
                    progressListener.maxProgressDetermined(total);
                }

                for (File file : files) {
                    if (file.isFile()) {
                        // Progress advances by each file's size whether or not delete succeeds;
                        // for the example above it reports 2, then 5.
                        currentSize += file.length();
                        file.delete();

                        if (progressListener != null) {
                            progressListener.handleProgress((int) (currentSize / 1024));
                        }
                    }
                }

                if (progressListener != null) {
                    progressListener.onComplete();
                }
            } else {

                error = FileTransferError.SOURCE_FILE_NOT_FOUND;

            }

        } catch (Exception e) {
            // Keeps a classified error and otherwise reports UNKNOWN; unlike the other operations,
            // the exception is not printed here.
            if (error == FileTransferError.NONE) {
                error = FileTransferError.UNKNOWN;
            }
        }

        return error;
    }

    /**
     * Tests a name by creating the file, then deleting it again when creation succeeded. Only an
     * IOException marks the name invalid. A file that already exists counts as valid and is left
     * untouched.
     */
    public static boolean isValidFilename(File filePath) {
        boolean isvalid = true;
        try {
            if (filePath.createNewFile()) {
                filePath.delete();
            }
        } catch (IOException e) {
            isvalid = false;
        }
        return isvalid;
    }

    /**
     * Maps each error to a fixed sentence that differs from the enum's own message. NONE matches
     * no case and returns null, and a null err throws NullPointerException at the switch.
     */
    public static String formatErrorMessage(FileTransferError err) {
        String msg = null;

        switch (err) {
        case UNKNOWN:
            msg = "An unknown error was encountered";
            break;

        case SD_NOT_MOUNTED:
            msg = "It appears your external (SD) storage is not mounted";
            break;

        case SOURCE_FILE_NOT_FOUND:
            msg = "There was an error encountered while reading from the source file";
            break;

        case INVALID_DESTINATION:
            msg = "An error was encountered while trying to access the destination file";
            break;

        case SD_SPACE_UNAVAILABLE:
            msg = "Insufficient space found on external (SD) storage";
            break;

        case INTERNAL_SPACE_UNAVAILABLE:
            msg = "Insufficient space found on internal storage";
            break;
        }

        return msg;
    }
}
