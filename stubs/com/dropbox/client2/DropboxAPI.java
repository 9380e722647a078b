/*
 * Stand-in for the Dropbox client library's DropboxAPI, whose service this project can't reach.
 * It keeps the "cloud" files in a folder on this machine: the system property dropbox.root, or
 * dropbox/ under java.io.tmpdir. Only the members the project calls are here.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    /** A file or folder in the store. */
    public static class Entry {
        public String path;
        public long bytes;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** What a download returns. */
    public static class DropboxFileInfo {
    }

    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    private static File getRoot() {
        String root = System.getProperty("dropbox.root");
        return root != null ? new File(root) : new File(System.getProperty("java.io.tmpdir"), "dropbox");
    }

    private File file(String path) {
        return new File(getRoot(), path);
    }

    private Entry entry(String path, File file) {
        Entry entry = new Entry();
        entry.path = path.startsWith("/") ? path : "/" + path;
        entry.bytes = file.length();
        return entry;
    }

    private void checkLinked() throws DropboxException {
        if (!mSession.isLinked()) {
            throw new DropboxException("Not logged in");
        }
    }

    public Entry putFile(String path, InputStream in, long length, String parentRev, ProgressListener listener)
            throws DropboxException {
        checkLinked();
        File dest = file(path);
        dest.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(dest);
            copy(in, out, length, listener);
            out.close();
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
        return entry(path, dest);
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        checkLinked();
        File folder = file(path);
        if (!folder.exists()) {
            throw new DropboxException("Not found: " + path);
        }
        Entry entry = entry(path, folder);
        if (list && folder.isDirectory()) {
            entry.contents = new ArrayList<Entry>();
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length && i < fileLimit; i++) {
                entry.contents.add(entry(entry.path.replaceAll("/+$", "") + "/" + files[i].getName(), files[i]));
            }
        }
        return entry;
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream out, ProgressListener listener)
            throws DropboxException {
        checkLinked();
        File source = file(path);
        if (!source.isFile()) {
            throw new DropboxException("Not found: " + path);
        }
        try {
            InputStream in = new FileInputStream(source);
            copy(in, out, source.length(), listener);
            in.close();
            out.close();
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
        // Returns an empty info object in this stub, while the library's DropboxFileInfo reports
        // the downloaded file's metadata and size.
        return new DropboxFileInfo();
    }

    public void delete(String path) throws DropboxException {
        checkLinked();
        // File.delete fails on a folder that still holds files, so this stub throws there, while
        // Dropbox deletes a folder together with its contents.
        if (!file(path).delete()) {
            throw new DropboxException("Not found: " + path);
        }
    }

    private static void copy(InputStream in, OutputStream out, long length, ProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int bytesRead;
        while ((bytesRead = in.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
            done += bytesRead;
            if (listener != null) {
                listener.onProgress(done, length);
            }
        }
    }
}
