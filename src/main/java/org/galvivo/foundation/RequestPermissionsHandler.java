package org.galvivo.foundation;

/**
 * Gets the outcome of Foundation.requestPermissions: the platform's grant results and, for each
 * permission, its PERMISSION_STATE_* value.
 */
public interface RequestPermissionsHandler {

    void onComplete(String[] permissions, int[] grantResults, int[] permissionStates);
}
