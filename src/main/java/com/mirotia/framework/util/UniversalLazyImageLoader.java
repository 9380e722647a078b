package com.mirotia.framework.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads drawables off the UI thread, keyed by identifier, and keeps soft references to them so
 * memory pressure can drop cached images. At most one task per identifier is tracked at a time.
 */
public class UniversalLazyImageLoader<T>
{	
	/** Written by the loading tasks' worker threads and read on the UI thread, so synchronized. */
	private Map<T, SoftReference<Drawable>> mCache;
	private HashMap<T, SoftReference<ImageView>> mImageViewReferences;
	private HashMap<T, PhotoLoaderTask> mCurrentTasks;
	
	private int mDefaultImage;
	private PhotoLoaderTaskInterface<T> mPhotoLoader;
	
	public UniversalLazyImageLoader(int defaultImageResource, PhotoLoaderTaskInterface<T> photoLoader)
	{
		mCache = Collections.synchronizedMap(new HashMap<T, SoftReference<Drawable>>());
		mImageViewReferences = new HashMap<T, SoftReference<ImageView>>();
		mCurrentTasks = new HashMap<T, PhotoLoaderTask>();
		mDefaultImage = defaultImageResource;
		mPhotoLoader = photoLoader;
		
		if (mPhotoLoader == null)
		{
			throw new IllegalArgumentException("photoLoader cannot be null");
		}
	}
	
	/**
	 * Cancels all loading tasks and clears the image cache
	 */
	public void destroy()
	{
		cancelAll();
		mCache.clear();
	}
	
	/**
	 * Same as destroy()
	 */
	public void unloadAll()
	{
		destroy();
	}
	
	/**
	 * Stops loading all images and clears references to all images
	 * currently loading
	 */
	public void cancelAll()
	{
		try
		{
			Iterator<Map.Entry<T, PhotoLoaderTask>> it = mCurrentTasks.entrySet().iterator();
			Map.Entry<T, PhotoLoaderTask> entry;
			while (it.hasNext())
			{
				try
				{
					entry = it.next();
					entry.getValue().cancel(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			mCurrentTasks.clear();
			mImageViewReferences.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads image to the imageView you specify.
	 */
	public void loadImage(T identifier, ImageView imageView)
	{	
		Drawable bitmap = null;
		try
		{
			// A missing cache entry makes get() throw on null, and the empty catch turns that into
			// a cache miss. A cleared soft reference returns null and also falls through to
			// loading.
			bitmap = mCache.get(identifier).get();
			if (bitmap != null)
			{
				imageView.setImageDrawable(bitmap);
				return;
			}
		}
		catch (Exception e) { }
		
		// The tag records which identifier this view currently wants. onPostExecute compares
		// against it, so a reused view does not show a stale result.
		imageView.setTag(identifier);
		imageView.setImageResource(mDefaultImage);
		
		// If a task for this identifier is already running, no new one starts and the stored view
		// reference is kept. A second view asking for the same identifier keeps the default image.
		PhotoLoaderTask loader = mCurrentTasks.get(identifier);
		if (loader == null)
		{
			mImageViewReferences.put(identifier, new SoftReference<ImageView>(imageView));
			loader = new PhotoLoaderTask();
			loader.execute(identifier);
			mCurrentTasks.put(identifier, loader);
		}
	}
	
	
	
	/**
	 * identifier is set in doInBackground and read by the callbacks that run afterwards.
	 */
	private class PhotoLoaderTask extends AsyncTask<T, Void, Drawable>
	{
		private T identifier;
		
		@Override
		protected Drawable doInBackground(T... identifier)
		{
			Drawable bitmap = null;
			if (identifier.length <= 0)
				return bitmap;
			
			try
			{
				this.identifier = identifier[0];
				bitmap = mPhotoLoader.loadImage(this.identifier);
				// A null result is still cached inside a soft reference, and loadImage treats it
				// as a miss on the next call.
				mCache.put(this.identifier, new SoftReference<Drawable>(bitmap));
			}
			catch (Exception e)
			{
				bitmap = null;
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Drawable bitmap)
		{
			if (!isCancelled())
			{
				try
				{
					// The view is updated only while it is still reachable and its tag still
					// equals this identifier. A collected view throws here and the exception is
					// only logged. A failed load keeps the default image.
					ImageView imageView = mImageViewReferences.get(identifier).get();
					T tag = (T)imageView.getTag();
					if (tag.equals(identifier) && bitmap != null)
					{
						imageView.setImageDrawable(bitmap);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Dropping both entries lets a later loadImage for the same identifier start a fresh
			// task.
			mCurrentTasks.remove(identifier);
			mImageViewReferences.remove(identifier);
		}
		
		@Override
		protected void onCancelled()
		{
			// If the task was cancelled before doInBackground ran, identifier is still null and
			// these removals match nothing. A newer task for the same identifier keeps its entries.
			if (mCurrentTasks.get(identifier) == this)
			{
				mCurrentTasks.remove(identifier);
				mImageViewReferences.remove(identifier);
			}
		}
	}
	
	/**
	 * This interface allows you to generically implement this class to load any type 
	 * of photo, as long as you give it a class that implements this interface and a default image.
	 * 
	 * An example of how this class is used can be found in "UrlLazyImageLoader"
	 */
	public static interface PhotoLoaderTaskInterface<T>
	{
		public abstract Drawable loadImage(T identifier);
	}
}
