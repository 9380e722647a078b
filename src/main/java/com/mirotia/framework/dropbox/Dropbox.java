package com.mirotia.framework.dropbox;

import android.content.Context;

import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.ProgressListener;
import com.mirotia.framework.util.Utility;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxFileInfo;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 
 * @description Provides an API for interacting with a user's Dropbox account.
 * 
 * @precondition Must be added to Dropbox system
 * 
 * @warning None
 */
public class Dropbox
{
    // Private Constants
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * APP_FOLDER access means every Dropbox path built below is resolved inside this app's own
     * folder, not the whole account.
     */
    private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
    
    // Private Members
    private String mPackageName;
    /**
     * Null means not authenticated. It is loaded from preferences in the constructor, set by
     * validateAuthentication and cleared by logout.
     */
    private AccessTokenPair mTokens;
    private Context mContext;
    private DropboxAPI<AndroidAuthSession> mDropboxDbApi;
    
    /******************
     * Public Methods *
     ******************/
    /**
     * Constructs a Dropbox object
     * @param context The application context
     */
    public Dropbox(final Context context)
    {
        // Retrieve the context & package name
        mContext = context;
        // The package name becomes part of both preference keys, so each app keeps its own stored
        // tokens.
        mPackageName = mContext.getPackageName();
        
        // Start Dropbox
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        // The session has to exist before stored tokens can be applied to it below.
        AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
        mDropboxDbApi = new DropboxAPI<AndroidAuthSession>(session);
        
        // Determine if tokens previously stored
        mTokens = getTokens();
        
        // This only checks that both token strings were found in preferences. Nothing is checked
        // with the server here.
        if(isAuthenticated())
        {
            // Set the access token pair
            mDropboxDbApi.getSession().setAccessTokenPair(mTokens);
        }
    }
    
    /**
     * Indicates whether or not the user has been authenticated with Dropbox
     * @return true if authenticated; otherwise, false
     */
    public boolean isAuthenticated()
    {
        // Stays true after an access failure. Only logout or missing stored tokens make it false.
        return mTokens != null;
    }
    
    /**
     * Starts the authentication process against a user's Dropbox account.
     */
    public void startAuthentication()
    {
        // This leaves the app for the Dropbox login. validateAuthentication must run after the
        // user comes back, or the tokens are never captured.
        mDropboxDbApi.getSession().startAuthentication(mContext);
    }
    
