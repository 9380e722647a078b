/*
 * Lists other applications fetched from a server and lets the user open each one or get it from
 * its store. onCreate takes a snapshot of installed packages, starts one action bar spinner per
 * request and launches two AsyncTasks. One task reads a company name for the title; the other
 * downloads a JSON array of application entries, sorts them, marks those already installed and
 * hands them to ApplicationInfoAdapter. Each task stops its own spinner in onPostExecute. finish
 * cancels both tasks and pending image loads, and onDestroy releases the image loader.
 */
package com.mirotia.framework.app;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotia.framework.R;
import com.mirotia.framework.util.Constants;
import com.mirotia.framework.util.IntentOptions;
import com.mirotia.framework.util.InternetDataInfo;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.UrlLazyImageLoader;
import com.mirotia.framework.widget.ActionBar;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreAppsActivity extends ListActivity
{
	/**
	 * Default base address; request paths are appended to it directly, so it ends with a slash.
	 */
	private static final String APPLICATION_INFO_URL = "https://apps.example/android/applications/";
	/** Preference holding the application server's address, when it is not the default. */
	public static final String PREF_APPLICATION_INFO_URL = "more_apps_application_info_url";

	private UrlLazyImageLoader mImageLoader;
	private CompanyNameRetreivalTask mCompanyNameRetreivalTask;
	private ApplicationInfoRetreivalTask mApplicationRetreivalTask;

	private ActionBar actionBar;
	/**
	 * Ids returned by startSpinner, one per task, so each task stops only the spinner it started.
	 */
	private int mCompanyNameRetreivalTaskId;
	private int mApplicationRetreivalTaskId;
	
	private List<PackageInfo> mInstalledApplications;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		mImageLoader = new UrlLazyImageLoader(R.drawable.default_app_icon);
		// Taken once here, so the install state shown in the list comes from this snapshot and is
		// not refreshed while the screen is open.
		mInstalledApplications = getInstalledApps(false);

		actionBar = new ActionBar(this);
		actionBar.setTitle("More Apps");
		mCompanyNameRetreivalTaskId = actionBar.startSpinner();
		mApplicationRetreivalTaskId = actionBar.startSpinner();
		
		// A stored preference replaces the default base. The company request appends a script
		// name, and the list request appends a package query naming this app.
		String applicationInfoUrl = PrefManager.getString(this, PREF_APPLICATION_INFO_URL, APPLICATION_INFO_URL);
		mCompanyNameRetreivalTask = new CompanyNameRetreivalTask();
		mCompanyNameRetreivalTask.execute(new String[] {applicationInfoUrl + "company_name.php"});
		
		mApplicationRetreivalTask = new ApplicationInfoRetreivalTask();
		mApplicationRetreivalTask.execute(new String[] {applicationInfoUrl + "?package=" + getApplicationContext().getPackageName()});
		
	}

	@Override
	public void finish()
	{
		// cancel(true) asks each task to stop and also interrupts its worker thread if a request
		// is still running.
		if (!mCompanyNameRetreivalTask.isCancelled())
			mCompanyNameRetreivalTask.cancel(true);
		
		if (!mApplicationRetreivalTask.isCancelled())
			mApplicationRetreivalTask.cancel(true);
		
		mImageLoader.cancelAll();
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		mImageLoader.destroy();
		super.onDestroy();
	}

	private class ApplicationInfoAdapter extends ArrayAdapter<MyApplicationInfo>
	{
		private ArrayList<MyApplicationInfo> items;

		public ApplicationInfoAdapter(Context context, ArrayList<MyApplicationInfo> items)
		{
			super(context, R.layout.more_apps_item, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when one is given, so every field and the click listener
			// below are set again on each call, replacing the row's earlier item.
			View v = convertView;
			if (v == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.more_apps_item, null);
			}

			final MyApplicationInfo app = items.get(position);
			if (app != null)
			{
				ImageView icon = (ImageView) v.findViewById(R.id.icon);
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView description = (TextView) v.findViewById(R.id.description);
				TextView price = (TextView) v.findViewById(R.id.price);
				Button button = (Button) v.findViewById(R.id.button);

				mImageLoader.loadImage(app.imageUrl, icon);
				title.setText(Html.fromHtml(app.appName));
				description.setText(Html.fromHtml(app.appDescription));
				// Installed rows show a fixed green label at 16sp. Other rows restore 18sp and the
				// title's default color, since a recycled row may still carry the installed
				// styling.
				if (app.isInstalled)
				{
					price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					price.setTextColor(0xff007700);
					price.setText("INSTALLED");
				}
				else
				{
					price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					price.setTextColor(title.getTextColors().getDefaultColor());
					price.setText(Html.fromHtml(app.getPrice()));
				}


				if (app.isInstalled)
				{
					button.setText("Open");
				}
				else
				{
					// A price such as "$0.00" or any text containing "Free" counts as free, while
					// "$10.00" does not.
					if (app.getPrice().contains("Free") || app.getPrice().matches("\\D*0\\.00"))
						button.setText("Download");
					else
						button.setText("Purchase");
				}

				// The listener captures this row's app and is replaced on every bind, so a reused
				// row never acts on a previous item.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if (app.isInstalled)
						{
							startActivity(getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
						}
						else
						{
							IntentOptions.openMarket(MoreAppsActivity.this, app.getPackageName());
						}
					}
				});
			}

			return v;
		}
	}

	/**
	 * Gson fills these public fields by name from the server's JSON objects. getPackageName and
	 * getPrice choose between the two sets by Constants.APP_STORE_TYPE, and any other store type
	 * falls back to the first set.
	 */
	private static class MyApplicationInfo
	{
		// android stuff
		public String appName;
		public String appDescription;
		public String packageName;
		public String imageUrl;
		public String price;

		// amazon stuff
		public String amazonPackageName;
		public String amazonPrice;

		// sort and install state
		public String sortPriority;
		/**
		 * Set after sorting, by matching getPackageName against the installed-package snapshot.
		 */
		public boolean isInstalled;
		
		public String getPackageName()
		{
			if (Constants.APP_STORE_TYPE == Constants.AppStoreType.ANDROID_MARKET)
				return packageName;
			else if (Constants.APP_STORE_TYPE == Constants.AppStoreType.AMAZON_APP_STORE)
				return amazonPackageName;
			else
				return packageName;
		}
		
		public String getPrice()
		{
			if (Constants.APP_STORE_TYPE == Constants.AppStoreType.ANDROID_MARKET)
				return price;
			else if (Constants.APP_STORE_TYPE == Constants.AppStoreType.AMAZON_APP_STORE)
				return amazonPrice;
			else
				return price;
		}
	}
	
	/**
	 * Linear scan of the snapshot; a null packageName throws, which inside the list task is caught
	 * and ends in the error dialog.
	 */
	private boolean hasApplicationInstalled(String packageName)
	{
		for (PackageInfo info : mInstalledApplications)
		{
			if (packageName.equals(info.packageName))
				return true;
		}
		
		return false;
	}
	
	private List<PackageInfo> getInstalledApps(boolean getSystemPackages)
	{
		List<PackageInfo> res = new ArrayList<PackageInfo>();
		// Flag 0 asks for no extra package details; with getSystemPackages false, only packages
		// whose versionName is set are kept.
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++)
		{
			PackageInfo p = packs.get(i);
			if (getSystemPackages || p.versionName != null)
			{
				res.add(p);
			}
		}

		return res;
	}

	// ///////////////////////////
	// user-defined task methods //
	// ///////////////////////////

	private class ApplicationInfoRetreivalTask extends AsyncTask<String, Void, ArrayList<MyApplicationInfo>>
	{
		private boolean isConnectionError;

		public ApplicationInfoRetreivalTask()
		{
			isConnectionError = false;
		}
		
		@Override
		protected ArrayList<MyApplicationInfo> doInBackground(String... url)
		{
			ArrayList<MyApplicationInfo> applications = null;

			// With no URL the result stays null and no connection error is flagged, so the generic
			// error dialog is shown.
			if (url.length <= 0)
			{
				// do nothing - exit method
			}
			else if (!InternetDataInfo.isConnectedToInternet(getApplicationContext()))
			{
				isConnectionError = true;
			}
			else
			{
				try
				{
					String appListUrl = url[0];

					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(appListUrl);
					HttpResponse response = client.execute(request);

					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
							"UTF-8"));

					// Only the first line of the response is parsed, so the whole JSON array must
					// arrive on one line.
					String responseLine = reader.readLine();
					Gson gson = new Gson();
					MyApplicationInfo[] infos = gson.fromJson(responseLine, MyApplicationInfo[].class);
					applications = new ArrayList<MyApplicationInfo>(Arrays.asList(infos));
					
					Collections.sort(applications, new Comparator<MyApplicationInfo>() {
						@Override
						public int compare(MyApplicationInfo lhs, MyApplicationInfo rhs) {
							// Orders by sortPriority text, then by name ignoring case; a null
							// sortPriority or appName throws and is caught below, failing the
							// whole list.
							int result = lhs.sortPriority.compareTo(rhs.sortPriority);
							if (result == 0)
								result = lhs.appName.compareToIgnoreCase(rhs.appName);
							return result;
						}
					});
					
					for (MyApplicationInfo info : applications)
					{
						info.isInstalled = hasApplicationInstalled(info.getPackageName());
					}
				}
				catch (Exception e)
				{
					// Any failure, whether network, parsing or sorting, yields null, which
					// onPostExecute reports as an error rather than as an empty list.
					applications = null;
				}
			}

			return applications;
		}

		@Override
		protected void onPostExecute(ArrayList<MyApplicationInfo> applications)
		{
			if (!isCancelled())
			{
				// An empty list is treated like a failure, and the dialog's Ok button closes the
				// screen.
				if (applications != null && applications.size() > 0)
				{
					ApplicationInfoAdapter adapter = new ApplicationInfoAdapter(MoreAppsActivity.this, applications);
					setListAdapter(adapter);
				}
				else
				{
					AlertDialog dialog = new AlertDialog(MoreAppsActivity.this);
					dialog.setTitle(isConnectionError ? "Connection Error" : "Error Encountered", R.drawable.ic_dialog_alert);
					dialog.setMessage("An error occurred while viewing more applications."
							+ (isConnectionError ? " Please make sure you are able to connect to the internet and try again."
									: ""));
					dialog.setPositiveButton("Ok", new Runnable() {
						@Override
						public void run()
						{
							MoreAppsActivity.this.finish();
						}
					});
					dialog.show();
				}
			}
			// Runs whether or not the task was cancelled, so the spinner is released whenever
			// onPostExecute is reached.
			actionBar.stopSpinner(mApplicationRetreivalTaskId);
		}
	}
	
	private class CompanyNameRetreivalTask extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected String doInBackground(String... url)
		{
			String companyName = null;

			if (url.length <= 0)
			{
				// do nothing - exit method
			}
			else if (!InternetDataInfo.isConnectedToInternet(getApplicationContext()))
			{
			}
			else
			{
				try
				{
					String companyUrl = url[0];

					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(companyUrl);
					HttpResponse response = client.execute(request);

					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
							"UTF-8"));

					// The first response line is taken as the company name; any failure leaves
					// null, and the title stays "More Apps".
					companyName = reader.readLine();
				}
				catch (Exception e)
				{
				}
			}

			return companyName;
		}

		@Override
		protected void onPostExecute(String companyName)
		{
			if (!isCancelled())
			{
				if (companyName != null)
				{
					if (actionBar != null)
						actionBar.setTitle("Apps by " + companyName);
				}
			}
			actionBar.stopSpinner(mCompanyNameRetreivalTaskId);
		}
	}
}
