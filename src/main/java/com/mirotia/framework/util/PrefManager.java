/*
 * Reads and writes values in the default SharedPreferences of the given context, committing each
 * write synchronously. Each boolean and numeric getter first tries the typed read. If that throws,
 * it reads the value as a string and parses it, and any further failure yields the default. String
 * arrays are stored as one string, passed through Utility with a fixed delimiter.
 */
package com.mirotia.framework.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A custom SharedPreferences editor
 * Provides additional data types
 * and other useful features
 * 
 * @param context        Any context
 * @param key            The key
 * @param (default)Val   The default value
 * @param (<data_type>)Val The value
 */
public class PrefManager
{
	/**
	 * Separates array elements inside the single stored string.
	 */
	private static final String ARRAY_DELIMETER = ",,,,,,,,,,";

	public static final boolean getBoolean(Context context, String key, boolean defaultVal)
	{
		boolean result;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,
					defaultVal);
		}
		catch (Exception e)
		{
			// Reached when the key holds another type, such as a string. parseBoolean gives false
			// for any text but "true" in any case, not the default, and a value that is neither
			// string nor boolean makes getString throw too.
			try
			{
				result = Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(context).getString(key,
						Boolean.toString(defaultVal)));
			}
			catch (Exception e2)
			{
				result = defaultVal;
			}
		}

		return result;
	}

	public static final void setBoolean(Context context, String key, boolean boolVal)
	{
		// commit writes to disk before returning, so the calling thread blocks until the write
		// finishes.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, boolVal).commit();
	}

	public static final int getInt(Context context, String key, int defaultVal)
	{
		int result;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultVal);
		}
		catch (Exception e)
		{
			try
			{
				// A stored string such as "12" parses to 12, while text like "abc" throws
				// NumberFormatException and falls back to the default.
				result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key,
						Integer.toString(defaultVal)));
			}
			catch (Exception e2)
			{
				result = defaultVal;
			}
		}

		return result;
	}

	public static final void setInt(Context context, String key, int intVal)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, intVal).commit();
	}

	public static final float getFloat(Context context, String key, float defaultVal)
	{
		float result;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaultVal);
		}
		catch (Exception e)
		{
			try
			{
				result = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString(key,
						Float.toString(defaultVal)));
			}
			catch (Exception e2)
			{
				result = defaultVal;
			}
		}

		return result;
	}

	public static final void setFloat(Context context, String key, float floatVal)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, floatVal).commit();
	}

	public static final long getLong(Context context, String key, long defaultVal)
	{
		long result;
		try
		{
			result = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultVal);
		}
		catch (Exception e)
		{
			try
			{
				result = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString(key,
						Long.toString(defaultVal)));
			}
			catch (Exception e2)
			{
				result = defaultVal;
			}
		}

		return result;
	}

	public static final void setLong(Context context, String key, long longVal)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, longVal).commit();
	}

	public static final String getString(Context context, String key, String defaultVal)
	{
		// Unlike the other getters this one has no fallback, so a key holding a non-string value
		// throws.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultVal);
	}

	public static final void setString(Context context, String key, String stringVal)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, stringVal).commit();
	}

	public static final String[] getStringArray(Context context, String key, String[] defaultVal)
	{
		final String stringArrayString = getString(context, key, null);
		// A missing key gives null here, which selects the default array, so stored values are
		// split only when present.
		return stringArrayString != null ? Utility.explode(ARRAY_DELIMETER, stringArrayString) : defaultVal;
	}

	public static final void setStringArray(Context context, String key, String[] stringVal)
	{
		// A null array stores null, which SharedPreferences treats as removing the key, so a later
		// read returns the default.
		setString(context, key, stringVal != null ? Utility.implode(ARRAY_DELIMETER, stringVal) : null);
	}
}
