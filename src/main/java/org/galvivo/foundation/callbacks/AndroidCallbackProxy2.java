package org.galvivo.foundation.callbacks;

/**
 * Unity's callback with 2 values; UnityThreadHandler calls it on the Unity thread.
 */
public interface AndroidCallbackProxy2<T1, T2> {

    void onComplete(T1 val1, T2 val2);
}
