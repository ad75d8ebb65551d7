package org.galvivo.foundation;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Runs callbacks on the main looper, through one shared Handler, so they run in the order they
 * were posted.
 */
public final class MainThreadHandler {

    private static Handler handler;

    @NonNull
    private static Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private MainThreadHandler() {
    }

    public static boolean isInThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(@NonNull final Runnable runnable) {
        getHandler().post(runnable);
    }
}
