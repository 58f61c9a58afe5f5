/*
 * Registers the app with Google Cloud Messaging for a sender id, off the main thread. The caller
 * starts register, polls isRegistering until it is false, then reads getRegistrationId or
 * getError, both written together in onPostExecute. close releases the GoogleCloudMessaging
 * instance.
 */
package com.valvirio.mevius;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class CloudMessaging
{
	private static String TAG = "CloudMessaging";

	private GoogleCloudMessaging mGcm = null;
	private RegisterTask mRegisterTask = null;
	private String mRegistrationId = null;
	private String mError = null;

	public CloudMessaging(Activity activity)
	{
		mGcm = GoogleCloudMessaging.getInstance(activity);
	}

	public void register(String project)
	{
		mRegisterTask = new RegisterTask();
		mRegisterTask.execute(project);
	}

	public boolean isRegistering()
	{
		if (mRegisterTask == null)
			return false;
		// The status turns FINISHED only after onPostExecute has run, so false here means both
		// results are already set.
		if (mRegisterTask.getStatus() == AsyncTask.Status.RUNNING)
			return true;
		mRegisterTask = null;
		return false;
	}

	public String getRegistrationId()
	{
		return mRegistrationId;
	}

	public String getError()
	{
		return mError;
	}

	public void close()
	{
		mGcm.close();
	}

	/*
	 * 送信者IDでこのアプリを登録する
	 */
	class RegisterTask extends AsyncTask<String, Void, String>
	{
		private String mTaskError = null;

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				return mGcm.register(params[0]);
			}
			catch (IOException e)
			{
				Log.e(TAG, "register", e);
				mTaskError = e.getMessage();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			CloudMessaging.this.mRegistrationId = result;
			// Both fields are overwritten on every run, so a failure clears an earlier
			// registration id and a success clears an earlier error.
			CloudMessaging.this.mError = mTaskError;
		}
	}
}
