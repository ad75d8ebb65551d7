package org.galvivo.foundation.callbacks;

/**
 * Unity's callback with 3 values; UnityThreadHandler calls it on the Unity thread.
 */
public interface AndroidCallbackProxy3<T1, T2, T3> {

    void onComplete(T1 val1, T2 val2, T3 val3);
}
