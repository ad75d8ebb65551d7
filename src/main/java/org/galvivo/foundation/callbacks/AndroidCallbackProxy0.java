package org.galvivo.foundation.callbacks;

/**
 * Unity's callback with 0 values; UnityThreadHandler calls it on the Unity thread.
 */
public interface AndroidCallbackProxy0 {

    void onComplete();
}
