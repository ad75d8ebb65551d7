package org.galvivo.foundation.dialogs;

/**
 * Gets the storage permissions' outcome: 1 all granted, 0 some denied, 2 some denied for good.
 */
public interface GalleryPermissionsCallback {

    void onComplete(int result);
}
