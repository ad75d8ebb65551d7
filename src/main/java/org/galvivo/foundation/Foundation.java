/*
 * Static entry point that binds a retained FoundationFragment to the host activity and routes
 * activity access, permission requests, shared-file URIs and Unity messages through it. start must
 * run first, on a thread with a Looper: it hands that Looper to UnityThreadHandler, picks the
 * activity (the given one or UnityPlayer.currentActivity) and attaches the fragment, and many of
 * the other methods dereference that fragment. A permission request registers a
 * RequestPermissionsListener under a fresh request code, and the fragment's result callback
 * reaches the handler through it. The file provider authority and the encoded key are static
 * fields filled by their setters.
 */
package org.galvivo.foundation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public final class Foundation {

    /**
     * Permission states given to handlers and to Unity; RequestPermissionsListener maps platform
     * results onto these three values.
     */
    public static final int PERMISSION_STATE_UNAUTHORIZED = 0;
    public static final int PERMISSION_STATE_GRANTED = 1;
    public static final int PERMISSION_STATE_DENIED = 2;

    private static FoundationFragment fragment = null;
    /**
     * Request codes handed out by getNextRequestCode start at this value and rise by one per call.
     */
    private static int requestCodeCounter = 1024;
    /**
     * True only when start took the activity from UnityPlayer.currentActivity; unitySendMessage
     * forwards to Unity only while this is set.
     */
    private static boolean fromUnityPlayer = false;
    private static String sharedFileProviderAuthorities = null;
    private static String encodedApplicationPublicKey = null;

    @TargetApi(Build.VERSION_CODES.M)
    private static int checkSelfPermissionInternal(String permission) {
        return getApplicationContext().checkSelfPermission(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsInternal(String[] permissions, RequestPermissionsHandler handler) {
        // The listener is registered before the request is made, so it is already in place when
        // the fragment receives the result for this code.
        final int requestCode = getNextRequestCode();
        addActivityLifecycleListener(new RequestPermissionsListener(requestCode, handler));
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        fragment.addActivityLifecycleListener(listener);
    }

    public static void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean replayState) {
        fragment.addActivityLifecycleListener(listener, replayState);
    }

    public static int checkPermission(String permission) {
        // Before Android M permissions are granted at install time, so this returns
        // PERMISSION_STATE_UNAUTHORIZED without asking the system; from M on it returns the
        // context's checkSelfPermission result unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PERMISSION_STATE_UNAUTHORIZED;
        }
        return checkSelfPermissionInternal(permission);
    }

    public static Application getApplication() {
        return getRootActivity().getApplication();
    }

    public static Context getApplicationContext() {
        return getRootActivity().getApplicationContext();
    }

    @Nullable
    public static String getApplicationPublicKey() {
        // A null or empty key is logged at debug level and yields null.
        if (encodedApplicationPublicKey == null || encodedApplicationPublicKey.isEmpty()) {
            Log.d("Foundation", "application public key is not specified");
            return null;
        }
        try {
            String key = encodedApplicationPublicKey;
            // The encoded key is a two-digit part count, then one four-digit header per part (two
            // digits of position, two of length), then the part texts back to back. Example: "02"
            // + "0103" + "0002" + "abc" + "de" gives count 2, payload start 2 + 2 * 4 = 10,
            // parts[1] = "abc", parts[0] = "de", and the result "deabc".
            int count = Integer.parseInt(key.substring(0, 2));
            int keyLength;
            int keyOffset = 0;
            int encodedKeyOffset = 2 + (count * 4);

            int[] order = new int[count + 1];
            String[] parts = new String[count];

            for (int i = 0; i < count; ++i) {
                keyOffset = (i * 4) + 2;
                order[i] = Integer.parseInt(encodedApplicationPublicKey.substring(keyOffset, keyOffset + 2));
                keyLength = Integer.parseInt(encodedApplicationPublicKey.substring(keyOffset + 2, keyOffset + 4));
                // Parts are stored by their position digits, so headers may list them in any
                // order; a position at or above count, a non-digit header or a string too short
                // throws and ends in the catch, which returns null.
                parts[order[i]] = encodedApplicationPublicKey.substring(encodedKeyOffset, encodedKeyOffset + keyLength);
                encodedKeyOffset += keyLength;
            }
            key = "";
            // Concatenation follows positions 0 to count - 1, not the order of the headers.
            for (int i = 0; i < count; ++i) {
                key += parts[i];
            }
            return key;
        } catch (Throwable e) {
            Log.e("Foundation", "failed to get the application public key");
        }
        return null;
    }

    @Nullable
    public static String getExternalStoragePath() {
        String path = null;

        try {
            // Only mounted external storage yields a path; any other state returns null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();

                // check path validity
                if (path == null || path.length() == 0) {
                    Log.e("Foundation", "Failed to get path to external storage");
                    path = null;
                }
            }
        } catch (Throwable e) {
            Log.e("Foundation", "Failed to get path to external storage");
        }
        return path;
    }

    @Nullable
    public static String getInternalStoragePath() {
        String path = null;
        Activity activity = getRootActivity();
        // getRootActivity can be null before the fragment is attached, in which case no path is
        // returned.
        if (activity == null) {
            return path;
        }

        try {
            path = activity.getApplicationContext().getFilesDir().getAbsolutePath();
        } catch (Throwable e) {
            Log.e("Foundation", "Failed to get path to internal storage");
        }
        return path;
    }

    public static int getNextRequestCode() {
        return requestCodeCounter++;
    }

    public static String getPackageName() {
        return getRootActivity().getPackageName();
    }

    public static Activity getRootActivity() {
        return fragment.getActivity();
    }

    @NonNull
    public static File getSharedStorage() {
        // Creates the "shared" folder under the app cache directory on each call; the mkdirs
        // result is ignored, so an existing folder is simply reused.
        File dir = new File(getApplicationContext().getCacheDir(), "shared");
        dir.mkdirs();
        return dir;
    }

    @Nullable
    public static String getSharedStoragePath() {
        return getSharedStorage().getAbsolutePath();
    }

    @NonNull
    public static Uri getUriForSharedFile(File file) {
        // Needs setSharedFileProviderAuthorities to have been called with the authority of a
        // declared FileProvider, and the file must lie under a root that provider exposes or
        // FileProvider throws.
        return FileProvider.getUriForFile(getApplicationContext(), sharedFileProviderAuthorities, file);
    }

    public static boolean isStarted() {
        return fragment != null;
    }

    public static boolean isUnityPlayer() {
        return fromUnityPlayer;
    }

    public static void openApplicationSettings() {
        Intent intent = new Intent();
        // Opens the system details screen for this package, launched through the fragment.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        Foundation.startActivity(intent);
    }

    public static void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        fragment.removeActivityLifecycleListener(listener);
    }

    public static void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean replayState) {
        fragment.removeActivityLifecycleListener(listener, replayState);
    }

    public static void requestPermissions(@NonNull String[] permissions, @Nullable RequestPermissionsHandler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsInternal(permissions, handler);
        } else {
            // No runtime request happens before M; the handler runs synchronously on the calling
            // thread.
            if (handler != null) {
                // report every permission as granted
                int[] results = new int[permissions.length],
                      permissionStates = new int[permissions.length];
                for (int i = 0; i < permissions.length; ++i) {
                    results[i] = PackageManager.PERMISSION_GRANTED;
                    permissionStates[i] = PERMISSION_STATE_GRANTED;
                }
                handler.onComplete(permissions, results, permissionStates);
            }
        }
    }

    public static void requestPermissions(@NonNull String[] permissions, @Nullable final UnityMessageHandler callback) {
        requestPermissions(permissions, new RequestPermissionsHandler() {
            @Override
            public void onComplete(String[] permissions, int[] grantResults, int[] permissionStates) {
                // The JSON maps each permission name to its PERMISSION_STATE value, e.g. a granted
                // camera request gives the property android.permission.CAMERA = 1; an empty result
                // still posts an empty object to the callback via UnityThreadHandler.
                JsonObject json = new JsonObject();
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; ++i) {
                        json.addProperty(permissions[i], permissionStates[i]);
                    }
                }
                UnityThreadHandler.post(callback, json);
            }
        });
    }

    public static void setEncodedApplicationPublicKey(@Nullable String encodedKey) {
        encodedApplicationPublicKey = encodedKey;
    }

    public static void setSharedFileProviderAuthorities(String authorities) {
        sharedFileProviderAuthorities = authorities;
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        // Before M there is no rationale to show, so the answer is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? shouldShowRequestPermissionRationaleInternal(permission) : false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationaleInternal(String permission) {
        return getRootActivity().shouldShowRequestPermissionRationale(permission);
    }

    public static void start() {
        start(null);
    }

    public static void start(@Nullable Activity unityActivity) {
        // Once the fragment exists further calls are ignored, so the first call decides the
        // activity and the Looper.
        if (isStarted()) {
            return;
        }

        // The calling thread's Looper is the one handed to UnityThreadHandler, so start must be
        // called from the Unity thread.
        final Looper unityLooper = Looper.myLooper();
        if (unityLooper == null) {
            throw new RuntimeException("Failed to start Foundation module because unity thread Looper is not defined");
        }

        UnityThreadHandler.setLooper(unityLooper);
        fromUnityPlayer = false;

        // try to get unity activity
        Activity rootActivity = unityActivity;
        if (rootActivity == null) {
            try {
                // Any throwable from reading UnityPlayer.currentActivity is rethrown unchecked; a
                // null activity leaves fromUnityPlayer false and the fragment is bound to null.
                rootActivity = UnityPlayer.currentActivity;
                fromUnityPlayer = rootActivity != null;
            } catch (Throwable e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        fragment = new FoundationFragment();
        // bindToActivity blocks until the attach has run on the main thread, so getRootActivity
        // returns the bound activity once start returns, unless that wait is interrupted.
        fragment.bindToActivity(rootActivity);
    }

    public static void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    public static void startActivity(Intent intent, Bundle options) {
        fragment.startActivity(intent, options);
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        // The result arrives in FoundationFragment.onActivityResult and is passed to every
        // registered listener.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void unitySendMessage(@NonNull String gameObjectName, @NonNull String methodName) {
        unitySendMessage(gameObjectName, methodName, null);
    }

    public static void unitySendMessage(@NonNull String gameObjectName, @NonNull String methodName, @Nullable String arg) {
        // A null argument becomes an empty string, so both the log line and Unity receive text.
        if (arg == null) {
            arg = "";
        }

        Log.d("Foundation", "Call '%s.%s(\"%s\")'", gameObjectName, methodName, arg);

        // Without the Unity player the call is only logged, and only at debug level.
        if (fromUnityPlayer) {
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, arg);
        }
    }

    public static void unitySendMessage(@NonNull UnityMessageSender sender, @NonNull String methodName) {
        unitySendMessage(sender, methodName, null);
    }

    public static void unitySendMessage(@NonNull UnityMessageSender sender, @NonNull String methodName, @Nullable String arg) {
        String gameObjectName = sender.getGameObjectName();

        // A sender with no linked GameObject name is reported as an error and nothing is sent.
        if (gameObjectName == null) {
            Log.e("Foundation",
                    "Failed to call '%s.%s(\"%s\")'\nSender is not linked to Unity GameObject",
                    sender.getClass().toString(), methodName, arg);
        } else {
            unitySendMessage(gameObjectName, methodName, arg);
        }
    }
}
