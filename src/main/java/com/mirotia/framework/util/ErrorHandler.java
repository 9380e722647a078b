package com.mirotia.framework.util;

import android.content.Context;
import android.content.DialogInterface;

import com.mirotia.framework.R;
import com.mirotia.framework.app.AlertDialog;

/**
 * 
 * @description Error Handler
 * 
 * @precondition None
 * 
 * @warning None
 */
public class ErrorHandler 
{
    /**
     * The constructor is protected, so the class can be subclassed but is normally used only
     * through its static methods.
     */
    protected ErrorHandler() { }
    
    /**
     * Displays a message explaining the error
     * @param context From where this error originated
     * @param err Explanation of the error
     */
    public static void display(final Context context, final String err)
    {
        display(context, null, err);
    }
    
    /**
     * Displays a message explaining the error
     * @param context From where this error originated
     * @param title Title of the error
     * @param err Explanation of the error
     */
    public static void display(final Context context, final String title, final String err)
    {
        display(context, title, err, null);
    }
    
    /**
     * Displays a message explaining the error
     * @param context From where this error originated
     * @param title Title of the error
     * @param err Explanation of the error
     */
    public static void display(final Context context, final String title, final String err, final Runnable onCloseHandler)
    {
        final AlertDialog errDialog = new AlertDialog(context);
        // A null title or message is replaced by a fixed default, so neither null ever reaches the
        // dialog.
        errDialog.setTitle((title == null) ? "The following error occurred:" : title, R.drawable.ic_dialog_alert);
        errDialog.setMessage(((err == null) ? "Unknown Error" : err));
        errDialog.setPositiveButton("Ok", onCloseHandler);
        // Cancelling, for example with Back, is allowed. The listener below runs the same handler
        // as Ok, so onCloseHandler runs whichever way the dialog closes.
        errDialog.setCancelable(true);
        errDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
            @Override
            public void onCancel(DialogInterface dialog) 
            {
                // onCloseHandler may be null, in which case closing the dialog does nothing
                // further.
                if(onCloseHandler != null)
                {
                    onCloseHandler.run();
                }
            }
        });
        errDialog.show();
    }
}
