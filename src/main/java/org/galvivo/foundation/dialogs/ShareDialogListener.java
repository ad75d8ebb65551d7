package org.galvivo.foundation.dialogs;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.galvivo.foundation.ActivityLifecycleListener;
import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.UnityThreadHandler;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy1;

import java.io.File;

/**
 * One-shot listener for the share chooser's request code; it unregisters itself when the matching
 * result arrives and posts the SHARE_DIALOG_RESULT_* value to the callback. The shared file is not
 * deleted here, since a caller's own file is shared too.
 */
public class ShareDialogListener implements ActivityLifecycleListener {

    private int requestCode;
    private boolean resultNeeded;
    private AndroidCallbackProxy1<Integer> callback;

    public ShareDialogListener(int requestCode, @Nullable File file, boolean resultNeeded, @Nullable AndroidCallbackProxy1<Integer> callback) {
        this.requestCode = requestCode;
        this.resultNeeded = resultNeeded;
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return;
        }

        // The fragment is dispatching at this point, so the removal is queued.
        Foundation.removeActivityLifecycleListener(this);

        int result = ShareDialog.SHARE_DIALOG_RESULT_UNDEFINED;
        if (resultNeeded) {
            result = resultCode == Activity.RESULT_OK ? ShareDialog.SHARE_DIALOG_RESULT_OK : ShareDialog.SHARE_DIALOG_RESULT_CANCELLED;
        }
        UnityThreadHandler.post(callback, result);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
