/*
 * Asks for runtime permissions through RxPermissions and reports the outcome through
 * RequestPermission callbacks.
 */
package com.bririlor.core.utils;

import android.Manifest;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Runtime permission requests through RxPermissions.
 */
public class PermissionUtil {

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }

    public static void readPhonestate(final RequestPermission requestPermission, RxPermissions rxPermissions) {
        // RxPermissions.request emits one Boolean, true only when the permission is granted.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    requestPermission.onRequestPermissionSuccess();
                } else {
                    // On denial the failure callback gets a one-element list naming
                    // READ_PHONE_STATE.
                    requestPermission.onRequestPermissionFailure(Collections.singletonList(Manifest.permission.READ_PHONE_STATE));
                }
            }
        });
    }
}
