/*
 * Fetches the device's advertising id off the main thread and keeps the answer for polling.
 * requestAdvertisingId starts a task and the caller polls isRequestingAdvertisingId. It then reads
 * getAdvertisingId and isTrackingEnabled, which the task's onPostExecute writes on the main
 * thread. A failed lookup leaves a null id and tracking off.
 */
package com.valvirio.mevius;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingId
{
	private static String TAG = "AdvertisingId";

	private Activity mActivity = null;
	private GetAdvertisingIdTask mGetAdvertisingIdTask = null;
	private String mAdvertisingId = null;
	private boolean mTrackingEnabled = false;

	public AdvertisingId(Activity activity)
	{
		mActivity = activity;
	}

	public void requestAdvertisingId()
	{
		mGetAdvertisingIdTask = new GetAdvertisingIdTask();
		mGetAdvertisingIdTask.execute();
	}

	public boolean isRequestingAdvertisingId()
	{
		if (mGetAdvertisingIdTask == null)
			return false;
		// AsyncTask turns FINISHED only after onPostExecute has run, so once this returns false
		// the two fields already hold the answer. The task is then dropped, so later calls return
		// false at once.
		if (mGetAdvertisingIdTask.getStatus() == AsyncTask.Status.RUNNING)
			return true;
		mGetAdvertisingIdTask = null;
		return false;
	}

	public String getAdvertisingId()
	{
		return mAdvertisingId;
	}

	public boolean isTrackingEnabled()
	{
		return mTrackingEnabled;
	}

	/*
	 * 広告IDを取得する（メインスレッド以外で）
	 */
	class GetAdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info>
	{
		@Override
		protected AdvertisingIdClient.Info doInBackground(Void... params)
		{
			try
			{
				return AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
			}
			catch (Exception e)
			{
				// IOException, or Play Services missing or out of date
				Log.e(TAG, "getAdvertisingIdInfo", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(AdvertisingIdClient.Info result)
		{
			AdvertisingId.this.mAdvertisingId = result != null ? result.getId() : null;
			AdvertisingId.this.mTrackingEnabled = result != null && !result.isLimitAdTrackingEnabled();
		}
	}
}
