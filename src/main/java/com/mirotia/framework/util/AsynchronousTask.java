package com.mirotia.framework.util;

import android.os.AsyncTask;

public abstract class AsynchronousTask<Params, Result> extends AsyncTask<Params, Void, Result> 
{
    @Override
    protected Result doInBackground(Params... params) 
    {
        // Only the first parameter is used. Extra parameters are ignored, and no parameters gives
        // a null result without calling the subclass.
        return (params != null && params.length > 0) ? 
                    doInBackground(params[0]) : null;
    }
    
    protected abstract Result doInBackground(final Params params);
    protected abstract void onComplete(final Result response);
    
    @Override
    protected void onPostExecute(Result result) 
    {
        // A cancelled task never reaches onComplete, so handlers are not called after
        // cancellation.
        if(!isCancelled())
        {
            onComplete(result);
        }
    }
    
    /**
     * Indicates whether or not this asynchronous task is currently running
     * @return true if running; otherwise, false
     */
    public boolean isRunning()
    {
        return getStatus() == Status.RUNNING;
    }
    
    /**
     * Indicates whether or not this asynchronous task has finished running
     * @return true if finished; otherwise, false
     */
    public boolean isFinished()
    {
        return getStatus() == Status.FINISHED;
    }
    
    /**
     * Indicates whether or not this asynchronous task is pending being executed
     * @return true if pending; otherwise, false
     */
    public boolean isPending()
    {
        return getStatus() == Status.PENDING;
    }
}
