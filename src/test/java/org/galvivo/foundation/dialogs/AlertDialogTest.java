/*
 * Drives AlertDialog.show and reads the dialog back through Robolectric's latest-dialog shadow,
 * collecting the ints its callback receives. The callback runs on the Unity thread, here the main
 * looper, so each check follows idle(). One test presses a single button; the other walks all four
 * button layouts, recording what each button and the back key give and whether back closes the
 * dialog.
 */
package org.galvivo.foundation.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import org.galvivo.foundation.FoundationTestCase;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogTest extends FoundationTestCase {

    private final List<Integer> results = new ArrayList<>();

    private android.app.AlertDialog show(int buttons) {
        // Each call builds a new dialog whose callback appends to results.
        AlertDialog.show("Title", "Message", buttons, results::add);
        return (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void pressedButtonReachesCallbackOnUnityThread() {
        android.app.AlertDialog dialog = show(AlertDialog.BUTTONS_YES_NO_CANCEL);
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());

        // Negative on a yes/no/cancel dialog gives RESULT_NO.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[" + AlertDialog.RESULT_NO + "]", results.toString());
    }

    /** Per layout: positive, negative, neutral and back key, '-' where there is none. */
    @Test
    public void eachLayoutMapsButtonsAndBackKey() {
        // Indexed by layout, so the layouts run 0 to 3 from BUTTONS_OK to BUTTONS_YES_NO_CANCEL;
        // e.g. "12--" means positive 1, negative 2, no neutral and a back key that answers
        // nothing.
        String[] expected = {"1--1", "1-33", "12--", "1233"};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int layout = AlertDialog.BUTTONS_OK; layout <= AlertDialog.BUTTONS_YES_NO_CANCEL; ++layout) {
            StringBuilder got = new StringBuilder();
            for (int which : buttons) {
                results.clear();
                android.app.AlertDialog dialog = show(layout);
                // A hidden button is not pressed, so its slot reads '-'.
                if (dialog.getButton(which).getVisibility() == View.VISIBLE)
                    dialog.getButton(which).performClick();
                idle();
                got.append(results.isEmpty() ? "-" : results.get(0));
            }
            results.clear();
            android.app.AlertDialog dialog = show(layout);
            // Down then up, as a real press sends; the answer comes only on the up.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            got.append(results.isEmpty() ? "-" : results.get(0));
            // The dialog must be dismissed exactly when back gave a result, and must stay shown
            // when it gave none.
            assertEquals(results.isEmpty(), dialog.isShowing());
            assertEquals("layout " + layout, expected[layout], got.toString());
        }
        // The yes/no layout cannot be cancelled by touching outside.
        assertFalse(shadowOf(show(AlertDialog.BUTTONS_YES_NO)).isCancelable());

        // Without a callback a press reaches no one, and nothing fails.
        AlertDialog.show(null, null, AlertDialog.BUTTONS_OK, null);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a null callback nothing is posted, so idling throws nothing.
        idle();
    }
}
