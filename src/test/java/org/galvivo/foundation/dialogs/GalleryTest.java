/*
 * Saves images, videos and bitmaps to the gallery through ShareDialog and checks both the files
 * written under the activity's external Pictures folder and the (result, assetId) pairs that reach
 * the callback after idle(). AnsweringScanner stands in for MediaScannerConnection.scanFile,
 * completing each scan at once with a file URI so saves finish within the test. Storage
 * permissions come either from the application shadow or, in the permission test, from answering
 * the request the fragment made.
 */
package org.galvivo.foundation.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import org.galvivo.foundation.FoundationTestCase;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@Config(shadows = GalleryTest.AnsweringScanner.class)
public class GalleryTest extends FoundationTestCase {

    /** The device's media scanner: it answers with the URI of the file it was handed. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is answered, right away and on the calling thread.
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    /**
     * Read then write, the order in which answerPermissions values are given.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final List<String> results = new ArrayList<>();

    /**
     * Results read e.g. "1 /…/Pictures/Album/shot.png"; a failure has an empty asset id, as in "3
     * ".
     */
    private final GalleryCallback callback = (result, assetId) -> results.add(result + " " + assetId);

    private File pictures(String directory) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), directory);
    }

    @Test
    public void savedImageLandsInPicturesAndReachesCallback() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        byte[] png = {1, 2, 3};
        ShareDialog.saveImageDataToGallery(png, "Album", "shot.png", callback);
        idle();

        File saved = new File(pictures("Album"), "shot.png");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        // Result 1 with the saved file's path as the asset id.
        assertEquals("[1 " + saved.getPath() + "]", results.toString());
    }

    @Test
    public void filesAndBitmapsAreSavedUnderTheirPrefix() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{4, 5});
        }
        // No extension, in a folder whose path has a dot (the package name).
        File bare = new File(activity.getCacheDir(), "clip");
        // The folder's dots must not be read as an extension; both saves of this file must give
        // names with none.
        assertTrue(bare.createNewFile() && bare.getParent().contains("."));
        ShareDialog.saveVideoFileToGallery(clip.getPath(), null, callback);
        ShareDialog.saveImageFileToGallery(clip.getPath(), "Album", callback);
        ShareDialog.saveBitmapToGallery(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), null, null, callback);
        ShareDialog.saveImageFileToGallery("/missing/a.png", null, callback);
        ShareDialog.saveVideoFileToGallery(bare.getPath(), null, callback);
        ShareDialog.saveImageFileToGallery(bare.getPath(), null, callback);
        idle();

        assertEquals(6, results.size());
        // Videos get the mov_ prefix and images img_, each followed by digits; a null folder saves
        // straight into Pictures.
        assertTrue(results.get(0).matches("1 " + pictures("") + "/mov_\\d+\\.mp4"));
        // An image file keeps its source extension, here .mp4.
        assertTrue(results.get(1).matches("1 " + pictures("Album") + "/img_\\d+\\.mp4"));
        // A bitmap is saved as .png.
        assertTrue(results.get(2).matches("1 " + pictures("") + "/img_\\d+\\.png"));
        // A missing source gives result 3 and no asset id.
        assertEquals("3 ", results.get(3));
        assertTrue(results.get(4).matches("1 " + pictures("") + "/mov_\\d+"));
        assertTrue(results.get(5).matches("1 " + pictures("") + "/img_\\d+"));
        // The first save is a byte-for-byte copy of the clip.
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(results.get(0).substring(2)).toPath()));
    }

    @Test
    public void storagePermissionsGiveOneZeroOrTwo() {
        List<Integer> checks = new ArrayList<>();
        assertFalse(ShareDialog.checkPermissions());
        // Only the read permission gets a rationale, so denying it is not for good, while denying
        // write is.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);

        ShareDialog.requestPermissions(checks::add);
        // Read denied with a rationale gives 0.
        answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        // Saving while storage is denied asks again; a refused answer ends the save with a code
        // and an empty asset id.
        ShareDialog.saveImageDataToGallery(new byte[]{1}, null, null, callback);
        answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);

        ShareDialog.requestPermissions(checks::add);
        // Write denied without a rationale gives 2.
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        ShareDialog.saveImageFileToGallery("/missing/a.png", null, callback);
        answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);

        ShareDialog.requestPermissions(checks::add);
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        idle();
        // Permission results appear only after idle(), in request order: 0, 2, then 1 when both
        // are granted.
        assertEquals("[0, 2, 1]", checks.toString());
        // Both saves answered with a denial report a code and no asset id, in the order they were
        // made.
        assertEquals("[102 , 103 ]", results.toString());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // With both permissions granted through the shadow, the check passes without a request.
        assertTrue(ShareDialog.checkPermissions());
    }
}
