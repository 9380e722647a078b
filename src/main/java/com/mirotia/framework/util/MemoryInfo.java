/*
 * Reports free and total space on the data partition and on external storage, in bytes, by
 * multiplying StatFs block counts by the block size. The external queries return 0 when any step
 * throws, while the internal ones let exceptions through. The one-argument formatSize picks the
 * largest unit the value exceeds and hands off to the two-argument form, which divides by that
 * unit and truncates to two decimals.
 */
package com.mirotia.framework.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryInfo
{
	public static enum SizeType
	{
		DEFAULT, KILO, MEGA, GIGA, TERA
	}

	/**
	 * Units are binary, 1024 per step.
	 */
	private static final double BYTES_PER_KILOBYTE = 1024;

	private static final double BYTES_PER_MEGABYTE = BYTES_PER_KILOBYTE * 1024;

	private static final double BYTES_PER_GIGABYTE = BYTES_PER_MEGABYTE * 1024;

	private static final double BYTES_PER_TERABYTE = BYTES_PER_GIGABYTE * 1024;

	public static boolean isExternalMemoryAvailable()
	{
		final String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static File getExternalMemoryDirectory()
	{
		return Environment.getExternalStorageDirectory();
	}

	public static double getAvailableInternalMemorySize()
	{
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		// Holding these as double keeps the product of two int values from overflowing on large
		// volumes.
		final double blockSize = stat.getBlockSize();
		final double availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static double getTotalInternalMemorySize()
	{
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		final double blockSize = stat.getBlockSize();
		final double totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static double getAvailableExternalMemorySize()
	{
		// Stays 0 when storage is missing or StatFs fails, so a failure reads as zero bytes.
		double size = 0;
		try
		{
			final File path = Environment.getExternalStorageDirectory();
			final StatFs stat = new StatFs(path.getPath());
			final double blockSize = stat.getBlockSize();
			final double availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize;
		}
		catch (Exception e)
		{
			// Ignore
		}
		return size;
	}

	public static double getTotalExternalMemorySize()
	{
		double size = 0;
		try
		{
			final File path = Environment.getExternalStorageDirectory();
			final StatFs stat = new StatFs(path.getPath());
			final double blockSize = stat.getBlockSize();
			final double totalBlocks = stat.getBlockCount();
			size = totalBlocks * blockSize;
		}
		catch (Exception e)
		{
			// Ignore
		}
		return size;
	}

	public static String formatSize(double size)
	{
		// Comparisons are strict, so exactly 1024 stays in bytes and prints "1024.0 Bytes".
		if (size > BYTES_PER_TERABYTE)
			return formatSize(size, SizeType.TERA);
		else if (size > BYTES_PER_GIGABYTE)
			return formatSize(size, SizeType.GIGA);
		else if (size > BYTES_PER_MEGABYTE)
			return formatSize(size, SizeType.MEGA);
		else if (size > BYTES_PER_KILOBYTE)
			return formatSize(size, SizeType.KILO);
		else
			return formatSize(size, SizeType.DEFAULT);
	}

	public static String formatSize(double size, SizeType sizeType)
	{
		final String suffix;
		switch (sizeType)
		{
			case KILO:
				suffix = "KB";
				size /= BYTES_PER_KILOBYTE;
				break;
			case MEGA:
				suffix = "MB";
				size /= BYTES_PER_MEGABYTE;
				break;
			case GIGA:
				suffix = "GB";
				size /= BYTES_PER_GIGABYTE;
				break;
			case TERA:
				suffix = "TB";
				size /= BYTES_PER_TERABYTE;
				break;
			default:
				suffix = "Bytes";
				break;
		}

		// Multiplying by 100 and casting truncates rather than rounds: 1536 bytes as KILO is 1.5,
		// giving 150 and "1.5 KB", and 1.999 KB gives "1.99 KB".
		final long resultLong = (long) (size * 100);
		final String result = String.valueOf((resultLong * 1.0) / 100);
		return new StringBuilder(result).append(" ").append(suffix).toString();
	}
}
