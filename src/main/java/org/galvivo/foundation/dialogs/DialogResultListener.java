package org.galvivo.foundation.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import org.galvivo.foundation.UnityThreadHandler;

/**
 * Click and key listener of AlertDialog: each button gives the result it was built with, and the
 * back key dismisses the dialog and gives backKeyResult. The result is posted to the Unity thread.
 */
public class DialogResultListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

    private int positiveResult;
    private int negativeResult;
    private int neutralResult;
    private int backKeyResult;
    private AlertDialogCallback callback;

    public DialogResultListener(int positiveResult, int negativeResult, int neutralResult, int backKeyResult, @Nullable AlertDialogCallback callback) {
        this.positiveResult = positiveResult;
        this.negativeResult = negativeResult;
        this.neutralResult = neutralResult;
        this.backKeyResult = backKeyResult;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                postResult(positiveResult);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                postResult(negativeResult);
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                postResult(neutralResult);
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;

        // The key down is consumed too, so only the key up answers, once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            postResult(backKeyResult);
        }
        return true;
    }

    private void postResult(final int result) {
        if (callback != null)
            UnityThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(result);
                }
            });
    }
}
