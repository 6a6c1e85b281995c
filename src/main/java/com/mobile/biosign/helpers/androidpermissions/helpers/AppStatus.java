/*
 * Decides whether the app is in the foreground by asking the ActivityManager. API levels above
 * KITKAT_WATCH use one query and older ones use another, and the constructor's Context supplies
 * both the system service and the package name that each check compares against.
 */
package com.mobile.biosign.helpers.androidpermissions.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class AppStatus {

    private Context context;

    public AppStatus(Context context) {
        this.context = context;
    }

    /**
     * Returns true when this app's package is listed by a process at foreground importance;
     * notInForeground holds the inverse and is negated on return.
     */
    public boolean isInForeground() {
        boolean notInForeground;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // On newer devices the app counts as foreground if any foreground-importance process lists
        // this package in pkgList; a null process list is treated as background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                notInForeground = true;
                // The loop does not stop at the first match, but a later process can never set the
                // flag back to true.
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String packageName : process.pkgList) {
                            if (packageName.equals(context.getPackageName())) {
                                notInForeground = false;
                            }
                        }
                    }
                }
            } else {
                notInForeground = true;
            }

        } else {
            // On older devices only the single topmost task is fetched, and its top activity's
            // package is compared.
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (!taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                notInForeground = true;
            } else {
                notInForeground = false;
            }
        }

        return !notInForeground;
    }
}
