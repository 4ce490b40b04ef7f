// Stand-in for RxPermissions (rxpermissions2): reports whether permissions are already granted, asks nothing; written for this app's calls (PermissionUtil).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once if every permission is granted, else false. */
    public Observable<Boolean> request(String... permissions) {
        // An ungranted permission gives false at once; the library would prompt first.
        for (String p : permissions) {
            if (!isGranted(p)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}
