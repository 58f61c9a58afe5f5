/*
 * Sends one authorised POST with an empty body to the games management endpoint on an AsyncTask's
 * background thread and hands back the HTTP status. Any IOException on the way is logged and turns
 * into -1.
 */
package com.valvirio.mevius;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * サインイン中のプレイヤーの実績をすべてリセットする（Google Play Games Management API）
 * params[0]: the player's OAuth access token. The result is the server's HTTP status (200 when
 * reset), or -1 when the server can't be reached.
 */
public class AchievementsResetAllApi extends AsyncTask<String, Void, Integer>
{
	private static String TAG = "AchievementsResetAllApi";

	private static final String RESET_ALL_URL = "https://www.googleapis.com/games/v1management/achievements/reset";

	@Override
	protected Integer doInBackground(String... params)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(RESET_ALL_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Authorization", "Bearer " + params[0]);
			connection.setDoOutput(true);
			// Closing the empty output stream sends the POST with no body, before the status is
			// read.
			connection.getOutputStream().close();
			int responseCode = connection.getResponseCode();
			connection.disconnect();
			return responseCode;
		}
		catch (IOException e)
		{
			Log.e(TAG, "reset", e);
			return -1;
		}
	}
}
