package com.mirotia.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

/**
 * Wraps one TextToSpeech engine for an activity. Speech stays off until onInit reports success and
 * US English is usable.
 */
public class TextToSpeechManager implements TextToSpeech.OnInitListener {
    // Constants //////////////////////////////////////////////////////////

    // Request codes
    private static final int REQUEST_CODE_INSTALL_SPEECH = 1;

    // Variables //////////////////////////////////////////////////////////

    // The activity container
    private Activity mActivity;
    // Speech synthesizer
    private TextToSpeech mTextToSpeech;
    /**
     * This stays false until onInit runs. speak() calls made before then are dropped silently, and
     * each call that is spoken flushes any queued speech.
     */
    private boolean mSpeechIsAvailable;
    // Error Handler
    private OnTextToSpeechError mErrorHandler;

    // Constructors ///////////////////////////////////////////////////////

    public TextToSpeechManager(final Activity activity) {
        // With no handler, a failure falls back to a short toast.
        this(activity, null);
    }

    /**
     * Constructor.
     *
     * @param activity
     *        The activity using the class
     *
     * @param errorHandler
     *        The error handler to be used when the speech engine is not installed
     */
    public TextToSpeechManager(final Activity activity, final OnTextToSpeechError errorHandler) {
        // Set instance variables
        mActivity = activity;
        mSpeechIsAvailable = false;
        mErrorHandler = errorHandler;

        // Initialize the text processor
        mTextToSpeech = new TextToSpeech(mActivity, this);
    }


    // Speech Methods /////////////////////////////////////////////////////

    /**
     * This method uses the Text to Speech engine to speak the given text.
     *
     * @param text
     *        The text to convert into speech
     */
    public void speak(final String text) {
        // Make sure that speech is available on the device
        if (mSpeechIsAvailable) {
            // Speak
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Releases the speech engine. The activity calls this when it is destroyed, and speak() does
     * nothing afterwards.
     */
    public void shutdown() {
        mSpeechIsAvailable = false;
        mTextToSpeech.shutdown();
    }

    // Speech Handling Methods ////////////////////////////////////////////

    @Override
    public void onInit(int status) {
        // Check if the initialization succeeded
        if (status == TextToSpeech.SUCCESS) {
            // Check if the language for this speech synthesizer is available
            int result = mTextToSpeech.setLanguage(Locale.US);

            // If the Locale is not available, then this still counts as
            // a failure
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Missing data and an unsupported language both count as unavailable, even though
                // the engine itself started.
                mSpeechIsAvailable = false;
            } else {
                // Speech is available
                mSpeechIsAvailable = true;
            }
        } else {
            // The process failed
            mSpeechIsAvailable = false;
        }

        // If speech is not available, run the error handler to inform the
        // user the speech is not available, or install it
        if (!mSpeechIsAvailable) {
            // Let the error handler be created on the main thread
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The Handler was created on the thread that called onInit, so this runs later
                    // on that thread's looper. mErrorHandler is read at that time.
                    if (mErrorHandler != null) {
                        mErrorHandler.notInstalledError();
                    } else {
                        Toast.makeText(mActivity, "Text to Speech not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * This method will cause the the Android system to install a Text to Speech engine if one is
     * not installed as of yet. It will prompt the user with a series of questions to proceed with
     * the installation or cancellation of this action.
     */
    public void installEngine() {
        // The result goes to the activity's onActivityResult with request code 1. This class does
        // not handle that result.
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        mActivity.startActivityForResult(checkIntent, REQUEST_CODE_INSTALL_SPEECH);
    }

    // Inner Classes //////////////////////////////////////////////////////

    /**
     * This interface lets the object use the parent to handle any Text to Speech engine errors.
     */
    public interface OnTextToSpeechError {

        /**
         * This method will handle the error when a Text to Speech engine is not installed on a
         * device.
         */
        public void notInstalledError();

    }

}
