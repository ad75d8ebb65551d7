package org.galvivo.foundation.callbacks;

/**
 * Unity's callback with 1 value; UnityThreadHandler calls it on the Unity thread.
 */
public interface AndroidCallbackProxy1<T1> {

    void onComplete(T1 val1);
}
