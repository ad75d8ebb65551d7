/*
 * A retained, UI-less fragment attached to the host activity that relays the activity's lifecycle,
 * activity results and permission results to a list of ActivityLifecycleListener objects.
 * Lifecycle callbacks record the new state in activityState; every callback sets dispatching,
 * notifies each listener, clears the flag and then applies add and remove calls queued meanwhile
 * via flushPendingListeners. Because the states are ordered numerically, a listener added or
 * removed with replayState gets the callbacks it missed. bindToActivity attaches the fragment on
 * the main thread and makes a caller on another thread wait until that is done.
 */
package org.galvivo.foundation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class FoundationFragment extends Fragment {

    /**
     * Ordered in lifecycle sequence; the replay logic compares these numerically, so their order
     * must not change.
     */
    public static final int ACTIVITY_STATE_NONE = 0;
    public static final int ACTIVITY_STATE_CREATED = 1;
    public static final int ACTIVITY_STATE_STARTED = 2;
    public static final int ACTIVITY_STATE_RESUMED = 3;
    public static final int ACTIVITY_STATE_PAUSED = 4;
    public static final int ACTIVITY_STATE_STOPPED = 5;
    public static final int ACTIVITY_STATE_DESTROYED = 6;

    /**
     * Monitor for the bindToActivity handshake, separate from the fragment's own lock that guards
     * the listener lists.
     */
    private final String syncRoot = "syncRoot";

    private List<ActivityLifecycleListener> listeners = new ArrayList<>();
    /**
     * Calls arriving while dispatching is set are queued here and applied after the dispatch loop;
     * the replay flag is not kept for queued calls.
     */
    private List<ActivityLifecycleListener> pendingAddedListeners = new ArrayList<>();
    private List<ActivityLifecycleListener> pendingRemovedListeners = new ArrayList<>();

    /**
     * Last lifecycle state seen; onActivityResult and onRequestPermissionsResult leave it
     * unchanged.
     */
    private int activityState = ACTIVITY_STATE_NONE;
    private boolean dispatching = false;

    public FoundationFragment() {
        super();
        // to keep the listeners list when activity is recreated (because of changing orientation or another config)
        setRetainInstance(true);
    }

    private void flushPendingListeners() {
        // Removals are applied before additions, so a listener both removed and added during one
        // dispatch ends up registered; queued calls run with replayState false.
        if (pendingRemovedListeners.size() > 0) {
            for (ActivityLifecycleListener listener : pendingRemovedListeners) {
                removeActivityLifecycleListener(listener);
            }
            pendingRemovedListeners.clear();
        }

        if (pendingAddedListeners.size() > 0) {
            for (ActivityLifecycleListener listener : pendingAddedListeners) {
                addActivityLifecycleListener(listener);
            }
            pendingAddedListeners.clear();
        }
    }

    private void attachToActivity(@Nullable Activity activity) {
        Activity oldActivity = getActivity();
        // Binding to the activity it is already on, including null to null, does nothing.
        if (oldActivity == activity) {
            return;
        }

        if (oldActivity != null) {
            FragmentManager fragmentManager = oldActivity.getFragmentManager();
            fragmentManager.beginTransaction().remove(this).commit();
            // executePendingTransactions runs the commit at once, so the removal here and the add
            // below have taken effect and getActivity reflects them when this method returns.
            fragmentManager.executePendingTransactions();
        }

        if (activity != null) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(this, "FoundationFragment").commit();
            fragmentManager.executePendingTransactions();
        }
    }

    public void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        addActivityLifecycleListener(listener, false);
    }

    public void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean replayState) {
        synchronized (this) {
            if (dispatching) {
                pendingAddedListeners.add(listener);
            } else {
                // The list allows duplicates, so adding the same listener twice doubles its
                // callbacks.
                listeners.add(listener);

                // simulate behaviour of listener for current state
                if (replayState) {
                    // Replay delivers the creation callbacks up to the current state, e.g. with
                    // activityState STARTED (2) the listener gets onCreate then onStart but not
                    // onResume; these calls run while holding this lock.
                    if (activityState >= ACTIVITY_STATE_CREATED) {
                        listener.onCreate();
                    }

                    if (activityState >= ACTIVITY_STATE_STARTED) {
                        listener.onStart();
                    }

                    if (activityState >= ACTIVITY_STATE_RESUMED) {
                        listener.onResume();
                    }
                }
            }
        }
    }

    public void bindToActivity(@Nullable final Activity activity) {
        // On the main thread the attach runs inline, since posting and then waiting there would
        // block the very thread that must run the post.
        if (MainThreadHandler.isInThread()) {
            attachToActivity(activity);
        } else {
            // set under the lock so a notify sent before the wait starts is not lost
            final boolean[] attached = {false};
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    attachToActivity(activity);

                    synchronized (syncRoot) {
                        attached[0] = true;
                        syncRoot.notify();
                    }
                }
            });

            try {
                synchronized (syncRoot) {
                    // The loop re-checks the flag to survive spurious wakeups and skips the wait
                    // if the attach already finished.
                    while (!attached[0]) {
                        syncRoot.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.e("FoundationFragment", "Failed to bind to root activity");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // While this is set, add and remove calls, from listeners or other threads, are queued, not applied.
        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onActivityResult' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state is set before dispatch, so any later replaying add or remove is measured
        // against this state.
        activityState = ACTIVITY_STATE_CREATED;
        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onCreate' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onCreate();
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();
    }

    @Override
    public void onDestroy() {
        // Listeners get onDestroy before super.onDestroy runs, while the fragment is still
        // attached.
        activityState = ACTIVITY_STATE_DESTROYED;
        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onDestroy' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onDestroy();
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        activityState = ACTIVITY_STATE_PAUSED;
        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onPause' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onPause();
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for every request code go to all listeners; each RequestPermissionsListener
        // filters by its own code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onRequestPermissionsResult' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        activityState = ACTIVITY_STATE_RESUMED;
        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onResume' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onResume();
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        activityState = ACTIVITY_STATE_STARTED;
        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onStart' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStart();
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();
    }

    @Override
    public void onStop() {
        super.onStop();

        activityState = ACTIVITY_STATE_STOPPED;
        synchronized (this) { dispatching = true; }
        Log.d("FoundationFragment", "send 'onStop' to %d listeners", listeners.size());
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStop();
        }
        synchronized (this) { dispatching = false; }

        flushPendingListeners();
    }

    public void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        removeActivityLifecycleListener(listener, false);
    }

    public void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean replayState) {
        synchronized (this) {
            if (dispatching) {
                pendingRemovedListeners.add(listener);
            } else {
                // remove takes out only the first matching entry; an unknown listener is a no-op
                // for the list, but replay still fires.
                listeners.remove(listener);

                if (replayState) {
                    // Replay sends the teardown callbacks not yet delivered, e.g. from RESUMED (3)
                    // onPause, onStop and onDestroy, from STOPPED (5) only onDestroy, and nothing
                    // once DESTROYED.
                    if (activityState < ACTIVITY_STATE_PAUSED) {
                        listener.onPause();
                    }

                    if (activityState < ACTIVITY_STATE_STOPPED) {
                        listener.onStop();
                    }

                    if (activityState < ACTIVITY_STATE_DESTROYED) {
                        listener.onDestroy();
                    }
                }
            }
        }
    }
}
