package org.galvivo.foundation;

/**
 * Unity's callback for a text result; UnityThreadHandler calls it on the Unity thread.
 */
public interface UnityMessageHandler {

    void onComplete(String result);
}
