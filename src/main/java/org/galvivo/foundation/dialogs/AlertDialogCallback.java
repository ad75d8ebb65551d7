package org.galvivo.foundation.dialogs;

/**
 * Gets the AlertDialog.RESULT_* value of the answer, on the Unity thread.
 */
public interface AlertDialogCallback {

    void onComplete(int result);
}
