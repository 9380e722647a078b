package com.mirotia.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirotia.framework.R;
import com.mirotia.framework.app.AlertDialog;

import java.util.Comparator;
import java.util.List;

public class Utility
{	
	// Private constructor prevents instantiation
	private Utility()
	{
		// This class is non-instantiable
	}
	
	
	/**
	 * Determines if an application is a system application.
	 * 
	 * @param packageInfo
	 * @return true if package is a system application, false
	 * otherwise
	 */
	public static boolean isSystemApplication(ApplicationInfo packageInfo)
	{
		// Both conditions must hold: an app whose sourceDir starts with /data/app/ counts as
		// non-system even when FLAG_SYSTEM is set.
		return (!packageInfo.sourceDir.startsWith("/data/app/")) &&
                ((packageInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0);
	}
	
	
	/**
	 * Generates a link to the application store based on the apps
	 * package name.
	 * 
	 * @param packageName The package that you wish to link to
	 * @return The uri as a string to the application provided by packageName
	 */
	public static String getAppStoreLink(String packageName)
	{
		// The package name is appended as given, without URL encoding.
		if (Constants.APP_STORE_TYPE == Constants.AppStoreType.AMAZON_APP_STORE)
		{
			return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
		}
		else
		{
			return "https://market.android.com/details?id=" + packageName;
		}
	}
	
	
	/**
	 * An alert dialog will ask the user to enter a feature request. When 
	 * the user hits "Submit", they will be taken to an emailing app
	 * 
	 * @param application The current application
	 */
	public static void requestFeatureForApplication(final Context application)
	{
		requestFeatureForApplication(application, null);
	}
	
	/**
	 * An alert dialog will ask the user to enter a feature request. When 
	 * the user hits "Submit", they will be taken to an emailing app
	 * 
	 * @param application The current application
	 * @param overrideTitle The title to send to the app feature submission
	 */
	public static void requestFeatureForApplication(final Context application, final String overrideTitle)
	{
		final Resources resources = application.getResources();
		final EditText et = new EditText(application);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 0);
        et.setLayoutParams(lp);
        et.setBackgroundResource(R.drawable.textfield);
        et.setHint("Type request here");
        et.setLines(3);
        et.setGravity(Gravity.TOP);
		AlertDialog dialog = new AlertDialog(application);
        dialog.setTitle("Feature Request");
        dialog.setMessage("Type the feature you want to request. When you tap \"Submit\" you will be directed to an emailing app.");
        dialog.setView(et);
        dialog.setCancelable(true);
        dialog.setPositiveButton("Submit", new Runnable(){
			@Override
			public void run()
			{
				String request = et.getText().toString();
				// Empty input sends nothing. With app_name "Notes" and version_name "1.2", the
				// subject is "Notes Feature Request (v1.2 - " followed by Build.MODEL and ")".
				if (request.length() > 0)
					IntentOptions.sendEmail(application, new String[]{"feedback@mail.example"},
						resources.getString(R.string.app_name) + 
						" " + (overrideTitle == null ? "Feature Request" : overrideTitle) + 
						" (v" + resources.getString(R.string.version_name) + 
						" - " + Build.MODEL + ")", request);
			}
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
	}

	public static void askForBugReport(final Context application)
	{
		askForBugReport(application, null, null);
	}
	
	public static void askForBugReport(final Context application, String overrideTitle)
	{
		askForBugReport(application, overrideTitle, null);
	}
	
	public static void askForBugReport(final Context application, final String overrideTitle, String overrideMessage)
	{
		final EditText et = new EditText(application);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 0);
        et.setLayoutParams(lp);
        et.setBackgroundResource(R.drawable.textfield);
        et.setHint("Type your problem here");
        et.setLines(3);
        et.setGravity(Gravity.TOP);
		AlertDialog dialog = new AlertDialog(application);
        dialog.setTitle("Submit a Bug Report", R.drawable.ic_dialog_alert);
        // The sentence about the emailing app is always appended, even after an override message.
        dialog.setMessage((overrideMessage == null ? "Please provide a description of the problem along with the type of phone you are using." : overrideMessage) + " When you tap \"Submit\" you will be directed to an emailing app.");
        dialog.setView(et);
        dialog.setCancelable(true);
        dialog.setPositiveButton("Submit", new Runnable(){
			@Override
			public void run()
			{
				String report = et.getText().toString();
				if (report.length() > 0)
					submitBugReport(application, (overrideTitle == null ? "Bug Report" : overrideTitle), report);
			}
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
	}
	
	public static void submitBugReport(final Context context, final String subject, final String message)
	{
		Resources resources = context.getResources();
		// The subject is built as app name, subject, then "(v" version " - " model ")", the same
		// format the feature request uses.
		IntentOptions.sendEmail(context, new String[]{"feedback@mail.example"},
			resources.getString(R.string.app_name) + 
			" " + subject + 
			" (v" + resources.getString(R.string.version_name) + 
			" - " + Build.MODEL + ")", message);
	}
	
	
	/**
	 * This function retrieves the current application name
	 *  by retrieving the resources configured title in 
	 *  the R.strings.xml file. 
	 *  
	 *  If the function is unable to find the applications name, it will return "Unknown App"
	 *  or the fully qualified package name
	 *  
	 *  @param context the current context that you are in
	 *  @return a String that contains the name of the application in the current context
	 */
	public static String extractApplicationName(final Context context)
	{
		try
		{
			Resources resources = context.getResources();
			// The identifier is looked up by name in the context's package, so the calling app's
			// string is used. A name equal to "framework" in any letter case is reported as
			// "Unknown App".
			String applicationName = resources.getText(resources.getIdentifier("app_name", "string", context.getPackageName())).toString();
			if (applicationName.equalsIgnoreCase("framework"))
			{
				applicationName = "Unknown App";
			}
			return applicationName;
		}
		catch (Exception e)
		{
			/* Not much we can do really */
		}
		
		// Reached only when the resource lookup throws.
		try
		{
			return context.getPackageName();
		}
		catch (Exception e) { }
		return "Unknown App";
	}
	
	
	/**
	 * Shortens a statring statement to length, and appends "..."
	 * on the shortened string if it is loner than its desired length
	 */
	public static final String shorten(String statement, int length)
	{
		if (statement == null)
			return null;
		// A length of zero or less disables shortening. shorten("abcdefgh", 5) gives "ab...",
		// which is 5 chars, but shorten("abcdef", 2) gives "a...", which is longer than the
		// requested length.
		if (length > 0 && statement.length() > length)
		{
			statement = statement.substring(0, length > 3 ? length - 3 : 1); //If length <= 3, any char after 0 will be out of bounds
			statement += "...";
		}
		return statement;
	}
	
	
	/**
	 * @param strToTrim The original string
	 * @param trimStr The string to remove from both the beginning and end of strToTrim
	 */
	public static final String trim(String strToTrim, String trimStr) throws Exception
	{
		// A null argument throws NullPointerException. trim("--a--", "-") gives "a", and
		// trim("xx", "x") gives "".
		int trimStrLength = trimStr.length();
		
		// An empty trimStr would never be removed
		if (trimStrLength == 0)
			return strToTrim;
		
		// Remove from beginning
		while (strToTrim.startsWith(trimStr))
		{
			strToTrim = strToTrim.substring(trimStrLength);
		}
		
		// Remove from end
		while (strToTrim.endsWith(trimStr))
		{
			// The loop ends once the string is empty, because "" never ends with a non-empty
			// trimStr.
			strToTrim = strToTrim.substring(0, strToTrim.length() - trimStrLength);
		}
		
		return strToTrim;
	}
	
	
	/**
	 * Adds the stringToAdd to each of the strings.
	 * 
	 * Example: say you have ["one", "two", "three"] and you want to add "i" to the beginning
	 * of each string. You simply do:
	 * addToBeginningOfEachString("i", strings)
	 * 
	 * You will be left with ["ione", "itwo", "ithree"]
	 */
	public static final String[] addToBeginningOfEachString(String stringToAdd, String[] strings)
	{
		// A null array is returned as null. Null elements become stringToAdd followed by "null",
		// for example "inull".
		if (strings != null)
		{
			String[] newStrings = new String[strings.length];
			for (int i = 0; i < strings.length; i++)
				newStrings[i] = stringToAdd + strings[i];
			return newStrings;
		}
		return strings;
	}
	
	
	/**
	 * Extends an android background to extend past its
	 * bitmaps size
	 * 
	 * @param view you need to pass the parent view, 
	 * make sure the parent view uses this image as its background
	 */
	public static void fixBackgroundRepeat(View view)
	{
	    Drawable bg = view.getBackground();
	    if (bg != null)
	    {
	        if(bg instanceof BitmapDrawable)
	        {
	            BitmapDrawable bmp = (BitmapDrawable) bg;
	            bmp.mutate(); // make sure that we aren't sharing state anymore
	            bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        }
	    }
	}

	/**
	 * Extends an android background to extend past its
	 * bitmaps size
	 */
	public static void fixBackgroundRepeat(Activity activity)
	{
		try
		{
			// The first child of the content frame is the root of the layout set with
			// setContentView. That root must carry the bitmap background; failures are only
			// logged.
			fixBackgroundRepeat(((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Hide the keyboard depending on an activity
	 */
	public static void hideKeyboard(Activity activity)
	{
		try
		{
			InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = activity.findViewById(android.R.id.content).getWindowToken();
			mgr.hideSoftInputFromWindow(windowToken, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Runs even if the hide call above failed, so the window's soft input mode is set
			// either way.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Hide the keyboard depending on a context. The context doesnt need
	 * to be an activity, but the view which you are currently working
	 * with needs to belong to the given context
	 */
	public static void hideKeyboard(Context context, View v)
	{
		try
		{
			InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = v.getWindowToken();
			mgr.hideSoftInputFromWindow(windowToken, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Given a list to check, and an object to check,
	 * it evaluates if listToCheck contains objectToCheck
	 * 
	 * @return True if the list contains the object defined by <T>
	 */
	public static <T>boolean listContains(List<T> listToCheck, T objectToCheck)
	{
		// equals is called on each element, so a null element throws NullPointerException. A null
		// objectToCheck never matches.
		for (T obj : listToCheck)
		{
			if (obj.equals(objectToCheck))
				return true;
		}
		return false;
	}
	
	
	public final static int getHours(long milliseconds)
	{
		// Example: 3,725,000 ms gives 1 hour, 2 minutes, 5 seconds and 0 ms. Hours are not capped
		// at 24, and negative input gives negative parts.
		return (int)(milliseconds / (1000 * 60 * 60));
	}

	public final static int getMinutes(long milliseconds)
	{
		return (int)(milliseconds % (1000 * 60 * 60) / (1000 * 60));
	}

	public final static int getSeconds(long milliseconds)
	{
		return (int)(milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000);
	}

	public final static int getMilliseconds(long milliseconds)
	{
		return (int)(milliseconds % 1000);
	}
	
	/**
	 * Formats a time so it contains exactly length number
	 * of digits. Example: if length is 2, and 8 is the time,
	 * this method will return "08". If the time were 42, the
	 * method would return 42. This is used when formatting times.
	 */
	public static final String formatTimeValue(int time, int length)
	{
		// (8, 2) gives "08". A longer value keeps its leading digits: (123, 2) gives "12". A
		// negative value is padded before the sign: (-5, 3) gives "0-5".
		String strTime = Integer.toString(time);
		if (strTime.length() <= length)
		{
			for (int i = strTime.length(); i < length; i++)
				strTime = "0" + strTime;
		}
		else
		{
			strTime = strTime.substring(0, length);
		}
		
		return strTime;
	}
	
	
	public static String implode(String inputDeliminator, String... totalStrings)
	{
		int stringCount = totalStrings.length;
		if (stringCount == 0)
		{
			return "";
		}
		else
		{
			StringBuilder results = new StringBuilder();
			// The first element is appended untrimmed and the rest are trimmed: implode(",", " a
			// ", " b ") gives " a ,b". A null element after the first throws.
			results.append(totalStrings[0]);
			for (int i = 1; i < stringCount; i++)
			{
				results.append(inputDeliminator).append(totalStrings[i].trim());
			}
			return results.toString();
		}
	}
	
	public static String[] explode(String inputDeliminator, String totalString)
	{
		// The delimiter is a regular expression, so "." or "|" must be escaped. Trailing empty
		// strings are dropped.
		return totalString.split(inputDeliminator);
	}
	
	/**
	 * Most basic string comparison method. Case Insensitive
	 */
	public static class CaseInsensitiveComparator implements Comparator<String>
	{
		@Override
		public int compare(String object1, String object2)
		{
			// A null argument throws NullPointerException.
			return object1.compareToIgnoreCase(object2);
		}
	}
}
