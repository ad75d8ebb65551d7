/*
 * Tests Foundation's statics against the resumed activity that FoundationTestCase starts before
 * each test: binding on start, the thread that counts as the Unity thread, permission requests and
 * their results, the settings intent, UnitySendMessage output, Log levels, storage paths and the
 * encoded public key. Results meant for Unity go through UnityThreadHandler, which here posts to
 * the main looper, so several tests check that nothing arrived before idle() and everything after.
 * Tests that must start Foundation another way call stopFoundation first to clear the statics the
 * setup filled.
 */
package org.galvivo.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.galvivo.foundation.callbacks.AndroidCallbackProxy0;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy1;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy2;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy3;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy4;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy5;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy6;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy7;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy8;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FoundationTest extends FoundationTestCase {

    @Test
    public void startBindsToUnityActivityOnce() {
        assertTrue(Foundation.isStarted());
        assertTrue(Foundation.isUnityPlayer());
        assertSame(activity, Foundation.getRootActivity());
        assertSame(activity.getApplication(), Foundation.getApplication());
        assertSame(activity.getApplicationContext(), Foundation.getApplicationContext());
        assertEquals("org.galvivo.foundation", Foundation.getPackageName());
        // start() adds a FoundationFragment to the root activity under the tag
        // "FoundationFragment", which other tests look up to reach it.
        assertTrue(activity.getFragmentManager().findFragmentByTag("FoundationFragment") instanceof FoundationFragment);

        // A second start, even with a different activity, leaves the first root activity bound.
        Foundation.start(Robolectric.buildActivity(Activity.class).setup().get());
        assertSame(activity, Foundation.getRootActivity());
    }

    @Test
    public void startFromAnotherThreadWaitsForTheMainThread() throws Exception {
        stopFoundation();
        HandlerThread unityThread = new HandlerThread("unity");
        unityThread.start();
        final CountDownLatch started = new CountDownLatch(1);
        // Foundation.start runs on a thread with its own looper, as Unity's own thread would.
        new android.os.Handler(unityThread.getLooper()).post(() -> {
            Foundation.start(activity);
            started.countDown();
        });

        // The start must not finish within 200 ms, since the work it waits for sits on the main
        // looper, which is this test thread and has not been idled yet.
        assertFalse(started.await(200, TimeUnit.MILLISECONDS));
        // Up to 500 rounds of idling the main looper and waiting 10 ms, roughly five seconds,
        // before the count must be zero.
        for (int i = 0; i < 500 && !started.await(10, TimeUnit.MILLISECONDS); ++i) {
            idle();
        }
        assertEquals(0, started.getCount());
        assertSame(activity, Foundation.getRootActivity());
        // Started with an explicit activity instead of from UnityPlayer.currentActivity,
        // Foundation does not report itself as the Unity player.
        assertFalse(Foundation.isUnityPlayer());

        final Looper[] ranOn = {null};
        final CountDownLatch ran = new CountDownLatch(1);
        // No idle() is needed: the post runs on the calling thread's looper, which runs by itself,
        // and the check is that this is the looper of the thread that called start.
        UnityThreadHandler.post((Runnable) () -> {
            ranOn[0] = Looper.myLooper();
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(unityThread.getLooper(), ranOn[0]);
        unityThread.quit();
    }

    @Test
    public void startWithoutLooperThrows() throws Exception {
        stopFoundation();
        final Throwable[] thrown = {null};
        // A plain Thread has no Looper; start must throw and leave Foundation unstarted.
        Thread thread = new Thread(() -> {
            try {
                Foundation.start(activity);
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertTrue(thrown[0] instanceof RuntimeException);
        assertFalse(Foundation.isStarted());
    }

    @Test
    public void requestPermissionsSendsEachStateToUnity() {
        // Robolectric grants nothing by default, so the camera check gives PERMISSION_DENIED.
        assertEquals(PackageManager.PERMISSION_DENIED, Foundation.checkPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(Foundation.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));

        final List<String> results = new ArrayList<>();
        // Answered denied, denied, granted: CAMERA, which has a rationale, gets state 0,
        // RECORD_AUDIO, denied with no rationale, gets 2, and READ_CONTACTS gets 1, all in one
        // JSON string.
        Foundation.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS},
                (UnityMessageHandler) results::add);
        answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        // The JSON is posted to the Unity thread, so it appears only after idle().
        assertTrue(results.isEmpty());
        idle();
        assertEquals("[{\"android.permission.CAMERA\":0,\"android.permission.RECORD_AUDIO\":2,\"android.permission.READ_CONTACTS\":1}]", results.toString());
    }

    @Test
    public void requestPermissionsHandlerGetsOnlyItsOwnResultOnce() {
        final List<int[]> states = new ArrayList<>();
        Foundation.requestPermissions(new String[]{Manifest.permission.CAMERA},
                (RequestPermissionsHandler) (permissions, grantResults, permissionStates) -> states.add(permissionStates));
        FoundationFragment fragment = (FoundationFragment) activity.getFragmentManager().findFragmentByTag("FoundationFragment");
        // A result under Foundation.getNextRequestCode(), which is not the code of the request
        // just made, must not reach the handler.
        fragment.onRequestPermissionsResult(Foundation.getNextRequestCode(), new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(states.isEmpty());

        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // answerPermissions only peeks at the request, so this second call answers the same
        // request again; the handler must still run once.
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // Checked without idle(): the array handler runs while the result is delivered, not
        // through the Unity thread.
        assertEquals(1, states.size());
        assertEquals(Foundation.PERMISSION_STATE_GRANTED, states.get(0)[0]);
    }

    @Test
    public void openApplicationSettingsShowsThePackage() {
        Foundation.openApplicationSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // The settings intent names the package as a package: URI.
        assertEquals("package:org.galvivo.foundation", intent.getDataString());
    }

    @Test
    public void unitySendMessageReachesUnityPlayerOnlyWhenStartedFromIt() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // UnitySendMessage calls show up as printed lines, so System.out is captured and put back
        // in finally even if a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Foundation.unitySendMessage("Player", "OnScore", "10");
            // The two-argument form sends an empty message, printed as Board.OnReset("").
            Foundation.unitySendMessage(() -> "Board", "OnReset");
            // A sender whose name is null sends nothing and logs "Sender is not linked" under the
            // tag Foundation.
            Foundation.unitySendMessage(() -> null, "OnLost", "x");
            stopFoundation();
            Foundation.start(activity);
            // After restarting with an explicit activity Foundation is not the Unity player, so
            // this send prints nothing.
            Foundation.unitySendMessage("Player", "OnHidden");
        } finally {
            System.setOut(out);
        }
        assertEquals("UnitySendMessage Player.OnScore(\"10\")\nUnitySendMessage Board.OnReset(\"\")\n", printed.toString());
        assertTrue(ShadowLog.getLogsForTag("Foundation").get(0).msg.contains("Sender is not linked"));
    }

    @Test
    public void unityThreadHandlerRunsEveryOverloadLaterInOrder() {
        final List<String> ran = new ArrayList<>();
        UnityThreadHandler.post((Runnable) () -> ran.add("runnable"));
        // A null JsonObject reaches the handler as "" and an empty JSONObject as "{}", per the
        // expected list.
        UnityThreadHandler.post((UnityMessageHandler) ran::add, (JsonObject) null);
        UnityThreadHandler.post((UnityMessageHandler) ran::add, "text");
        UnityThreadHandler.post((UnityMessageHandler) ran::add, new JSONObject());
        UnityThreadHandler.post((AndroidCallbackProxy0) () -> ran.add("0"));
        UnityThreadHandler.post((AndroidCallbackProxy1<Integer>) a -> ran.add("" + a), 1);
        UnityThreadHandler.post((AndroidCallbackProxy2<Integer, Integer>) (a, b) -> ran.add("" + a + b), 1, 2);
        UnityThreadHandler.post((AndroidCallbackProxy3<Integer, Integer, Integer>) (a, b, c) -> ran.add("" + a + b + c), 1, 2, 3);
        UnityThreadHandler.post((AndroidCallbackProxy4<Integer, Integer, Integer, Integer>) (a, b, c, d) -> ran.add("" + a + b + c + d), 1, 2, 3, 4);
        UnityThreadHandler.post((AndroidCallbackProxy5<Integer, Integer, Integer, Integer, Integer>) (a, b, c, d, e) -> ran.add("" + a + b + c + d + e), 1, 2, 3, 4, 5);
        UnityThreadHandler.post((AndroidCallbackProxy6<Integer, Integer, Integer, Integer, Integer, Integer>) (a, b, c, d, e, f) -> ran.add("" + a + b + c + d + e + f), 1, 2, 3, 4, 5, 6);
        UnityThreadHandler.post((AndroidCallbackProxy7<Integer, Integer, Integer, Integer, Integer, Integer, Integer>) (a, b, c, d, e, f, g) -> ran.add("" + a + b + c + d + e + f + g), 1, 2, 3, 4, 5, 6, 7);
        UnityThreadHandler.post((AndroidCallbackProxy8<Integer, Integer, Integer, Integer, Integer, Integer, Integer, Integer>) (a, b, c, d, e, f, g, h) -> ran.add("" + a + b + c + d + e + f + g + h), 1, 2, 3, 4, 5, 6, 7, 8);
        // Every overload only queues its call; all run on idle(), in the order posted.
        assertTrue(ran.isEmpty());
        idle();
        assertEquals("[runnable, , text, {}, 0, 1, 12, 123, 1234, 12345, 123456, 1234567, 12345678]", ran.toString());
    }

    @Test
    public void logLevelGatesEachLevel() {
        int[] levels = {Log.LEVEL_DISABLED, Log.LEVEL_ERRORS_ONLY, Log.LEVEL_ERRORS_AND_WARNINGS, Log.LEVEL_DEBUG, Log.LEVEL_INFO};
        // Errors only is the default, and it is set back at the end because the static level
        // outlives this test.
        assertEquals(Log.LEVEL_ERRORS_ONLY, Log.getLevel());
        for (int level : levels) {
            ShadowLog.clear();
            Log.setLevel(level);
            Log.e("t", "e %d", level);
            Log.w("t", "w");
            Log.d("t", "d");
            Log.i("t", "i");
            // Each level lets through as many of the four messages as its own value: disabled
            // none, errors only the error, up to info all four.
            assertEquals(level, ShadowLog.getLogsForTag("t").size());
        }
        // After the loop the level is info, so the fourth line is the info message, with its level
        // prefix.
        assertEquals("[Info] i", ShadowLog.getLogsForTag("t").get(3).msg);
        Log.setLevel(Log.LEVEL_ERRORS_ONLY);
    }

    @Test
    public void storagePathsAndSharedFileUri() {
        assertEquals(activity.getFilesDir().getAbsolutePath(), Foundation.getInternalStoragePath());
        // Without mounted external storage the external path is null; once the shadow reports
        // MEDIA_MOUNTED it is the external storage directory.
        assertNull(Foundation.getExternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Foundation.getExternalStoragePath());

        File shared = new File(activity.getCacheDir(), "shared");
        assertEquals(shared.getAbsolutePath(), Foundation.getSharedStoragePath());
        // Asking for the shared path creates the cache subfolder "shared".
        assertTrue(shared.isDirectory());
        Foundation.setSharedFileProviderAuthorities("org.galvivo.foundation.fileprovider");
        // The content URI uses the authority set just before and ends in shared/a.png.
        assertEquals("content://org.galvivo.foundation.fileprovider/shared/a.png",
                Foundation.getUriForSharedFile(new File(Foundation.getSharedStorage(), "a.png")).toString());
    }

    @Test
    public void applicationPublicKeyJoinsPartsInPositionOrder() {
        // Made up: two parts, the one at position 1 ("abc") written first.
        Foundation.setEncodedApplicationPublicKey("02" + "0103" + "0002" + "abc" + "de");
        // The parts come out ordered by position, "de" at position 0 before "abc", whatever order
        // they were written in.
        assertEquals("deabc", Foundation.getApplicationPublicKey());
        // Setting null clears the key.
        Foundation.setEncodedApplicationPublicKey(null);
        assertNull(Foundation.getApplicationPublicKey());
        ShadowLog.clear();
        // A key string cut short gives null and logs one error instead of throwing.
        Foundation.setEncodedApplicationPublicKey("0201");
        assertNull(Foundation.getApplicationPublicKey());
        assertEquals("[Error] failed to get the application public key", ShadowLog.getLogsForTag("Foundation").get(0).msg);
    }
}
