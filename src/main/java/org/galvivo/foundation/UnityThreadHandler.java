/*
 * Routes work and result callbacks onto one thread, the thread whose Looper was stored by
 * setLooper, so code running elsewhere can hand results back to it. setLooper must be called
 * before the first post, because the shared Handler is built lazily from whatever looper is stored
 * at that moment and is then reused. A later setLooper changes what isInThread compares against
 * but not where posts go. Each post overload wraps its call in a Runnable queued on that Handler,
 * skips a null callback, and returns without waiting for the call to run.
 */
package org.galvivo.foundation;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public final class UnityThreadHandler {

    /**
     * Looper of the target thread; setLooper writes it, and isInThread compares the caller's
     * looper against it.
     */
    private static Looper looper;
    /**
     * Created on first use and then kept, so it stays bound to the looper that was stored when it
     * was created.
     */
    private static Handler handler;

    @NonNull
    private static Handler getHandler() {
        // Lazy creation: the first post after setLooper fixes which looper every later post goes
        // to.
        if (handler == null)
            handler = new Handler(looper);
        return handler;
    }

    private UnityThreadHandler() {
    }

    /**
     * True when the calling thread's own looper is the stored one, so a caller can run work
     * directly instead of posting it.
     */
    public static boolean isInThread() {
        return Looper.myLooper() == looper;
    }

    public static void post(@NonNull final Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * The parameter named handler shadows the static field; getHandler() below still reads the
     * field.
     */
    public static void post(@Nullable final UnityMessageHandler handler, @Nullable final JsonObject result) {
        if (handler != null) {
            // The JSON becomes text on the calling thread before queueing, so later edits to
            // result do not change what is delivered; a null result is delivered as an empty
            // string.
            final String resultStr = result != null ? result.toString() : "";
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handler.onComplete(resultStr);
                }
            });
        }
    }

    /**
     * Unlike the JSON overloads, the null check on result runs inside the runnable, on the target
     * thread; null is still sent as an empty string.
     */
    public static void post(@Nullable final UnityMessageHandler handler, @Nullable final String result) {
        if (handler != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handler.onComplete(result != null ? result : "");
                }
            });
        }
    }

    /**
     * Same as the Gson overload but for an org.json object; it is also turned into text before
     * posting.
     */
    public static void post(@Nullable final UnityMessageHandler handler, @Nullable final JSONObject result) {
        if (handler != null) {
            final String resultStr = result != null ? result.toString() : "";
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handler.onComplete(resultStr);
                }
            });
        }
    }

    /**
     * The callback proxies taking zero to eight values all follow one pattern: a null callback
     * posts nothing, and the values are captured as given and passed in order when the runnable
     * runs.
     */
    public static void post(@Nullable final AndroidCallbackProxy0 callback) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            });
        }
    }

    /**
     * Values are neither converted nor null-checked; a null val1 reaches onComplete as null.
     */
    public static <T1> void post(@Nullable final AndroidCallbackProxy1<T1> callback, final T1 val1) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1);
                }
            });
        }
    }

    public static <T1, T2> void post(@Nullable final AndroidCallbackProxy2<T1, T2> callback, final T1 val1, final T2 val2) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1, val2);
                }
            });
        }
    }

    public static <T1, T2, T3> void post(@Nullable final AndroidCallbackProxy3<T1, T2, T3> callback, final T1 val1, final T2 val2, final T3 val3) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1, val2, val3);
                }
            });
        }
    }

    public static <T1, T2, T3, T4> void post(@Nullable final AndroidCallbackProxy4<T1, T2, T3, T4> callback, final T1 val1, final T2 val2, final T3 val3, final T4 val4) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1, val2, val3, val4);
                }
            });
        }
    }

    public static <T1, T2, T3, T4, T5> void post(@Nullable final AndroidCallbackProxy5<T1, T2, T3, T4, T5> callback, final T1 val1, final T2 val2, final T3 val3, final T4 val4, final T5 val5) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1, val2, val3, val4, val5);
                }
            });
        }
    }

    public static <T1, T2, T3, T4, T5, T6> void post(@Nullable final AndroidCallbackProxy6<T1, T2, T3, T4, T5, T6> callback, final T1 val1, final T2 val2, final T3 val3, final T4 val4, final T5 val5, final T6 val6) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1, val2, val3, val4, val5, val6);
                }
            });
        }
    }

    public static <T1, T2, T3, T4, T5, T6, T7> void post(@Nullable final AndroidCallbackProxy7<T1, T2, T3, T4, T5, T6, T7> callback, final T1 val1, final T2 val2, final T3 val3, final T4 val4, final T5 val5, final T6 val6, final T7 val7) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1, val2, val3, val4, val5, val6, val7);
                }
            });
        }
    }

    public static <T1, T2, T3, T4, T5, T6, T7, T8> void post(@Nullable final AndroidCallbackProxy8<T1, T2, T3, T4, T5, T6, T7, T8> callback, final T1 val1, final T2 val2, final T3 val3, final T4 val4, final T5 val5, final T6 val6, final T7 val7, final T8 val8) {
        if (callback != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(val1, val2, val3, val4, val5, val6, val7, val8);
                }
            });
        }
    }

    /**
     * Only stores the looper; once the handler exists it keeps posting to the looper it was
     * created with.
     */
    public static void setLooper(@NonNull Looper looper) {
        UnityThreadHandler.looper = looper;
    }

}
