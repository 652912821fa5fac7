/*
 * Small working replacement for the RxPermissions (rxpermissions2) library, written for this
 * project on RxJava 2 and the platform permission calls.
 *
 * requestEach(names...) gives an Observable that, once subscribed, checks each permission with
 * Activity.checkSelfPermission and emits a Permission(name, true) at once for those already granted.
 * The missing ones are asked for together with requestPermissions through a headless
 * android.app.Fragment (tag FRAGMENT_TAG, request code REQUEST_CODE); when the answer arrives in that
 * fragment's onRequestPermissionsResult one Permission per missing name is emitted (asked order),
 * then the Observable completes and the fragment removes itself. Below API 23 everything counts as
 * granted. (Under Robolectric: grant beforehand with ShadowApplication.grantPermissions, or answer a
 * pending request by calling onRequestPermissionsResult(REQUEST_CODE, ...) on
 * getFragmentManager().findFragmentByTag(FRAGMENT_TAG), which finds the newest one.)
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    public static final String FRAGMENT_TAG = "RxPermissionsRequest";
    public static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                final List<String> missing = new ArrayList<String>();
                for (String name : permissions) {
                    if (isGranted(name)) {
                        emitter.onNext(new Permission(name, true));
                    } else {
                        missing.add(name);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ask(missing, emitter);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ask(missing, emitter);
                        }
                    });
                }
            }
        });
    }

    private void ask(List<String> missing, ObservableEmitter<Permission> emitter) {
        String[] names = missing.toArray(new String[0]);
        if (activity.isFinishing() || activity.isDestroyed()) {
            RequestFragment.deliver(emitter, names, new String[0], new int[0]);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.names = names;
        fragment.emitter = emitter;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(names, REQUEST_CODE);
    }

    /** Headless fragment that receives the answer to one request and then removes itself. */
    public static class RequestFragment extends Fragment {
        String[] names;
        ObservableEmitter<Permission> emitter;

        public RequestFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            ObservableEmitter<Permission> e = emitter;
            emitter = null;
            deliver(e, names, permissions, grantResults);
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        /** Emits one Permission per asked name, in the asked order; a name without an answer is denied. */
        static void deliver(ObservableEmitter<Permission> e, String[] names, String[] permissions,
                int[] grantResults) {
            for (String name : names) {
                boolean granted = false;
                for (int j = 0; permissions != null && grantResults != null
                        && j < permissions.length && j < grantResults.length; j++) {
                    if (name.equals(permissions[j])) {
                        granted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                        break;
                    }
                }
                e.onNext(new Permission(name, granted));
            }
            e.onComplete();
        }
    }
}
