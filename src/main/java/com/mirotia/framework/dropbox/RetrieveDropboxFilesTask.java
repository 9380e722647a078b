package com.mirotia.framework.dropbox;

import com.mirotia.framework.util.AsynchronousTask;
import com.dropbox.client2.DropboxAPI.Entry;

import java.util.List;

/**
 * 
 * @description Retrieves a list of files that have been backed up via dropbox.
 * 
 * @precondition None
 * 
 * @warning Should be executed within an asynchronous task object
 */
public class RetrieveDropboxFilesTask extends AsynchronousTask<String, List<Entry>> 
{
    // Private Members
    private Dropbox mDropbox;
    /**
     * Called on the UI thread from onComplete. Exactly one of the two methods runs per finished,
     * uncancelled task.
     */
    private DropboxFilesRetrieved mHandler;

    public interface DropboxFilesRetrieved
    {
        public void handleFiles(List<Entry> entries);
        public void errorEncountered();
    }

    /******************
     * Public Methods *
     ******************/
    /**
     * Constructors an object of type RetrieveDropboxFilesTask
     * @param dropbox A reference to a (previously created) dropbox object
     * @param handler A reference to the callback that should receive the dropbox entries 
     *              once the task is complete
     */
    public RetrieveDropboxFilesTask(final Dropbox dropbox, final DropboxFilesRetrieved handler)
    {
        mDropbox = dropbox;
        mHandler = handler;
    }
    
    @Override
    protected List<Entry> doInBackground(final String folderPath)
    {
        List<Entry> entries = null;
        try 
        {
            // getFiles already catches its own exceptions and returns null, so null is the failure
            // signal, not this catch.
            entries = mDropbox.getFiles(folderPath);
        }
        catch(final Exception e)
        {}
        return entries;
    }

    @Override
    protected void onComplete(final List<Entry> response) 
    {
        // Null means the retrieval failed. An empty folder gives an empty list, which goes to
        // handleFiles.
        if(response == null)
        {
            // Indicate failed retrieval of dropbox files
            mHandler.errorEncountered();
        }
        else
        {
            // Return the list of file entries
            mHandler.handleFiles(response);
        }
    }
}
