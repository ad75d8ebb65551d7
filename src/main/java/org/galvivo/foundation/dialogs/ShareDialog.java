/*
 * Shares text, images, videos and other files with other apps, and saves images and videos into
 * the app's external files folders so the media scanner indexes them. Sharing either goes straight
 * to Instagram, by resolving an explicit activity in its package, or goes through a system chooser
 * started for a result, with a ShareDialogListener registered under a request code before launch.
 * Each save first passes through withStoragePermissions, then writes or copies the file, scans it,
 * and reports the scanned Uri's path as the asset identifier. Early failures, permission results
 * and gallery results reach callbacks as integer codes posted through UnityThreadHandler.
 */
package org.galvivo.foundation.dialogs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.RequestPermissionsHandler;
import org.galvivo.foundation.UnityThreadHandler;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy1;

public final class ShareDialog {

    private ShareDialog() {
    }

    private static final String TAG = "ShareDialog";

    // Permissions errors
    public static final int SHARE_DIALOG_RESULT_UNAUTHORIZED = 102;
    /**
     * Gallery saves report 102 when the combined permission state is UNAUTHORIZED, and 103 for any
     * other state that is not granted.
     */
    public static final int SHARE_DIALOG_RESULT_PERMISSION_DENIED = 103;

    // Share file result codes
    public static final int SHARE_DIALOG_RESULT_UNDEFINED = 0;
    /**
     * Codes 0 to 3 are shared by the share and save paths; FAILED is posted for a null message, a
     * missing file or a failed write or copy.
     */
    public static final int SHARE_DIALOG_RESULT_OK = 1;
    public static final int SHARE_DIALOG_RESULT_CANCELLED = 2;
    public static final int SHARE_DIALOG_RESULT_FAILED = 3;

    // Save file result codes
    public static final int SHARE_DIALOG_RESULT_NOT_SUPPORTED = 100;
    /**
     * EMPTY_REQUEST is posted only by scanFileToGallery, when it is given a null file.
     */
    public static final int SHARE_DIALOG_RESULT_EMPTY_REQUEST = 101;

    /**
     * Asset identifier sent with every failure result; postGalleryResult also uses it in place of
     * a null identifier.
     */
    private static final String NULL_ASSET_ID = "";
    /**
     * Every byte-array and bitmap share writes to this one name in shared storage, so each such
     * share replaces the file written by the previous one.
     */
    private static final String DEFAULT_PNG_FILENAME = "shared.png";