    /**
     * @precondition startAuthentication Must be called before this method is called
     * 
     * Completes the authentication process against a user's Dropbox account.
     */
    public boolean validateAuthentication()
    {
        // Completes the authentication
         try
         {
            // This is false when no login flow has completed, for example when startAuthentication
            // was never called.
            if(mDropboxDbApi.getSession().authenticationSuccessful())
            {
                // finishAuthentication must come first, because the access token pair is only
                // available from the session after it.
                mDropboxDbApi.getSession().finishAuthentication();
                mTokens = mDropboxDbApi.getSession().getAccessTokenPair();
                // Tokens are persisted before use, so later Dropbox instances start out
                // authenticated.
                storeTokens(mTokens);
                mDropboxDbApi.getSession().setAccessTokenPair(mTokens);
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(IllegalStateException e)
        {
            // Every failure is reported as false. The stored tokens and mTokens are left
            // unchanged.
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Logs out of Dropbox by forgetting the current access tokens and
     * removing them from persistent storage
     */
    public void logout()
    {
        // isAuthenticated turns false at once, and new instances will not find the tokens because
        // both preference values are cleared. The session drops them too, so this instance no
        // longer acts on the account.
        mTokens = null;
        mDropboxDbApi.getSession().unlink();
        
        // Remove the access tokens
        PrefManager.setString(mContext, getTokenKeyPreferenceKey(), null);
        PrefManager.setString(mContext, getTokenSecretPreferenceKey(), null);
    }

    /*******************
     * Private Methods *
     *******************/
    /**
     * Stores a set of tokens associated with a user's Dropbox account
     * @param tokens {@link AccessTokenPair}
     */
    private void storeTokens(final AccessTokenPair tokens)
    {
        // tokens must not be null. The only caller passes the pair read after
        // finishAuthentication.
        PrefManager.setString(mContext, getTokenKeyPreferenceKey(), tokens.key);
        PrefManager.setString(mContext, getTokenSecretPreferenceKey(), tokens.secret);
    }
    
    /**
     * Gets the token key preference key for this application
     * @return String representing the token key preference key for this application
     */
    private String getTokenKeyPreferenceKey()
    {
        // The exact key text, including the space before the package name, must stay unchanged or
        // previously stored tokens are no longer found.
        return "DROPBOX_TOKEN_KEY_ " + mPackageName;
    }
    
    /**
     * Gets the token secret preference key for this application
     * @return String representing the token secret preference key for this application
     */
    private String getTokenSecretPreferenceKey()
    {
        return "DROPBOX_TOKEN_SECRET_ " + mPackageName;
    }
    
    /**
     * Retrieves a set of access tokens that have been stored in persistent memory
     * @return {@link AccessTokenPair} The set of access tokens
     */
    private AccessTokenPair getTokens()
    {
        String key = PrefManager.getString(mContext, getTokenKeyPreferenceKey(), null);
        String secret = PrefManager.getString(mContext, getTokenSecretPreferenceKey(), null);
        // Both halves are required. If either one is missing, the user counts as not
        // authenticated.
        return (key != null && secret != null) ? new AccessTokenPair(key, secret) : null;
    }
    
    /**
     * Uploads a file
     * @param file The {@link File} to upload
     * @param destPath The path to put the file
     */
    public void uploadFile(final File file, final String destPath, final ProgressListener progressListener)
    {
        // The returned Entry is dropped. Callers that need the result or a failure signal should
        // use the four-argument overload.
        this.uploadFile(file, destPath, null, progressListener);
    }
    
    /**
     * Uploads a file
     * @param file The {@link File} to upload
     * @param destPath The path to put the file
     * @param destFileName Override the filename of the destination file
     * @return {@link Entry} Dropbox information about the uploaded file
     */
    public Entry uploadFile(final File file, final String destPath, final String destFileName, final ProgressListener progressListener)
    {
        // Stays null on any failure, because every exception is caught and printed. A null return
        // is the only failure signal.
        Entry newEntry = null;
        FileInputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(file);
            // The length is read from the File, so the stream must not be read before putFile.
            final long size = file.length();
            
            if(progressListener != null)
            {
                // Sizes above Integer.MAX_VALUE bytes (about 2 GB) wrap around when cast to int.
                progressListener.maxProgressDetermined((int)size);
            }
            
            // Upload the file
            newEntry = mDropboxDbApi.putFile(
                        "/" + Utility.trim(destPath, "/") + 
                              "/" + ((destFileName == null) ? Utility.trim(file.getName(), "/") : 
                                                              Utility.trim(destFileName, "/")), 
                        inputStream, size, null, new com.dropbox.client2.ProgressListener()
            {
                // Only the bytes sent so far are forwarded. The total is ignored, because the
                // maximum was already set from the file length.
                @Override
                public void onProgress(long progress, long total)
                {
                    if(progressListener != null)
                    {
                        progressListener.handleProgress((int)progress);
                    }
                }
            });
            
            // Reached only when putFile returns normally, so onComplete is never called after an
            // exception.
            if(progressListener != null)
            {
                progressListener.onComplete();
            }
        }
        catch (DropboxException e)
        {
            e.printStackTrace();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The file is released whether or not the upload succeeded.
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(IOException e)
                {
                }
            }
        }
        return newEntry;
    }
    
    /**
     * Retrieves all of the files for a given folder
     * @param folderPath The path to the folder to retrieve the files for
     * @return {@link List} A list of files for the given folder
     */
    public List<Entry> getFiles(final String folderPath)
    {
        List<Entry> files = null;
        try
        {
            // A leading slash is added when missing, e.g. "backups" becomes "/backups".
            String formattedFolderPath = folderPath.startsWith("/") ? folderPath : "/" + folderPath;
            // The listing is capped at 100 entries, and list=true makes the result include the
            // folder's contents.
            Entry dirEntry = mDropboxDbApi.metadata(formattedFolderPath, 100, null, true, null);
            // Null folderPath, a failed request or a missing folder all end in a null return,
            // never an empty list.
            files = dirEntry.contents;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return files;
    }
    
    /**
     * Downloads the file represented by the given entry to the local file system
     * @param entry Represents the file to download
     * @param dest The local file to download to
     * @return {@link DropboxFileInfo}
     */
    public DropboxFileInfo downloadFile(final Entry entry, final File dest, final ProgressListener progressListener)
    {
        DropboxFileInfo info = null;
        try
        {
            // Returns null when dest cannot be opened for writing. The stream is closed once the
            // download ends, which never throws, so the file is complete on disk.
            FileOutputStream destFOS = new FileOutputStream(dest);
            info = downloadFile(entry, destFOS, progressListener);
            destFOS.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Downloads the file that is represented by the given entry
     * @param entry
     * @param destFOS
     * @return {@link DropboxFileInfo}
     */
    public DropboxFileInfo downloadFile(final Entry entry, final OutputStream destFOS, final ProgressListener progressListener)
    {
        DropboxFileInfo info = null;
        try
        {
            if(progressListener != null)
            {
                // The maximum is taken from the entry's metadata, so a stale Entry can give a
                // wrong maximum.
                progressListener.maxProgressDetermined((int)entry.bytes);
            }
            
            //Download the file
            info = mDropboxDbApi.getFile(entry.path, null, destFOS, new com.dropbox.client2.ProgressListener()
            {
                // Progress values are cast to int, like the maximum.
                @Override
                public void onProgress(long progress, long total)
                {
                    if(progressListener != null)
                    {
                        progressListener.handleProgress((int)progress);
                    }
                }
            });
            
            if(progressListener != null)
            {
                progressListener.onComplete();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Downloads the file that is represented by the given path & fileName
     * @param path Dropbox path to the desired file.
     * @param fileName The name of the file to download
     * @param destFOS Represents the desination to write the file contents to
     * @return {@link DropboxFileInfo}
     */
    public DropboxFileInfo downloadFile(final String path, final String fileName, final OutputStream destFOS, final ProgressListener progressListener)
    {
        DropboxFileInfo info = null;
        try
        {
            //Download the file
            info = mDropboxDbApi.getFile("/" + Utility.trim(path, "/") + "/" + Utility.trim(fileName, "/"), null, destFOS, new com.dropbox.client2.ProgressListener()
            {
                // Unlike the other downloads, there is no Entry here, so the maximum comes from
                // the first callback's total.
                private boolean maxProgressSet = false;
                
                @Override
                public void onProgress(long progress, long total)
                {
                    if(progressListener != null)
                    {
                        if(!maxProgressSet)
                        {
                            maxProgressSet = true;
                            // The first callback only sets the maximum. Its progress value is not
                            // reported.
                            progressListener.maxProgressDetermined((int)total);
                        }
                        else
                        {
                            progressListener.handleProgress((int)progress);
                        }
                    }
                }
            });
            
            if(progressListener != null)
            {
                progressListener.onComplete();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Deletes the file that is represented by the given entry
     * @param entry Contains the information about the file to delete
     */
    public void deleteFile(final Entry entry)
    {
        // entry must not be null. Its dereference happens outside any try, so a null entry throws
        // to the caller.
        this.deleteFile(entry.path);
    }
    
    /**
     * Deletes the file that is represented by the given path & fileName
     * @param path Dropbox path to the desired file.
     * @param fileName The name of the file to delete
     */
    public void deleteFile(final String path, final String fileName)
    {
        try
        {
            // The full path is built as "/" + path + "/" + fileName, each part passed through
            // Utility.trim with "/".
            this.deleteFile("/" + Utility.trim(path, "/") + "/" + Utility.trim(fileName, "/"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the file that is at the location represented by the file name and path
     * @param fileNameAndPath the name of the file including the path (ex where to find the file)
     */
    public void deleteFile(final String fileNameAndPath)
    {
        try
        {
            // Failures are printed only. Callers get no signal that the delete did not happen.
            mDropboxDbApi.delete(fileNameAndPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
