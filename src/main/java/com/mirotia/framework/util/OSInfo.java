/*
 * Describes the running Android release: the release label from Build.VERSION, optionally followed
 * by a codename that getVersionName looks up from the SDK level.
 */
package com.mirotia.framework.util;

import android.os.Build;

public class OSInfo
{
	public static String getVersionAndName()
	{
		final String versionLabel = getVersionLabel();
		final String versionName = getVersionName(Build.VERSION.SDK_INT);
		// String.valueOf turns a null label into "null", and the codename is appended in
		// parentheses only when one is known, so SDK 10 gives the label followed by "
		// (Gingerbread)".
		return new StringBuilder(String.valueOf(versionLabel)).append(
				(versionName == null ? "" : (" (" + versionName + ")")))
				.toString();
	}

	public static String getVersionLabel()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getVersionName(int sdk)
	{
		final String name;
		switch (sdk)
		{
			case 1: // Build.VERSION_CODES.BASE
				name = "Original";
				break;
			case 2: // Build.VERSION_CODES.BASE_1_1
				name = "Original - Update 1";
				break;
			case 3: // Build.VERSION_CODES.CUPCAKE
				name = "Cupcake";
				break;
			case 4: // Build.VERSION_CODES.DONUT
				name = "Donut";
				break;
			case 5: // Build.VERSION_CODES.ECLAIR
			case 6: // Build.VERSION_CODES.ECLAIR_0_1
			case 7: // Build.VERSION_CODES.ECLAIR_MR1
				name = "Eclair";
				break;
			case 8: // Build.VERSION_CODES.FROYO
				name = "Froyo";
				break;
			case 9: // Build.VERSION_CODES.GINGERBREAD
			case 10: // Build.VERSION_CODES.GINGERBREAD_MR1
				name = "Gingerbread";
				break;
			case 11: // Build.VERSION_CODES.HONEYCOMB
			case 12: // Build.VERSION_CODES.HONEYCOMB_MR1
			case 13: // Build.VERSION_CODES.HONEYCOMB_MR2
				name = "Honeycomb";
				break;
			case 14: // Build.VERSION_CODES.ICE_CREAM_SANDWICH
			case 15: // Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
				name = "Ice Cream Sandwich";
				break;
			// Any SDK level outside 1 to 15, including every later release, gets null, so callers
			// must handle that.
			default:
				name = null;
				break;
		}

		return name;
	}

	public static int getSdk()
	{
		return Build.VERSION.SDK_INT;
	}
}
