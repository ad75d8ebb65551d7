/*
 * Shows a native alert built on the root activity, with one to three buttons chosen by a layout
 * code, and reports the user's choice to a callback through one DialogResultListener. That
 * listener serves every button of the dialog and, in three of the four layouts, key events too.
 * show only builds and displays the dialog; the result arrives later through the listener.
 */
package org.galvivo.foundation.dialogs;

import androidx.annotation.Nullable;

import org.galvivo.foundation.Foundation;

public final class AlertDialog {

    /**
     * Layout codes for show's buttons argument. Any other value matches no case, so the dialog
     * appears with no buttons and the callback is never handed to a listener.
     */
    public static final int BUTTONS_OK = 0;
    public static final int BUTTONS_OK_CANCEL = 1;
    public static final int BUTTONS_YES_NO = 2;
    public static final int BUTTONS_YES_NO_CANCEL = 3;

    /**
     * RESULT_OK and RESULT_YES are both 1, so the callback can tell them apart only by the layout
     * it asked for.
     */
    public static final int RESULT_NONE = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_YES = 1;
    public static final int RESULT_NO = 2;
    public static final int RESULT_CANCEL = 3;

    private AlertDialog() {
    }

    public static void show(@Nullable String title,
                            @Nullable String message,
                            int buttons,
                            @Nullable AlertDialogCallback callback) {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Foundation.getRootActivity());

        if (title != null)
            builder.setTitle(title);

        if (message != null)
            builder.setMessage(message);

        switch (buttons) {
            case BUTTONS_OK:
                // One listener serves the OK button and key events; of its four codes, only
                // RESULT_OK is ever anything other than NONE here.
                DialogResultListener okListener = new DialogResultListener(
                        RESULT_OK,
                        RESULT_NONE,
                        RESULT_NONE,
                        RESULT_OK,
                        callback
                );
                builder.setPositiveButton(android.R.string.ok, okListener);
                builder.setOnKeyListener(okListener);
                builder.setCancelable(true);
                break;

            case BUTTONS_OK_CANCEL:
                DialogResultListener okCancelListener = new DialogResultListener(
                        RESULT_OK,
                        RESULT_NONE,
                        RESULT_CANCEL,
                        RESULT_CANCEL,
                        callback
                );
                builder.setPositiveButton(android.R.string.ok, okCancelListener);
                // Cancel uses the neutral button slot, not the negative one.
                builder.setNeutralButton(android.R.string.cancel, okCancelListener);
                builder.setOnKeyListener(okCancelListener);
                builder.setCancelable(true);
                break;

            case BUTTONS_YES_NO:
                DialogResultListener yesNoListener = new DialogResultListener(
                        RESULT_YES,
                        RESULT_NO,
                        RESULT_NONE,
                        RESULT_NONE,
                        callback
                );
                builder.setPositiveButton(android.R.string.yes, yesNoListener);
                builder.setNegativeButton(android.R.string.no, yesNoListener);
                // Yes/No is the only layout that is not cancelable and registers no key listener,
                // so the user has to pick one of the two buttons.
                builder.setCancelable(false);
                break;

            case BUTTONS_YES_NO_CANCEL:
                DialogResultListener yesNoCancelListener = new DialogResultListener(
                        RESULT_YES,
                        RESULT_NO,
                        RESULT_CANCEL,
                        RESULT_CANCEL,
                        callback
                );
                builder.setPositiveButton(android.R.string.yes, yesNoCancelListener);
                builder.setNegativeButton(android.R.string.no, yesNoCancelListener);
                // All three slots are used here: Yes is positive, No is negative and Cancel is
                // neutral.
                builder.setNeutralButton(android.R.string.cancel, yesNoCancelListener);
                builder.setOnKeyListener(yesNoCancelListener);
                builder.setCancelable(true);
                break;
        }

        builder.show();
    }
}
