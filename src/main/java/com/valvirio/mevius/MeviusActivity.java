/*
 * Hosts a Unity player inside a NativeActivity and routes content views, menus, title and action
 * modes through an AppCompatDelegate, so AppCompat themes and toolbars apply to it. onCreate
 * builds the player, the billing, cloud messaging and advertising-ID helpers, and checks Google
 * Play services. Lifecycle, configuration, focus, key and touch callbacks are then passed on to
 * the player. The public methods give the game a flat call surface over those helpers and over
 * runtime permission requests, whose outcome is polled through a busy flag and a result bitmask.
 * The helper getters rely on onCreate having run first.
 */
package com.valvirio.mevius;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blogspot.android_developers.PRNGFixes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

public class MeviusActivity extends NativeActivity
      implements ActivityCompat.OnRequestPermissionsResultCallback, AppCompatCallback {

    static {
        // Runs once, when the class is first initialized, ahead of the constructor and onCreate.
        PRNGFixes.apply();
    }

    /**
     * Log tag used when permission results arrive.
     */
    private static String TAG = MeviusActivity.class.getSimpleName();

    /**
     * Created in onCreate and then used by every lifecycle and input forwarder below; it is null
     * before that.
     */
    protected UnityPlayer mUnityPlayer;

    public MeviusActivity()
    {
        // On older platforms, load the AsyncTask subclasses from the main thread
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            // Reading each static field forces class initialization on the thread running this
            // constructor. The framework creates activities on the main thread, so the AsyncTask
            // machinery binds to the main looper rather than to whichever background thread would
            // touch these classes first.
            AchievementsResetAllApi.SERIAL_EXECUTOR.getClass();
            InAppBilling.ConsumeTask.SERIAL_EXECUTOR.getClass();
            InAppBilling.GetPurchasesTask.SERIAL_EXECUTOR.getClass();
            InAppBilling.GetSkuDetailsTask.SERIAL_EXECUTOR.getClass();
            InAppBilling.PurchaseTask.SERIAL_EXECUTOR.getClass();
            AdvertisingId.GetAdvertisingIdTask.SERIAL_EXECUTOR.getClass();
        }
    }

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        String package_name = this.getPackageName();
        // getIdentifier returns 0 when the package has no style named AppTheme, and then the
        // manifest theme is left as it is. Passing false keeps any attribute the current theme
        // already sets.
        final int themeId = this.getResources().getIdentifier("AppTheme", "style", package_name);
        if (themeId != 0) {
            this.getTheme().applyStyle(themeId, false);
        }

        // Window features must be requested before any content is set. AppCompat also needs the
        // view factory installed and the delegate created before super.onCreate, so all three come
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
        // NativeActivity claims the window surface for itself; passing null hands it back to
        // normal view drawing so the Unity player's view can render.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        // The subclass is used so that soft keyboard requests from Unity open a
        // MeviusSoftInputDialog.
        mUnityPlayer = new MeviusUnityPlayer(this);

        // Hide status bar
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This goes through the overridden setContentView, so the player is placed inside the
        // delegate's content area.
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // The three helpers are created only here, so the forwarding getters below throw a
        // NullPointerException if they are called before onCreate.
        mInAppBilling = new InAppBilling(this);

        mCloudMessaging = new CloudMessaging(this);

        mAdvertisingId = new AdvertisingId(this);

        checkPlayServices();

    }

    /**
     * Returns false when Google Play services is not usable. For errors the user can resolve, a
     * system dialog is shown with PLAY_SERVICES_RESOLUTION_REQUEST as its request code. onResume
     * runs this again, so the dialog comes back on every resume while the problem remains.
     */
    private boolean checkPlayServices()
    {
      boolean result = true;

      int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

      if (status != ConnectionResult.SUCCESS)
      {
        result = false;

        if (GooglePlayServicesUtil.isUserRecoverableError(status))
        {
          GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        }
      }

      return result;
    }

    	@Override
    	public void addContentView( View view, ViewGroup.LayoutParams params ) {
            getDelegate().addContentView( view, params );
        }

        @Override protected void onTitleChanged(CharSequence title, int color) {
            super.onTitleChanged(title, color);
            getDelegate().setTitle(title);
        }

        @Override
        public void setContentView( View view ) {
            getDelegate().setContentView( view );
        }

        @Override
        public void setContentView( int resId ) {
            getDelegate().setContentView( resId );
        }

        @Override
        public void setContentView( View view, ViewGroup.LayoutParams params ) {
            getDelegate().setContentView( view, params );
        }

        @Override
        public void invalidateOptionsMenu() {
            getDelegate().invalidateOptionsMenu();
        }

        @Nullable
        public ActionBar getSupportActionBar() {
            return getDelegate().getSupportActionBar();
        }

        public void setSupportActionBar( @Nullable Toolbar toolbar ) {
            getDelegate().setSupportActionBar( toolbar );
        }

        @Override public MenuInflater getMenuInflater() { return getDelegate().getMenuInflater(); }

        /**
         * The cloud messaging and billing helpers are released before the player quits and before
         * the framework and delegate are torn down. The null checks cover a destroy that comes
         * before onCreate created them.
         */
        @Override protected void onDestroy ()
        {

  		if ( mCloudMessaging != null )
  		{
  			mCloudMessaging.close();
  		}
          if(mInAppBilling != null) {
              mInAppBilling.onDestroy();
          }
        mUnityPlayer.quit();
        super.onDestroy();
        getDelegate().onDestroy();
        }

        @Override protected void onPause ()
        {
        super.onPause();
        mUnityPlayer.pause();
        }

        @Override protected void onResume ()
        {
        super.onResume();
        mUnityPlayer.resume();
          checkPlayServices();
        }

        @Override protected void onStop() {
  		super.onStop();
  		getDelegate().onStop();
  	}

        @Override protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate( savedInstanceState );
            getDelegate().onPostCreate( savedInstanceState );
        }

        @Override protected void onPostResume() {
            super.onPostResume();
            getDelegate().onPostResume();
        }

        @Override public void onConfigurationChanged (Configuration newConfig)
        {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
          getDelegate().onConfigurationChanged( newConfig );
        }

        @Override public void onWindowFocusChanged (boolean hasFocus)
        {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        }

        /**
         * ACTION_MULTIPLE events go straight to the player, because the default dispatch sends
         * them to onKeyMultiple rather than onKeyDown or onKeyUp. Every other action takes the
         * normal path, which ends in the two handlers below.
         */
        @Override public boolean dispatchKeyEvent (KeyEvent event)
        {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
        }

        /**
         * Every key down and key up is handed to the player and its return value is used as the
         * handled flag, so the activity's default back-key handling is not reached.
         */
        @Override public boolean onKeyDown (int keyCode, KeyEvent event)
        {
        return mUnityPlayer.injectEvent(event);
        }

        @Override public boolean onKeyUp (int keyCode, KeyEvent event)
        {
        return mUnityPlayer.injectEvent(event);
        }

        @Override public boolean onTouchEvent (MotionEvent event)
        {
        return mUnityPlayer.injectEvent(event);
        }

        @Override public boolean onGenericMotionEvent(MotionEvent event)
        {
        return mUnityPlayer.injectEvent(event);
        }

        /**
         * Null until onCreate; each store method below forwards to it unchanged.
         */
        private InAppBilling mInAppBilling = null;
        public boolean isInitializingStore() { return mInAppBilling.isInitializingStore(); }
        public int getSkuDetailCount() { return mInAppBilling.getSkuDetailCount(); }
        public String getSkuDetail(int index) { return mInAppBilling.getSkuDetail(index); }
        public boolean isUpdatingSkuDetails() { return mInAppBilling.isUpdatingSkuDetails(); }
        public boolean isGettingPurchases() { return mInAppBilling.isGettingPurchases(); }
        public int getPurchaseResult() { return mInAppBilling.getPurchaseResult(); }
        public int getPurchaseDataCount() { return mInAppBilling.getPurchaseDataCount(); }
        public String getPurchaseData() { return mInAppBilling.getPurchaseData(); }
        public String getPurchaseData(int index) { return mInAppBilling.getPurchaseData(index); }
        public String getPurchaseSignature() { return mInAppBilling.getPurchaseSignature(); }
        public String getPurchaseSignature(int index) { return mInAppBilling.getPurchaseSignature(index); }

        public boolean isConsuming() { return mInAppBilling.isConsuming(); }
        public int getConsumeResult() { return mInAppBilling.getConsumeResult(); }

        public boolean isBillingSupported() { return mInAppBilling.isBillingSupported(); }
        public boolean isPurchasing() { return mInAppBilling.isPurchasing(); }

        /**
         * Starts store setup; isInitializingStore can then be polled to follow its progress.
         */
        public void initializeStore(String key, boolean isConsumable) { mInAppBilling.initializeStore(key, isConsumable); }
        public void updateSkuDetails() { mInAppBilling.updateSkuDetails(); }
        public void getPurchases() { mInAppBilling.getPurchases(); }
        public void purchase(String sku, String type) { mInAppBilling.purchase(sku, type); }

        public void consume(String token) { mInAppBilling.consume(token); }


        /**
         * Billing sees the result first, so a purchase flow started through InAppBilling gets its
         * response. The null check covers a result arriving before onCreate.
         */
        @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        if (mInAppBilling != null)
            mInAppBilling.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        }

        //for cloud messaging
        private CloudMessaging mCloudMessaging = null;
        /**
         * Request code passed with the Play services error dialog.
         */
        private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

        public String getCloudMessagingRegistrationId() { return mCloudMessaging.getRegistrationId(); }
        public boolean isRegisteringCloudMessaging() { return mCloudMessaging.isRegistering(); }
        public String getCloudMessagingError() { return mCloudMessaging.getError(); }
        public void registerCloudMessaging(String project) { mCloudMessaging.register(project); }

        //for Advertising ID
        private AdvertisingId mAdvertisingId = null;
        public boolean isRequestingAdvertisingId() { return mAdvertisingId.isRequestingAdvertisingId(); }
        public void requestAdvertisingId() { mAdvertisingId.requestAdvertisingId(); }
        public String getAdvertisingId() { return mAdvertisingId.getAdvertisingId(); }
        public boolean isTrackingEnabled() { return mAdvertisingId.isTrackingEnabled(); }

        //for new Android permissions
        private boolean mRequestingPermissions = false;
        /**
         * Holds the bitmask from the last finished request. It is reset only when a new result
         * arrives, so it keeps the old value while a request is pending.
         */
        private int mRequestPermissionsResult = 0;

        private static final int PERMISSIONS_REQUEST = 9001;

        public boolean isRequestingAndroidPermissions() { return mRequestingPermissions; }
        public int getRequestAndroidPermissionsResult() { return mRequestPermissionsResult; }

        public boolean checkSelfAndroidPermission(String permission)
        {
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Takes a comma-separated list and splits it on commas only, so each name is passed
         * exactly as it appears between commas. Returns false without asking when a request is
         * already in flight. It also returns false when the request call throws, and in that case
         * the busy flag stays clear. Otherwise the flag stays set until onRequestPermissionsResult
         * runs.
         */
        public boolean requestAndroidPermissions(String permissions)
        {
            boolean result = false;
            if (! mRequestingPermissions)
            {
                try
                {
                    String[] params = permissions.split(",");
                    ActivityCompat.requestPermissions(this, params, PERMISSIONS_REQUEST);
                }
                catch (Exception exception)
                {
                    return result;
                }

                mRequestingPermissions = true;
                result = true;
            }

            return result;
        }

        public boolean shouldShowRequestAndroidPermissionRationale(String permission)
        {
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        @Override public void onRequestPermissionsResult
            (int requestCode, String permissions[], int[] grantResults)
        {
            // Logs each permission with its grant code: 0 for granted, -1 for denied.
            for (int index = 0; index < permissions.length; index++)
                Log.d(TAG, permissions[index] + "=" + grantResults[index]);

            switch (requestCode)
            {
            case PERMISSIONS_REQUEST:
                // One bit per requested permission, set when it was granted
                mRequestPermissionsResult = 0;
                // Bits follow the order of the permissions array. For a request of
                // "CAMERA,RECORD_AUDIO" where only the second is granted, index 1 sets bit 1 and
                // the result is 2; both granted gives 3. An empty result array leaves it at 0.
                for (int index = 0; index < permissions.length; index++)
                    mRequestPermissionsResult |= grantResults[index] == PackageManager.PERMISSION_GRANTED ? 1 << index : 0;

                mRequestingPermissions = false;
                break;

            default:
                break;
            }
        }



        // request window (title) feature:
        private boolean mIgnoreRequestWindowFeature = false;

        /**
         * Returns true without asking the delegate whenever mIgnoreRequestWindowFeature is set.
         */
        public boolean supportRequestWindowFeature( int featureId ) {
            return mIgnoreRequestWindowFeature || getDelegate().requestWindowFeature( featureId );
        }

        // Action Bar lifecycle callbacks:
        @CallSuper
        @Override
        public void onSupportActionModeStarted( ActionMode mode ) {
        }

        @CallSuper
        @Override
        public void onSupportActionModeFinished( ActionMode mode ) {
        }

        // Action Mode callbacks:
        @CallSuper
        @Nullable
        @Override
        public ActionMode onWindowStartingSupportActionMode( ActionMode.Callback callback ) {
            // Returning null lets the delegate build its own action mode for the callback.
            return null;
        }


        // Delegate access:
        @NonNull
        public AppCompatDelegate getDelegate() {
            // Created lazily on first use, which onCreate triggers before super.onCreate; the
            // activity serves as both host and callback.
            if( mDelegate == null ) {
                mDelegate = AppCompatDelegate.create( this, this );
            }

            return mDelegate;
        }


        // Action Mode methods:
        @Nullable
        public ActionMode startSupportActionMode( @NonNull ActionMode.Callback callback ) {
            return getDelegate().startSupportActionMode( callback );
        }


        private AppCompatDelegate mDelegate = null;

    }
