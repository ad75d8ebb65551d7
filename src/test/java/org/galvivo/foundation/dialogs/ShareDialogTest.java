/*
 * Exercises ShareDialog's share calls under Robolectric against the activity from
 * FoundationTestCase. Each call is given results::add, so results records callback codes in call
 * order. answerChooser acts as the user: it takes the chooser the call started, feeds it a result
 * code, idles so the callback can run, and returns the wrapped share intent for checks. Instagram
 * sharing needs a resolvable ACTION_SEND image activity, so that test registers one in the shadow
 * package manager.
 */
package org.galvivo.foundation.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.FoundationTestCase;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ShareDialogTest extends FoundationTestCase {

    /**
     * Filled by the callbacks; the chooser test clears it once, so its last assertion counts only
     * the later calls.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setAuthorities() {
        // Runs before every test; the expected content URIs below use this authority as their
        // host, so the two must change together.
        Foundation.setSharedFileProviderAuthorities("org.galvivo.foundation.fileprovider");
    }

    /** Closes the chooser that was started last with the given result; gives what it was sent. */
    private Intent answerChooser(int resultCode) {
        // Takes the next pending start-for-result, so choosers are answered in the order the
        // shares were made.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, resultCode, null);
        // Idles the main looper so work queued by the result, such as the callback, has run before
        // results is read.
        idle();
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent is what
        // callers inspect.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextAndImageDataGoesThroughChooser() throws Exception {
        byte[] png = {1, 2, 3};
        ShareDialog.shareTextAndImageData("Subject", "Look", png, results::add);
        Intent sent = answerChooser(Activity.RESULT_OK);

        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", sent.getType());
        // The bytes are written as shared.png under shared storage and exposed through the
        // provider's shared path, with read permission granted.
        assertEquals(Uri.parse("content://org.galvivo.foundation.fileprovider/shared/shared.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(png, Files.readAllBytes(new File(Foundation.getSharedStorage(), "shared.png").toPath()));
        assertEquals("[" + ShareDialog.SHARE_DIALOG_RESULT_OK + "]", results.toString());
    }

    @Test
    public void chooserBranches() throws Exception {
        // Null text and a missing file are rejected without a chooser, so nothing is answered and
        // each reports 3 once idle.
        ShareDialog.shareText("Subject", null, results::add);
        ShareDialog.shareTextAndFileAtPath(null, "Hi", "/missing/file.txt", null, results::add);
        idle();
        assertEquals("[3, 3]", results.toString());

        results.clear();
        ShareDialog.shareTextAndBitmap(null, "Hi", null, results::add);
        // A null bitmap leaves the share as plain text with no stream.
        Intent sent = answerChooser(Activity.RESULT_CANCELED);
        assertEquals("text/plain", sent.getType());
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        ShareDialog.shareTextAndBitmap(null, "Hi", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), results::add);
        assertEquals("image/png", answerChooser(Activity.RESULT_OK).getType());

        File own = new File(Foundation.getSharedStorage(), "own.txt");
        new FileOutputStream(own).close();
        // A file already inside shared storage is shared under its own name and is still there
        // afterwards.
        ShareDialog.shareTextAndFileAtPath(null, "Hi", own.getPath(), "text/plain", results::add);
        assertEquals(Uri.parse("content://org.galvivo.foundation.fileprovider/shared/own.txt"), answerChooser(Activity.RESULT_OK).getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(own.exists());
        // In call order: cancelled text share 2, accepted bitmap share 1, accepted file share 0.
        assertEquals("[2, 1, 0]", results.toString());
    }

    @Test
    public void instagramStartsWhereInstalled() throws Exception {
        byte[] png = {1, 2, 3};
        // Nothing in the fresh package manager handles image sends, so both calls return false.
        assertFalse(ShareDialog.canShareToInstagram());
        assertFalse(ShareDialog.shareImageDataToInstagram(png));

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        // The filter matches ACTION_SEND with the default category and an image type, which is
        // what makes the activity resolvable.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, filter);

        assertTrue(ShareDialog.canShareToInstagram());
        assertTrue(ShareDialog.shareBitmapToInstagram(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        // Instagram is started directly rather than through a chooser, and gets the bitmap as
        // shared.png.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(instagram, started.getComponent());
        assertEquals(Uri.parse("content://org.galvivo.foundation.fileprovider/shared/shared.png"), started.getParcelableExtra(Intent.EXTRA_STREAM));

        // Only an image filter is registered, so a video share fails even for an existing file.
        assertFalse(ShareDialog.shareVideoFileToInstagram(Foundation.getSharedStoragePath() + "/shared.png"));
        assertFalse(ShareDialog.shareImageFileToInstagram("/missing.png"));
        assertFalse(ShareDialog.shareImageDataToInstagram(null));
    }
}
