package org.galvivo.foundation;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Receives the root activity's lifecycle, results and permission results from FoundationFragment.
 */
public interface ActivityLifecycleListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate();

    void onDestroy();

    void onPause();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onResume();

    void onStart();

    void onStop();
}
