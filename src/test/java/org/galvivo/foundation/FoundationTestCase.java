package org.galvivo.foundation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Plays Unity's part before each test: a resumed activity as UnityPlayer.currentActivity and
 * Foundation.start() on the test thread, which is the main thread and so the Unity thread too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FoundationTestCase {

    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startFoundation() throws Exception {
        stopFoundation();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        Foundation.start();
    }

    /** Foundation's statics, and FileProvider's, live on across the tests of one sandbox. */
    protected static void stopFoundation() throws Exception {
        Field fragment = Foundation.class.getDeclaredField("fragment");
        fragment.setAccessible(true);
        fragment.set(null, null);
        Field handler = UnityThreadHandler.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
        // FileProvider keeps the paths of the first test's data folder.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the permission request that the fragment made, as the system does. */
    protected void answerPermissions(int... grantResults) {
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }
}
