package org.galvivo.foundation.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.UnityMessageHandler;
import org.galvivo.foundation.UnityThreadHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part under Robolectric, and no more: the activity, UnityPlayer.currentActivity,
 * Foundation.start(), then what a game script would do. Not a test: the README's example command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Foundation.start();

        Foundation.unitySendMessage("GameManager", "OnFoundationStarted", Foundation.getPackageName());
        UnityThreadHandler.post((UnityMessageHandler) result -> System.out.println("Unity thread got: " + result), "hello");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
