package com.mirotia.framework.util;

import android.graphics.drawable.Drawable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlLazyImageLoader extends UniversalLazyImageLoader<String>
{
	public UrlLazyImageLoader(int defaultImageResource)
	{
		// Each load creates its own DefaultHttpClient and decodes the response body as a drawable.
		// Any failure, including a bad URL or undecodable data, returns null, and the view keeps
		// its default image.
		super(defaultImageResource, new UniversalLazyImageLoader.PhotoLoaderTaskInterface<String>(){
			@Override
			public Drawable loadImage(String identifier)
			{
				Drawable bitmap = null;
				try
				{
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet getRequest = new HttpGet(identifier);

					HttpResponse getResponse = client.execute(getRequest);
					bitmap = Drawable.createFromStream(getResponse.getEntity().getContent(), "src");
				}
				catch (Exception e)
				{
					bitmap = null;
				}
				
				return bitmap;
			}
		});
	}
}
