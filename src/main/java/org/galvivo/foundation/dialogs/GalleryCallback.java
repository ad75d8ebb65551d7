package org.galvivo.foundation.dialogs;

/**
 * Gets a ShareDialog.SHARE_DIALOG_RESULT_* value and the saved asset's id ("" when none), on the
 * Unity thread.
 */
public interface GalleryCallback {

    void onComplete(int result, String assetId);
}
