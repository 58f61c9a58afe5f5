/*
 * Wraps the in-app billing service (API version 3) for one host activity. initializeStore binds
 * the service, and each remote call then runs on an AsyncTask whose onPostExecute stores its
 * result in a field of this object. Callers poll instead of getting callbacks: they start an
 * operation, wait until the matching is... method turns false, then read the getters. Every
 * operation does nothing until onServiceConnected has set mService, so isInitializingStore should
 * be polled first. A purchase completes only when the host forwards onActivityResult here, and the
 * Log calls go to this package's Log class, which discards them.
 */
package com.valvirio.mevius;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling
{
	private static String TAG = "InAppBilling";

	/**
	 * Every service request passes this product type and API version, so only inapp products are
	 * queried, bought or listed.
	 */
	private static final String IAB_TYPE_INAPP = "inapp";
	private static final int IAB_API_VERSION = 3;

	/**
	 * Response codes compared against the service's answers; 6 is also set locally for failures
	 * found here, such as no buy intent or an unexpected activity result.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/**
	 * onActivityResult routes only this request code to onBuyResult, so other results of the host
	 * activity are ignored.
	 */
	private static final int REQUEST_CODE_IAB_BUY = 1001;

	private Activity mActivity = null;
	/**
	 * Set by initializeStore and passed to ProductFlavorConfig both for the service intent and for
	 * the public key.
	 */
	private boolean mUseDummy = false;

	// 初期化したかどうか
	private boolean mStarted = false;
	// 課金のサポート状況
	private boolean mBillingSupported = false;
	// 商品IDリスト
	private ArrayList<String> mSkuList = null;
	// 商品情報
	private ArrayList<SkuDetail> mSkuDetails = null;
	// 購入時のデータ（購入直後などinappのとき）
	private String mPurchaseData = null;
	// 購入時の署名（購入直後などinappのとき）
	private String mDataSignature = null;
	// 購入データ履歴リスト
	private ArrayList<SignedPurchaseData> mPurchaseDataList = null;
	// InAppBilling API
	private IInAppBillingService mService = null;
	// resultCode -> getPurchaseResult()
	private int mResultCode = BILLING_RESPONSE_RESULT_OK;

	/**
	 * Set from connection until the support check posts; isInitializingStore reads it to tell that
	 * the check is still pending.
	 */
	private CheckBillingSupportedTask mCheckBillingSupportedTask = null;

	/**
	 * On connection the binder is wrapped and the billing-support check starts at once; on
	 * disconnection mService becomes null, which turns every operation into a no-op and every
	 * is... query false.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(TAG, "ServiceConnection.onServiceConnected()");
			mService = IInAppBillingService.Stub.asInterface(service);
			mCheckBillingSupportedTask = new CheckBillingSupportedTask();
			mCheckBillingSupportedTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(TAG, "ServiceConnection.onServiceDisconnected()");
			mService = null;
		}
	};

	/**
	 * Each field keeps its running task for the pollers; all pollers but isPurchasing drop the
	 * reference once the task is no longer RUNNING.
	 */
	private GetSkuDetailsTask mGetSkuDetailsTask = null;
	private PurchaseTask mPurchaseTask = null;
	private GetPurchasesTask mGetPurchasesTask = null;

	/**
	 * The activity supplies the package name for service calls, binds the service and launches the
	 * buy flow; nothing is contacted until initializeStore.
	 */
	public InAppBilling(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Depends on mUseDummy, so initializeStore sets that flag before binding.
	 */
	private Intent createIabServiceIntent()
	{
		return ProductFlavorConfig.createIabServiceIntent(this.mActivity, this.mUseDummy);
	}

	private static String getBase64PublicKey(Context context, boolean useDummy)
	{
		return ProductFlavorConfig.getBase64PublicKey(context, useDummy);
	}

	// InAppBilling商品購入完了
	private void onBuyResult(int resultCode, Intent data)
	{
		Log.d(TAG, "onBuyResult=" + Integer.toString(resultCode));
		// Only RESULT_OK reads the service's extras, with a missing RESPONSE_CODE counting as 6. A
		// cancel clears the stored data and reports 1; any other code reports 6 and leaves
		// mPurchaseData and mDataSignature as they were.
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				this.mResultCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
				this.mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				this.mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				Log.d(TAG, "RESPONSE_CODE=" + Integer.toString(this.mResultCode));
				Log.d(TAG, "INAPP_PURCHASE_DATA=" + (this.mPurchaseData != null ? this.mPurchaseData : "(null)"));
				Log.d(TAG, "INAPP_DATA_SIGNATURE=" + (this.mDataSignature != null ? this.mDataSignature : "(null)"));
				break;
			case Activity.RESULT_CANCELED:
				this.mResultCode = BILLING_RESPONSE_RESULT_USER_CANCELED; // 購入キャンセルとする。
				this.mPurchaseData = null;
				this.mDataSignature = null;
				break;
			default:
				this.mResultCode = BILLING_RESPONSE_RESULT_ERROR;
				break;
		}
		// Cleared in every branch, which ends isPurchasing so the stored result can be read.
		mPurchaseTask = null;
	}

	// Billing RSA署名ベリファイ
	private Signature mSignature;
	/**
	 * Built once by setupKey and shared by every verify call.
	 */
	private PublicKey mPubKey;

	/**
	 * Decodes the Base64 X.509 key from ProductFlavorConfig and prepares a SHA1withRSA verifier; a
	 * missing algorithm or bad key throws a RuntimeException, and since initializeStore calls this
	 * first, the service is then never bound.
	 */
	private void setupKey(Context context, boolean useDummy)
	{
		try
		{
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			this.mSignature = Signature.getInstance("SHA1withRSA");
			byte[] keyBytes = Base64.decode(getBase64PublicKey(context, useDummy), Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			this.mPubKey = keyFactory.generatePublic(keySpec);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks the signature over the purchase JSON in the platform default charset; initVerify
	 * resets the shared Signature each call, so no state carries between entries. Runs on the
	 * GetPurchasesTask worker thread.
	 */
	private boolean verify(String data, String signature)
	{
		try
		{
			Signature sig = this.mSignature;
			sig.initVerify(this.mPubKey);
			sig.update(data.getBytes());

			byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			return sig.verify(signatureBytes);
		}
		catch (GeneralSecurityException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Admits an entry without a valid signature only if its ID starts with android.test. and the
	 * JSON's productId field names the same product; an ID of android.test.purchased with matching
	 * JSON passes, while other IDs, mismatched IDs or unparsable JSON give false.
	 */
	private static boolean isTestPurchase(String productId, String purchaseData)
	{
		if (productId == null || !productId.startsWith("android.test.") || purchaseData == null)
			return false;
		try
		{
			return productId.equals(new JSONObject(purchaseData).optString("productId", null));
		}
		catch (JSONException e)
		{
			return false;
		}
	}

	/**
	 * Holds only the latest ConsumeTask result and is not reset when a new consume starts, so read
	 * it after isConsuming returns false.
	 */
	private int mConsumeResult = BILLING_RESPONSE_RESULT_OK; // とりあえず成功扱い
	private ConsumeTask mConsumeTask = null;

	/**
	 * The token goes to the service's consumePurchase; without a connection nothing runs and
	 * mConsumeResult keeps its old value.
	 */
	public void consume(String token)
	{
		if (this.mService != null)
		{
			this.mConsumeTask = new ConsumeTask();
			this.mConsumeTask.execute(token);
		}
	}

	public int getConsumeResult()
	{
		return this.mConsumeResult;
	}

	public String getPurchaseData()
	{
		return this.mPurchaseData;
	}

	/**
	 * Indexes the list from the last completed getPurchases; valid indexes run from 0 to
	 * getPurchaseDataCount() - 1.
	 */
	public String getPurchaseData(int index)
	{
		return this.mPurchaseDataList.get(index).purchaseData;
	}

	/**
	 * Zero before any getPurchases and after one whose service call returned no bundle, since that
	 * leaves the list null.
	 */
	public int getPurchaseDataCount()
	{
		return this.mPurchaseDataList != null ? this.mPurchaseDataList.size() : 0;
	}

	/**
	 * A service response code, or 1 for a cancel and 6 for a local failure; meaningful once
	 * isPurchasing is false.
	 */
	public int getPurchaseResult()
	{
		return this.mResultCode;
	}

	public String getPurchaseSignature()
	{
		return this.mDataSignature;
	}

	public String getPurchaseSignature(int index)
	{
		return this.mPurchaseDataList.get(index).signature;
	}

	public void getPurchases()
	{
		if (this.mService != null)
		{
			this.mGetPurchasesTask = new GetPurchasesTask();
			this.mGetPurchasesTask.execute();
		}
	}

	/**
	 * Re-serialises the parsed SkuDetail, so the caller gets only its seven fields, not the
	 * service's full JSON.
	 */
	public String getSkuDetail(int index)
	{
		return this.mSkuDetails == null ? null : this.mSkuDetails.get(index).toJSONObject().toString();
	}

	public int getSkuDetailCount()
	{
		return this.mSkuDetails == null ? 0 : this.mSkuDetails.size();
	}

	/**
	 * skuIdList is comma-separated, e.g. "coin100,coin500" gives two IDs that updateSkuDetails
	 * later queries.
	 */
	public void initializeStore(String skuIdList, boolean useDummy)
	{
		this.mUseDummy = useDummy;

		// 商品IDリスト作成
		mSkuList = new ArrayList<String>();
		TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		splitter.setString(skuIdList);
		for (String productId : splitter)
			this.mSkuList.add(productId);

		// The key is set up before binding so verify is ready for any getPurchases; mStarted stays
		// false if bindService refuses, making isInitializingStore false at once.
		setupKey(this.mActivity, useDummy);
		mStarted = this.mActivity.bindService(createIabServiceIntent(), this.mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * False until the support check posts an OK answer, and whenever the service is disconnected.
	 */
	public boolean isBillingSupported()
	{
		if (this.mService == null)
			return false;
		return this.mBillingSupported;
	}

	/**
	 * True only while the task is RUNNING; once it has finished the reference is dropped here, so
	 * later polls stop at the null check.
	 */
	public boolean isConsuming()
	{
		if (this.mService == null)
			return false;
		if (mConsumeTask == null)
			return false;
		if (mConsumeTask.getStatus() == AsyncTask.Status.RUNNING)
			return true;
		mConsumeTask = null;
		return false;
	}

	/**
	 * Same polling pattern as isConsuming, for GetPurchasesTask.
	 */
	public boolean isGettingPurchases()
	{
		if (this.mService == null)
			return false;
		if (mGetPurchasesTask == null)
			return false;
		if (mGetPurchasesTask.getStatus() == AsyncTask.Status.RUNNING)
			return true;
		mGetPurchasesTask = null;
		return false;
	}

	/**
	 * True from a successful bind until the support check posts: first while mService is null,
	 * then while the check task is set. After a disconnect mService is null again, so this reads
	 * true.
	 */
	public boolean isInitializingStore()
	{
		if (!mStarted)
			return false;
		if (this.mService != null && this.mCheckBillingSupportedTask == null)
			return false;
		return true;
	}
	
	/**
	 * Tests only that the task is set, not its status, because the purchase goes on in the buy
	 * screen after the task finishes; onBuyResult or a failed PurchaseTask.onPostExecute clears
	 * it.
	 */
	public boolean isPurchasing()
	{
		if (this.mService == null)
			return false;
		if (mPurchaseTask == null)
			return false;
		return true;
	}
	
	public boolean isUpdatingSkuDetails()
	{
		if (this.mService == null)
			return false;
		if (mGetSkuDetailsTask == null)
			return false;
		if (mGetSkuDetailsTask.getStatus() == AsyncTask.Status.RUNNING)
			return true;
		mGetSkuDetailsTask = null;
		return false;
	}

	/**
	 * The host activity must forward its results here, or a started purchase never completes and
	 * isPurchasing stays true.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_IAB_BUY:
				onBuyResult(resultCode, data);
				break;
		}
	}

	/**
	 * Unbinds only while connected; after onServiceDisconnected mService is null and the unbind is
	 * skipped.
	 */
	public void onDestroy()
	{
		if (this.mService != null)
			this.mActivity.unbindService(mServiceConn);
	}

	/**
	 * developerPayload must be a UUID string, which PurchaseTask hashes before requesting the buy
	 * intent.
	 */
	public void purchase(String productId, String developerPayload)
	{
		if (this.mService != null)
		{
			this.mPurchaseTask = new PurchaseTask();
			this.mPurchaseTask.execute(productId, developerPayload);
		}
	}

	public void updateSkuDetails()
	{
		if (this.mService != null)
		{
			this.mGetSkuDetailsTask = new GetSkuDetailsTask();
			this.mGetSkuDetailsTask.execute();
		}
	}

	/**
	 * Pairs one purchase JSON with its signature; for an accepted test purchase the signature may
	 * be empty or null.
	 */
	private static class SignedPurchaseData
	{
		public String purchaseData;
		public String signature;

		public SignedPurchaseData(String data, String signature)
		{
			this.purchaseData = data;
			this.signature = signature;
		}
	}

	/*
	 * InAppBillingの商品情報
	 */
	private static class SkuDetail
	{
		public String productId;
		public String type;
		public String price;
		/**
		 * Price in millionths of the currency unit, e.g. 1500000 for 1.50, while price keeps the
		 * service's formatted text.
		 */
		public long price_amount_micros;
		public String price_currency_code;
		public String title;
		public String description;

		/**
		 * All seven keys are required; a missing one throws a RuntimeException out of
		 * GetSkuDetailsTask.doInBackground.
		 */
		public SkuDetail(String json)
		{
			try
			{
				JSONObject jo = new JSONObject(json);
				this.productId = jo.getString("productId");
				this.type = jo.getString("type");
				this.price = jo.getString("price");
				this.price_amount_micros = jo.getLong("price_amount_micros");
				this.price_currency_code = jo.getString("price_currency_code");
				this.title = jo.getString("title");
				this.description = jo.getString("description");
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}

		public JSONObject toJSONObject()
		{
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("productId", this.productId);
				jo.put("type", this.type);
				jo.put("price", this.price);
				jo.put("price_amount_micros", this.price_amount_micros);
				jo.put("price_currency_code", this.price_currency_code);
				jo.put("title", this.title);
				jo.put("description", this.description);
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
			return jo;
		}

		@Override
		public String toString()
		{
			return this.title;
		}
	}

	/*
	 * 課金を消費状態にする
	 */
	class ConsumeTask extends AsyncTask<String, Void, Integer>
	{
		/**
		 * params[0] is the purchase token; the service's response code is returned unchanged and
		 * becomes mConsumeResult.
		 */
		@Override
		protected Integer doInBackground(String... params)
		{
			try
			{
				return InAppBilling.this.mService.consumePurchase(IAB_API_VERSION, mActivity.getPackageName(), params[0]);
			}
			catch (RemoteException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			InAppBilling.this.mConsumeResult = result;
		}
	}

	/*
	 * 過去に購入した商品が問題ないかチェックする
	 */
	class GetPurchasesTask extends AsyncTask<Void, Void, ArrayList<SignedPurchaseData>>
	{
		/**
		 * Pages through owned inapp purchases, passing each page's INAPP_CONTINUATION_TOKEN to the
		 * next call, and keeps only entries that verify or that isTestPurchase admits. A null
		 * bundle aborts with null rather than a partial list.
		 */
		@Override
		protected ArrayList<SignedPurchaseData> doInBackground(Void... params)
		{
			try
			{
				ArrayList<SignedPurchaseData> purchaseDataList = new ArrayList<SignedPurchaseData>();
				String continuationToken = null;
				do
				{
					Bundle buyIntentBundle = InAppBilling.this.mService.getPurchases(IAB_API_VERSION, mActivity.getPackageName(),
							IAB_TYPE_INAPP, continuationToken);
					if (buyIntentBundle == null)
					{
						Log.d(TAG, "GetPurchasesTask: failed getPurchases()");
						return null;
					}

					// Reset before reading the page so that a non-OK response ends the loop
					// instead of repeating the last request.
					continuationToken = null;
					if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK)
					{
						ArrayList<String> productIdList = buyIntentBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList2 = buyIntentBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatuteList = buyIntentBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The three lists are parallel: index i of each describes the same
						// purchase.
						for (int index = 0; index < purchaseDataList2.size(); index++)
						{
							String productId = productIdList.get(index);
							String purchaseData = purchaseDataList2.get(index);
							String signature = signatuteList.get(index);

							Log.d(TAG, "productId=" + productId);
							Log.d(TAG, "json=" + purchaseData);
							Log.d(TAG, "signature=" + (signature != null && signature.length() != 0 ? signature : "(empty)"));

							// 署名検証
							if (signature != null && signature.length() != 0)
							{
								if (!verify(purchaseData, signature))
								{
									Log.e(TAG, String.format("getPurchases: failed verify(): %1$s", productId));
									if (!isTestPurchase(productId, purchaseData))
										continue;
								}
							}
							else
							{
								Log.e(TAG, String.format("getPurchases: signature not found: %1$s", productId));
								if (!isTestPurchase(productId, purchaseData))
									continue;
							}
							purchaseDataList.add(new SignedPurchaseData(purchaseData, signature));
						}
						continuationToken = buyIntentBundle.getString("INAPP_CONTINUATION_TOKEN");
					}
				}
				while (continuationToken != null);
				return purchaseDataList;
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "getPurchases", e);
				throw new RuntimeException(e);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<SignedPurchaseData> result)
		{
			// A null result clears the earlier list, so getPurchaseDataCount drops to 0.
			if (result != null)
				InAppBilling.this.mPurchaseDataList = result;
			else
				InAppBilling.this.mPurchaseDataList = null;
		}
	}

	/*
	 * Androidの課金を開始する
	 */
	class PurchaseTask extends AsyncTask<String, Void, PendingIntent>
	{
		/**
		 * params are productId and a UUID string; UUID.fromString rejects anything else. The
		 * UUID's 16 bytes are SHA-1 hashed and Base64-encoded without line breaks, so the 20-byte
		 * digest becomes a 28-character payload.
		 */
		@Override
		protected PendingIntent doInBackground(String... params)
		{
			try
			{
				String productId = params[0];
				String developerPayload = params[1];

				// developerPayloadはSHA-1ハッシュ値を指定する
				UUID uuid = UUID.fromString(developerPayload);
				long hi = uuid.getMostSignificantBits();
				long lo = uuid.getLeastSignificantBits();
				// Big-endian order: hi >> 56 gives the first byte and lo's lowest byte the last,
				// matching the UUID's hex digits as written.
				byte[] idAsBytes = new byte[]
				{
					(byte) (hi >> 56 & 0xFF), (byte) (hi >> 48 & 0xFF), (byte) (hi >> 40 & 0xFF), (byte) (hi >> 32 & 0xFF),
					(byte) (hi >> 24 & 0xFF), (byte) (hi >> 16 & 0xFF), (byte) (hi >> 8 & 0xFF), (byte) (hi >> 0 & 0xFF),
					(byte) (lo >> 56 & 0xFF), (byte) (lo >> 48 & 0xFF), (byte) (lo >> 40 & 0xFF), (byte) (lo >> 32 & 0xFF),
					(byte) (lo >> 24 & 0xFF), (byte) (lo >> 16 & 0xFF), (byte) (lo >> 8 & 0xFF), (byte) (lo >> 0 & 0xFF)
				};
				byte[] hash = MessageDigest.getInstance("SHA-1").digest(idAsBytes);
				developerPayload = Base64.encodeToString(hash, Base64.NO_WRAP);

				Bundle buyIntentBundle = InAppBilling.this.mService.getBuyIntent(IAB_API_VERSION, mActivity.getPackageName(), productId, IAB_TYPE_INAPP, developerPayload);
				if (buyIntentBundle == null)
				{
					Log.d(TAG, "PurchaseTask: failed getBuyIntent()");
					return null;
				}
				// A missing BUY_INTENT also returns null, which onPostExecute records as error 6.
				return buyIntentBundle.getParcelable("BUY_INTENT");
			}
			catch (RemoteException e)
			{
				throw new RuntimeException(e);
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		protected void onPostExecute(PendingIntent result)
		{
			try
			{
				// With no intent the flow cannot start, so error 6 is set and the task cleared at
				// once; otherwise the outcome arrives later through onActivityResult.
				if (result == null)
				{
					InAppBilling.this.mResultCode = BILLING_RESPONSE_RESULT_ERROR;
					InAppBilling.this.mPurchaseTask = null;
				}
				else
					InAppBilling.this.mActivity.startIntentSenderForResult(result.getIntentSender(), REQUEST_CODE_IAB_BUY, new Intent(), 0, 0, 0);
			}
			catch (IntentSender.SendIntentException e)
			{
				Log.e(TAG, "PurchaseTask.onPostExecute", e);
				InAppBilling.this.mResultCode = BILLING_RESPONSE_RESULT_ERROR;
				InAppBilling.this.mPurchaseTask = null;
			}
		}
	}

	/*
	 * サーバー側から商品データ取得
	 */
	class GetSkuDetailsTask extends AsyncTask<Void, Void, ArrayList<SkuDetail>>
	{
		/**
		 * Sends the IDs from initializeStore; a null bundle yields null and a non-OK response an
		 * empty list, so getSkuDetailCount reads 0 either way.
		 */
		@Override
		protected ArrayList<SkuDetail> doInBackground(Void... params)
		{
			try
			{
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", InAppBilling.this.mSkuList);
				Bundle skuDetails = InAppBilling.this.mService.getSkuDetails(IAB_API_VERSION, mActivity.getPackageName(), IAB_TYPE_INAPP, querySkus);
				if (skuDetails == null)
				{
					Log.e(TAG, "buy: failed getSkuDetails()");
					return null;
				}
				ArrayList<SkuDetail> skuDetailList = new ArrayList<SkuDetail>();
				if (skuDetails.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK)
				{
					ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
					for (String json : detailsList)
					{
						SkuDetail sd = new SkuDetail(json);
						Log.i(TAG, "productId=" + sd.productId);
						Log.i(TAG, "type=" + sd.type);
						Log.i(TAG, "price=" + sd.price);
						Log.i(TAG, "price_amount_micros=" + sd.price_amount_micros);
						Log.i(TAG, "price_currency_code=" + sd.price_currency_code);
						Log.i(TAG, "title=" + sd.title);
						Log.i(TAG, "description=" + sd.description);
						skuDetailList.add(sd);
					}
				}
				return skuDetailList;
			}
			catch (RemoteException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<SkuDetail> result)
		{
			InAppBilling.this.mSkuDetails = result;
		}
	}

	/*
	 * InAppBilling使えるかチェック
	 */
	class CheckBillingSupportedTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Started from onServiceConnected, so it runs once per connection.
		 */
		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				return InAppBilling.this.mService.isBillingSupported(IAB_API_VERSION, mActivity.getPackageName(), IAB_TYPE_INAPP);
			}
			catch (RemoteException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Clearing the task after storing the answer is what ends isInitializingStore.
			InAppBilling.this.mBillingSupported = (result != null && result.intValue() == BILLING_RESPONSE_RESULT_OK);
			InAppBilling.this.mCheckBillingSupportedTask = null;
		}
	}
}
