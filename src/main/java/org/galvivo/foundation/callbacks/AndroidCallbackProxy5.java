package org.galvivo.foundation.callbacks;

/**
 * Unity's callback with 5 values; UnityThreadHandler calls it on the Unity thread.
 */
public interface AndroidCallbackProxy5<T1, T2, T3, T4, T5> {

    void onComplete(T1 val1, T2 val2, T3 val3, T4 val4, T5 val5);
}
