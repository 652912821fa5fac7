package com.caltevan.probuyticket.zh.util.grant;

import android.os.Handler;
import android.os.Looper;

/**
 * What to do once a runtime permission is answered. PermissionsManager calls onGranted or onDenied
 * once per requested permission, always on the main thread. A permission the app's manifest does
 * not declare can never be granted and is reported through onDenied.
 */
public abstract class PermissionsResultAction {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onGranted(String permission);

    public abstract void onDenied(String permission);

    /** Hands one answer to onGranted / onDenied on the main thread. */
    final void onResult(final String permission, final Permissions result) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (result == Permissions.GRANTED) {
                    onGranted(permission);
                } else {
                    // DENIED and NOT_FOUND (not in the manifest) both mean "not granted".
                    onDenied(permission);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            mHandler.post(answer);
        }
    }
}
