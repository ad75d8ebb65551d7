/*
 * One-shot listener that waits for the permission result carrying its own request code,
 * unregisters itself and turns the platform results into Foundation's permission states for the
 * handler. Its other lifecycle callbacks do nothing.
 */
package org.galvivo.foundation;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RequestPermissionsListener implements ActivityLifecycleListener {

    private int requestCode;
    private RequestPermissionsHandler handler;

    public RequestPermissionsListener(int requestCode, @Nullable RequestPermissionsHandler handler) {
        this.requestCode = requestCode;
        this.handler = handler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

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
        // Other codes belong to other pending requests and are left for their own listeners.
        if (requestCode != this.requestCode) {
            return;
        }

        // This runs inside the fragment's dispatch loop, so the removal is queued and applied
        // after the loop ends.
        Foundation.removeActivityLifecycleListener(this);

        // With a null handler the result is still consumed and the listener still removed.
        if (handler != null) {
            int[] permissionStates = new int[permissions.length];
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                // A denial for which a rationale can be shown means asking again is allowed and is
                // reported as UNAUTHORIZED; a denial without rationale is DENIED; any other result
                // is GRANTED.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Foundation.shouldShowRequestPermissionRationale(permission)) {
                        permissionStates[i] = Foundation.PERMISSION_STATE_UNAUTHORIZED;
                    } else {
                        permissionStates[i] = Foundation.PERMISSION_STATE_DENIED;
                    }
                } else {
                    permissionStates[i] = Foundation.PERMISSION_STATE_GRANTED;
                }
            }

            handler.onComplete(permissions, grantResults, permissionStates);
        }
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
