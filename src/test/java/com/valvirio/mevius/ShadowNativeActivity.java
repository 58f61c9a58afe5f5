/*
 * Lets tests create the engine's activity without its native library. Robolectric uses this
 * onCreate in place of NativeActivity's. It claims the window's surface and input queue for the
 * activity, so the activity receives their callbacks, and sets RGB_565 before the plain Activity
 * set-up.
 */
package com.valvirio.mevius;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.graphics.PixelFormat;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part of the engine's native side. NativeActivity.onCreate loads the engine's native
 * library through a BaseDexClassLoader, which Robolectric has not: this does the window set-up that
 * it does, then Activity.onCreate, and loads nothing.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        realActivity.getWindow().takeSurface(realActivity);
        realActivity.getWindow().takeInputQueue(realActivity);
        realActivity.getWindow().setFormat(PixelFormat.RGB_565);
        // @Direct runs Activity.onCreate's real body rather than any shadow of it, so neither this
        // method nor NativeActivity's own onCreate runs again.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
