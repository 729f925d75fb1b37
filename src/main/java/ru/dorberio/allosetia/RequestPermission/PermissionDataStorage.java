/*
 * Wraps an Activity to check and, when needed, request Android runtime permissions. Both methods
 * return true at once if the permission is already held or the device runs below API 23, where
 * permissions are granted at install time. Otherwise they may show a rationale toast, start an
 * asynchronous request whose answer arrives in the activity's own permission-result callback, and
 * return false, so callers must read false as "not yet" rather than "denied".
 */
package ru.dorberio.allosetia.RequestPermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import ru.dorberio.allosetia.R;

public class PermissionDataStorage {
    /**
     * Request code passed with the storage request; the system hands it back to the activity's
     * permission-result callback.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    public static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 0;
    public static final int MY_PERMISSIONREQUST_CALL_PHONE = 0;
    public Activity activity;

    public PermissionDataStorage(Activity activity){
        this.activity = activity;
    }

    public boolean go(String s) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.getBaseContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(activity.getBaseContext(), activity.getString(R.string.request_permission),
                        Toast.LENGTH_LONG).show();
            }

            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Generic form: s is the manifest permission name and request_permission the code handed back
     * to the activity's result callback.
     */
    public boolean go_permission(String s, int request_permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.getBaseContext().checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // The system reports true here only after an earlier denial, so the toast appears on
            // repeat requests, not the first.
            if (activity.shouldShowRequestPermissionRationale(s)) {
                Toast.makeText(activity.getBaseContext(), activity.getString(R.string.request_permission),
                        Toast.LENGTH_LONG).show();
            }

            activity.requestPermissions(new String[]{s}, request_permission);
            return false;
        } else {
            return true;
        }
    }
}
