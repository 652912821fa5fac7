package com.caltevan.probuyticket.zh.util.grant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission requests that answer a PermissionsResultAction without the activity
 * forwarding onRequestPermissionsResult. Already granted permissions are answered at once; the
 * others are asked for with ActivityCompat.requestPermissions and answered when the activity
 * comes back to the front after the system prompt: a permission granted by then is reported
 * granted as soon as the activity resumes; one still not granted is reported denied at the first
 * resume that follows a pause (the prompt covering the activity). Permissions the manifest does
 * not declare are reported denied at once, as the system would refuse them without a prompt.
 * Pending answers are dropped if the activity is destroyed first.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 0x5e;
    private static PermissionsManager mInstance = null;

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    private PermissionsManager() {
    }

    public synchronized boolean hasPermission(Context context, String permission) {
        return context != null && permission != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity,
            String[] permissions, PermissionsResultAction action) {
        if (activity == null || permissions == null) {
            return;
        }
        Set<String> declared = declaredPermissions(activity);
        List<String> toAsk = new ArrayList<String>();
        for (String permission : permissions) {
            if (permission == null) {
                continue;
            }
            if (!declared.contains(permission)) {
                answer(action, permission, Permissions.NOT_FOUND);
            } else if (hasPermission(activity, permission)) {
                answer(action, permission, Permissions.GRANTED);
            } else if (!toAsk.contains(permission)) {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            return;
        }
        new PendingRequest(activity, toAsk, action).register();
        ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[toAsk.size()]), REQUEST_CODE);
    }

    private static void answer(PermissionsResultAction action, String permission, Permissions result) {
        if (action != null) {
            action.onResult(permission, result);
        }
    }

    /** The permissions the app's manifest asks for. */
    private static Set<String> declaredPermissions(Context context) {
        Set<String> set = new HashSet<String>();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    set.add(p);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }

    /**
     * Waits on the activity's lifecycle for the user's answer to one request.
     */
    private static class PendingRequest implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final List<String> waiting;
        private final PermissionsResultAction action;
        private boolean pausedSinceRequest = false;

        PendingRequest(Activity activity, List<String> permissions, PermissionsResultAction action) {
            this.activity = activity;
            this.waiting = new ArrayList<String>(permissions);
            this.action = action;
        }

        void register() {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        private void finish() {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) {
                pausedSinceRequest = true;
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a != activity) {
                return;
            }
            List<String> still = new ArrayList<String>();
            for (String permission : waiting) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    answer(action, permission, Permissions.GRANTED);
                } else if (pausedSinceRequest) {
                    answer(action, permission, Permissions.DENIED);
                } else {
                    still.add(permission);
                }
            }
            waiting.clear();
            waiting.addAll(still);
            if (waiting.isEmpty()) {
                finish();
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                finish();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