    /**
     * Both the read and the write storage permission must be granted; if either is missing, this
     * returns false.
     */
    public static boolean checkPermissions() {
        return Foundation.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && Foundation.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports a Foundation PERMISSION_STATE_* value, boxed to Integer, on the UnityThreadHandler
     * thread; when both permissions are already held, no prompt is shown.
     */
    public static void requestPermissions(@Nullable final AndroidCallbackProxy1<Integer> callback) {
        withStoragePermissions(new GalleryPermissionsCallback() {
            @Override
            public void onComplete(int result) {
                UnityThreadHandler.post(callback, result);
            }
        });
    }

    /**
     * The bytes are written unchanged, so the file holds whatever format the caller passed despite
     * its .png name. False means null input, a failed write or no Instagram activity.
     */
    public static boolean shareImageDataToInstagram(@Nullable final byte[] imageData) {
        if (imageData == null)
            return false;

        // запишем данные в файл
        final File imageFile = new File(Foundation.getSharedStorage(), DEFAULT_PNG_FILENAME);
        final boolean writeOK = writeBytesToFile(imageData, imageFile);
        if (!writeOK)
            return false;

        // запускаем шаринг
        return shareFileToInstagram(imageFile, "image/*");
    }

    /**
     * Existence is not checked here; createShareIntent returns null for a missing file, and that
     * becomes false.
     */
    public static boolean shareImageFileToInstagram(@Nullable final String filePath) {
        if (filePath == null)
            return false;

        final File imageFile = new File(filePath);
        return shareFileToInstagram(imageFile, "image/*");
    }

    public static boolean shareVideoFileToInstagram(@Nullable final String filePath) {
        if (filePath == null)
            return false;

        final File videoFile = new File(filePath);
        return shareFileToInstagram(videoFile, "video/*");
    }

    /**
     * The bitmap is encoded as PNG into the fixed shared file before sharing.
     */
    public static boolean shareBitmapToInstagram(@Nullable final Bitmap bitmap) {
        if (bitmap == null)
            return false;

        // запишем битмап в файл
        final File imageFile = new File(Foundation.getSharedStorage(), DEFAULT_PNG_FILENAME);
        final boolean writeOK = writeBitmapToFile(bitmap, imageFile);
        if (!writeOK)
            return false;

        // запускаем шаринг
        return shareFileToInstagram(imageFile, "image/*");
    }

    /**
     * True only means the intent was handed to startActivity.
     */
    public static boolean shareFileToInstagram(@NonNull final File file, @NonNull final String type) {
        final Intent intent = createShareIntent(file, type);
        if (intent == null)
            return false;

        // открываем инстаграм
        Foundation.startActivity(intent);
        return true;
    }

    public static boolean canShareToInstagram() {
        return createShareIntent(null, null) != null;
    }

    /**
     * A null message posts FAILED without opening anything, while an empty string still opens the
     * chooser.
     */
    public static void shareText(@Nullable final String subject, @Nullable final String message, @Nullable final AndroidCallbackProxy1<Integer> callback) {
        if (message != null) {
            final String mimeType = "text/plain";
            launchShareChooser(subject, message, null, mimeType, true, callback);
        } else {
            UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
        }
    }

    /**
     * Null or zero-length data falls back to a text-only share, where a null message then fails.
     * The bytes are written as they are but declared as image/png.
     */
    public static void shareTextAndImageData(@Nullable final String subject, @Nullable final String message, @Nullable final byte[] imageData, @Nullable final AndroidCallbackProxy1<Integer> callback) {
        if (imageData == null || imageData.length == 0) {
            shareText(subject, message, callback);
        } else {
            // запишем данные в файл
            final File imageFile = new File(Foundation.getSharedStorage(), DEFAULT_PNG_FILENAME);
            if (writeBytesToFile(imageData, imageFile)) {
                final String mimeType = "image/png";
                launchShareChooser(subject, message, imageFile, mimeType, true, callback);
            } else {
                UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
            }
        }
    }

    /**
     * Same flow as the byte version, except that the bitmap is encoded as PNG first.
     */
    public static void shareTextAndBitmap(@Nullable final String subject, @Nullable final String message, @Nullable final Bitmap bitmap, @Nullable final AndroidCallbackProxy1<Integer> callback) {
        if (bitmap == null) {
            shareText(subject, message, callback);
        } else {
            // запишем битмап в файл
            final File imageFile = new File(Foundation.getSharedStorage(), DEFAULT_PNG_FILENAME);
            if (writeBitmapToFile(bitmap, imageFile)) {
                final String mimeType = "image/png";
                launchShareChooser(subject, message, imageFile, mimeType, true, callback);
            } else {
                UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
            }
        }
    }

    public static void shareTextAndFileAtPath(@Nullable final String subject, @Nullable final String message, @Nullable String filePath, @Nullable String mimeType, @Nullable final AndroidCallbackProxy1<Integer> callback) {
        if (filePath == null || filePath.isEmpty()) {
            shareText(subject, message, callback);
        } else {
            if (mimeType == null)
                mimeType = "*/*";
            final File file = new File(filePath);
            if (file.exists())
                launchShareChooser(subject, message, file, mimeType, false, callback);
            else
                UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
        }
    }

    ///////////////////////////////

    public static void saveBitmapToGallery(@NonNull final Bitmap bitmap, @Nullable final String directory, @Nullable final String filename, @Nullable final GalleryCallback callback) {
        // The four save methods share one shape: they check permissions first and do the file work
        // only on PERMISSION_STATE_GRANTED.
        withStoragePermissions(new GalleryPermissionsCallback() {
            @Override
            public void onComplete(int permissionResult) {
                switch (permissionResult) {
                    case Foundation.PERMISSION_STATE_GRANTED: // all granted
                        saveBitmapToGalleryFile(bitmap, directory, filename, callback);
                        break;

                    default:
                        // UNAUTHORIZED maps to 102; DENIED and any other value map to 103, both
                        // sent with the empty asset id.
                        postGalleryResult(callback, permissionResult == Foundation.PERMISSION_STATE_UNAUTHORIZED ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED, NULL_ASSET_ID);
                        break;
                }
            }
        });
    }

    public static void saveImageDataToGallery(@NonNull final byte[] imageData, @Nullable final String directory, @Nullable final String filename, @Nullable final GalleryCallback callback) {
        withStoragePermissions(new GalleryPermissionsCallback() {
            @Override
            public void onComplete(int permissionResult) {
                switch (permissionResult) {
                    case Foundation.PERMISSION_STATE_GRANTED: // all granted
                        // The bytes are written unchanged; without a filename the generated name
                        // still ends in .png.
                        saveImageDataToGalleryFile(imageData, directory, filename, callback);
                        break;

                    default:
                        postGalleryResult(callback, permissionResult == Foundation.PERMISSION_STATE_UNAUTHORIZED ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED, NULL_ASSET_ID);
                        break;
                }
            }
        });
    }

    public static void saveImageFileToGallery(@NonNull final String filePath, @Nullable final String directory, @Nullable final GalleryCallback callback) {
        withStoragePermissions(new GalleryPermissionsCallback() {
            @Override
            public void onComplete(int permissionResult) {
                switch (permissionResult) {
                    case Foundation.PERMISSION_STATE_GRANTED: // all granted
                        // Saved image files always get a generated img_ name, because this path
                        // takes no filename.
                        copyImageFileToGallery(filePath, directory, callback);
                        break;

                    default:
                        postGalleryResult(callback, permissionResult == Foundation.PERMISSION_STATE_UNAUTHORIZED ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED, NULL_ASSET_ID);
                        break;
                }
            }
        });
    }

    public static void saveVideoFileToGallery(@NonNull final String filePath, @Nullable final String directory, @Nullable final GalleryCallback callback) {
        withStoragePermissions(new GalleryPermissionsCallback() {
            @Override
            public void onComplete(int permissionResult) {
                switch (permissionResult) {
                    case Foundation.PERMISSION_STATE_GRANTED: // all granted
                        copyVideoFileToGallery(filePath, directory, callback);
                        break;

                    default:
                        postGalleryResult(callback, permissionResult == Foundation.PERMISSION_STATE_UNAUTHORIZED ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED, NULL_ASSET_ID);
                        break;
                }
            }
        });
    }

    ///////////////////////////////

    private static boolean writeBitmapToFile(@NonNull final Bitmap bitmap, @NonNull final File file) {
        // Encodes as PNG at quality 100; any exception, including one from opening the file,
        // prints its trace and returns false.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean writeBytesToFile(@NonNull final byte[] data, @NonNull final File file) {
        try {
            // try-with-resources closes the stream on success and on failure; an exception from
            // the write or the close gives false.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies src to dst through file channels. Opening dst creates or truncates it. Returns false
     * if opening, transferring or closing the output fails; a failure to close the input is
     * ignored.
     */
    private static boolean copyFile(final File src, final File dst) {
        boolean ret = true;

        FileInputStream is = null;
        FileOutputStream os = null;
        FileChannel inChannel;
        FileChannel outChannel;

        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = false;
        }

        if (ret) {
            try {
                inChannel = is.getChannel();
                outChannel = os.getChannel();
                // Requests the whole file, from offset 0, in a single transferTo call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }
        }

        if (is != null)
            try {
                is.close();
            } catch (IOException ignored) {
            }

        if (os != null)
            try {
                os.close();
            } catch (IOException e) {
                // A failure to close the output counts as a failed copy, unlike a failure to close
                // the input.
                ret = false;
            }

        return ret;
    }

    ///////////////////////////////

    private static void saveBitmapToGalleryFile(@NonNull final Bitmap bitmap, @Nullable final String directory, @Nullable final String filename, @Nullable final GalleryCallback callback) {
        // A given filename is used as it is and replaces any file of that name; without one, a
        // new, uniquely named img_*.png file is created in the folder from getExternalDir.
        final File dstFile = createImageFile(filename, "img_", ".png", getExternalDir(Environment.DIRECTORY_PICTURES, directory));

        // Short-circuit: a null destination skips the write and posts FAILED.
        if (dstFile != null && writeBitmapToFile(bitmap, dstFile))
            scanFileToGallery(dstFile, callback);
        else
            postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, NULL_ASSET_ID);
    }

    private static void saveImageDataToGalleryFile(@NonNull final byte[] data, @Nullable final String directory, @Nullable final String filename, @Nullable final GalleryCallback callback) {
        final File dstFile = createImageFile(filename, "img_", ".png", getExternalDir(Environment.DIRECTORY_PICTURES, directory));

        if (dstFile != null && writeBytesToFile(data, dstFile))
            scanFileToGallery(dstFile, callback);
        else
            postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, NULL_ASSET_ID);
    }

    private static void copyImageFileToGallery(@NonNull final String filePath, @Nullable final String directory, @Nullable final GalleryCallback callback) {
        final File srcFile = new File(filePath);
        // A missing source posts FAILED before any folder or temp file is created.
        if (!srcFile.exists()) {
            postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, NULL_ASSET_ID);
            return;
        }

        // The extension keeps its dot: "/x/clip.mp4" gives ".mp4". A file name without a '.' gives
        // no extension.
        final String extension = srcFile.getName().contains(".") ? srcFile.getName().substring(srcFile.getName().lastIndexOf(".")) : "";
        // The source's own name is not reused; only its extension survives, after a generated img_
        // name.
        final File dstFile = createImageFile(null, "img_", extension, getExternalDir(Environment.DIRECTORY_PICTURES, directory));

        if (dstFile != null && copyFile(srcFile, dstFile))
            scanFileToGallery(dstFile, callback);
        else
            postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, NULL_ASSET_ID);
    }

    private static void copyVideoFileToGallery(@NonNull final String filePath, @Nullable final String directory, @Nullable final GalleryCallback callback) {
        final File srcFile = new File(filePath);
        if (!srcFile.exists()) {
            postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, NULL_ASSET_ID);
            return;
        }

        final String extension = srcFile.getName().contains(".") ? srcFile.getName().substring(srcFile.getName().lastIndexOf(".")) : "";
        // Videos go into the same DIRECTORY_PICTURES-based folder as images; only the mov_ prefix
        // differs.
        final File dstFile = createImageFile(null, "mov_", extension, getExternalDir(Environment.DIRECTORY_PICTURES, directory));

        if (dstFile != null && copyFile(srcFile, dstFile))
            scanFileToGallery(dstFile, callback);
        else
            postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, NULL_ASSET_ID);
    }

    /**
     * Resolves the app's external files folder for the given type, or a subfolder of it, and
     * creates it. The result of mkdirs is not checked; a folder that could not be made shows up
     * later as a failed create or write.
     */
    private static File getExternalDir(@NonNull final String type, @Nullable final String directory) {
        File privateRootDir = Foundation.getApplicationContext().getExternalFilesDir(type);
        // A null or empty directory keeps the type folder itself. A value such as "a/b" becomes
        // nested folders, since mkdirs creates every missing parent.
        if (directory != null && !directory.isEmpty())
            privateRootDir = new File(privateRootDir, directory);
        privateRootDir.mkdirs();
        return privateRootDir;
    }

    /**
     * createTempFile creates the file on disk with a random middle part: prefix img_ and suffix
     * .png give a name like img_123456.png. A given filename only names a path and creates
     * nothing. An IOException gives null, which callers turn into FAILED.
     */
    @Nullable
    private static File createImageFile(@Nullable final String filename, @NonNull final String prefix, @NonNull final String suffix, @NonNull final File parent) {
        if (filename != null && !filename.isEmpty()) {
            return new File(parent, filename);
        } else
            try {
                return File.createTempFile(prefix, suffix, parent);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
    }

    /**
     * MediaScannerConnection.scanFile returns at once and calls the listener later, so the outcome
     * goes through postGalleryResult to reach the callback on the Unity thread.
     */
    private static void scanFileToGallery(@Nullable final File file, @Nullable final GalleryCallback callback) {
        if (file != null) {
            // Add the image to the system gallery
            MediaScannerConnection.scanFile(
                    Foundation.getApplicationContext(),
                    new String[]{ file.getAbsolutePath() },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null)
                                postGalleryResult(callback, SHARE_DIALOG_RESULT_OK, uri.getPath());
                            else
                                postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, NULL_ASSET_ID);
                        }
                    }
            );
        } else {
            postGalleryResult(callback, SHARE_DIALOG_RESULT_EMPTY_REQUEST, NULL_ASSET_ID);
        }
    }

    /**
     * Posts even when called on the target thread, so the callback runs on a later pass of the
     * looper; a null callback drops the result.
     */
    private static void postGalleryResult(@Nullable final GalleryCallback galleryCallback, final int shareDialogResult, @Nullable final String assetIdentifier) {
        if (galleryCallback != null)
            UnityThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    galleryCallback.onComplete(shareDialogResult, assetIdentifier != null ? assetIdentifier : NULL_ASSET_ID);
                }
            });
    }

    private static void withStoragePermissions(@Nullable final GalleryPermissionsCallback galleryPermissionsCallback) {
        // When both permissions are already granted, the callback runs synchronously on the
        // caller's thread; otherwise it runs when Foundation reports the request result.
        if (ShareDialog.checkPermissions()) {
            if (galleryPermissionsCallback != null)
                galleryPermissionsCallback.onComplete(Foundation.PERMISSION_STATE_GRANTED);
        } else {
            final String[] requestPermissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            Foundation.requestPermissions(requestPermissions, new RequestPermissionsHandler() {
                @Override
                public void onComplete(@NonNull String[] permissions, @NonNull int[] grantResults, @NonNull int[] permissionStates) {
                    int permissionCheckResult = Foundation.PERMISSION_STATE_GRANTED; // all granted
                    // Folds the per-permission states into one. UNAUTHORIZED is remembered but the
                    // scan continues, while DENIED stops it and wins. For [UNAUTHORIZED, DENIED]
                    // the result is DENIED; for [UNAUTHORIZED, GRANTED] it is UNAUTHORIZED.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissionStates[i] == Foundation.PERMISSION_STATE_UNAUTHORIZED) {
                            permissionCheckResult = Foundation.PERMISSION_STATE_UNAUTHORIZED; // some is denied
                        } else if (permissionStates[i] == Foundation.PERMISSION_STATE_DENIED) {
                            permissionCheckResult = Foundation.PERMISSION_STATE_DENIED;
                            break; // some is denied forever
                        }
                    }
                    if (galleryPermissionsCallback != null)
                        galleryPermissionsCallback.onComplete(permissionCheckResult);
                }
            });
        }
    }

    ///////////////////////////////

    @Nullable
    private static Intent createShareIntent(@Nullable final File file, @Nullable final String type) {
        // A named but missing file gives null. A null file is allowed and builds an intent with no
        // stream, which serves as a probe.
        if (file != null && !file.exists())
            return null;

        final Intent instagramIntent = new Intent(Intent.ACTION_SEND);
        instagramIntent.setType(type != null ? type : "*/*");
        // The file goes out as the Uri from Foundation.getUriForSharedFile, not as a raw path.
        if (file != null)
            instagramIntent.putExtra(Intent.EXTRA_STREAM, Foundation.getUriForSharedFile(file));
        // setPackage limits resolution to Instagram's package; the loop below then pins an
        // explicit activity class.
        instagramIntent.setPackage("com.instagram.android");

        // check if instagram answers
        final PackageManager packageManager = Foundation.getApplication().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what
        // startActivity needs for an implicit intent.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(instagramIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean activityFound = false;
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.instagram.android")) {
                instagramIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                activityFound = true;
                break;
            }
        }

        // Null when no matching Instagram activity was found, which callers treat as sharing being
        // unavailable.
        return activityFound ? instagramIntent : null;
    }

    /**
     * Builds an ACTION_SEND intent, registers a ShareDialogListener under a new request code, then
     * starts the chooser for a result. subject is used only as the chooser title, not as an extra
     * on the shared intent.
     */
    private static void launchShareChooser(@Nullable final String subject, @Nullable final String message, @Nullable final File file, @NonNull final String mimeType, boolean resultNeeded, @Nullable final AndroidCallbackProxy1<Integer> callback) {
        // работаем с началом цепочки: создаём базовую интенцию запуска
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Normalizing lowercases the MIME type and drops parameters, so "Image/PNG" becomes
        // "image/png".
        intent.setTypeAndNormalize(mimeType);

        if (message != null)
            intent.putExtra(Intent.EXTRA_TEXT, message);

        if (file != null) {
            // The read-grant flag lets the receiving app open the content Uri of the shared file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, Foundation.getUriForSharedFile(file));
        }

        // обрабатываем и запускаем
        final int requestCode = Foundation.getNextRequestCode();
        Foundation.addActivityLifecycleListener(new ShareDialogListener(requestCode, file, resultNeeded, callback));

        final Intent chooser = Intent.createChooser(intent, subject);
        Foundation.startActivityForResult(chooser, requestCode);
    }
}
