/*
 * Checks how listeners registered with Foundation receive the root activity's callbacks through
 * the fragment, on the resumed activity that FoundationTestCase builds before each test.
 * RecordingListener turns each callback into a short string in calls, so each test compares one
 * list's toString with the expected order. The tests cover three things: plain dispatch of
 * results, permission answers and lifecycle steps; the replay flag of add and remove; and changes
 * to the listener set made from inside a callback.
 */
package org.galvivo.foundation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FoundationFragmentTest extends FoundationTestCase {

    /** Writes down every callback it gets; a subclass may act on one. */
    static class RecordingListener implements ActivityLifecycleListener {
        /**
         * Calls in arrival order; on is the single point a subclass overrides, as the changer in
         * the last test does.
         */
        final List<String> calls = new ArrayList<>();

        void on(String call) {
            calls.add(call);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result becomes e.g. "result 7 -1 picked": request code, result code (-1 is
            // Activity.RESULT_OK) and the action of the data intent.
            on("result " + requestCode + " " + resultCode + " " + data.getAction());
        }

        public void onCreate() {
            on("create");
        }

        public void onDestroy() {
            on("destroy");
        }

        public void onPause() {
            on("pause");
        }

        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // One permission p answered with -1 (PERMISSION_DENIED) reads "permissions [p][-1]".
            on("permissions " + Arrays.toString(permissions) + Arrays.toString(grantResults));
        }

        public void onResume() {
            on("resume");
        }

        public void onStart() {
            on("start");
        }

        public void onStop() {
            on("stop");
        }
    }

    @Test
    public void listenerGetsLifecycleResultsAndPermissions() {
        RecordingListener listener = new RecordingListener();
        // Added without replay after the activity is resumed, so the expected list holds no
        // create, start or resume.
        Foundation.addActivityLifecycleListener(listener);

        Intent pick = new Intent(Intent.ACTION_PICK);
        Foundation.startActivityForResult(pick, 7);
        assertEquals(pick, shadowOf(activity).getNextStartedActivityForResult().intent);
        // The shadow delivers RESULT_OK for request code 7 with an intent whose action is
        // "picked".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent("picked"));
        // With a null handler the listener still gets the permission answer.
        Foundation.requestPermissions(new String[]{"p"}, (RequestPermissionsHandler) null);
        answerPermissions(-1);
        controller.pause().stop().destroy();

        assertEquals("[result 7 -1 picked, permissions [p][-1], pause, stop, destroy]", listener.calls.toString());
    }

    @Test
    public void replayBringsListenerToTheCurrentState() {
        RecordingListener resumed = new RecordingListener();
        // Adding with replay to a resumed activity plays create, start and resume at once;
        // removing with replay plays pause, stop and destroy, as if the activity ended for this
        // listener alone.
        Foundation.addActivityLifecycleListener(resumed, true);
        Foundation.removeActivityLifecycleListener(resumed, true);
        assertEquals("[create, start, resume, pause, stop, destroy]", resumed.calls.toString());

        controller.pause();
        RecordingListener paused = new RecordingListener();
        Foundation.addActivityLifecycleListener(paused, true);
        Foundation.removeActivityLifecycleListener(paused, true);
        // Without replay the add and remove add nothing, so the expected list holds only what the
        // two replays gave, with no pause in it.
        Foundation.addActivityLifecycleListener(paused, false);
        Foundation.removeActivityLifecycleListener(paused, false);
        assertEquals("[create, start, resume, stop, destroy]", paused.calls.toString());
    }

    @Test
    public void changesDuringDispatchApplyAfterIt() {
        final RecordingListener added = new RecordingListener();
        final RecordingListener removedThenAdded = new RecordingListener();
        RecordingListener changer = new RecordingListener() {
            @Override
            void on(String call) {
                super.on(call);
                Foundation.removeActivityLifecycleListener(this, true);
                Foundation.addActivityLifecycleListener(added, true);
                Foundation.addActivityLifecycleListener(removedThenAdded);
                Foundation.removeActivityLifecycleListener(removedThenAdded);
            }
        };
        // Expected after pause and stop: the changer, removed during its first callback, sees only
        // pause and gets no replayed stop or destroy; both other listeners first hear stop, the
        // step after the pause dispatch ends. The remove of removedThenAdded, queued after its
        // add, does not drop it.
        Foundation.addActivityLifecycleListener(changer);

        controller.pause().stop();
        assertEquals("[pause]", changer.calls.toString());
        assertEquals("[stop]", added.calls.toString());
        assertEquals("[stop]", removedThenAdded.calls.toString());
    }
}
