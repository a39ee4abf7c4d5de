/*
 * Base class for the app's activities: it sets mContext and keeps the activity registered in
 * ActivityContainer from onCreate to onDestroy. checkAppPermission tests a runtime permission and
 * requests it under a per-permission request code. Once the permission is held, it makes sure
 * Constant's document and image directories exist. onRequestPermissionsResult calls
 * checkAppPermission again after a grant. After a denial it shows a dialog whose right button
 * opens the app's system settings page.
 */
package com.soldanix.relay.base;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldanix.relay.view.dialog.DialogFragmentLeftRight;
import com.soldanix.wifirelay.R;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    protected Context mContext;
    /**
     * Request codes map one to one to permissions in checkAppPermission and back in
     * onRequestPermissionsResult, so each must stay distinct from the others, including
     * KEY_CODE_READ_MEDIA_AUDIO below.
     */
    public static final int KEY_CODE_CAMERA = 103;
    public static final int KEY_CODE_MANAGE_MEDIA = 107;
    public static final int KEY_CODE_RECORD_AUDIO = 104;
    public static final int KEY_CODE_READ_MEDIA_LOCATION = 106;
    protected static final int KEY_CODE_WRITE_EXTERNAL_STORAGE = 101;
    protected static final int KEY_CODE_READ_EXTERNAL_STORAGE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so subclasses can use mContext only once their own call to
        // super.onCreate has returned.
        mContext = this;
        ActivityContainer.getInstance().addActivity(BaseActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityContainer.getInstance().removeActivity(BaseActivity.this);
    }

    /**
     * Requested with REQUEST_EXTERNAL_STORAGE, a code that onRequestPermissionsResult has no case
     * for, so that result is ignored.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Registered while fields are initialized, as the Activity Result API requires registration
     * before the activity is started.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> isGranted.booleanValue());

    /**
     * Returns true when the permission is held, or on devices below M where there is no runtime
     * check. On Q and later, a missing ACCESS_MEDIA_LOCATION opens the app's settings page instead
     * of a request and returns false. Any other missing permission is requested with its code and
     * returns false; a permission not in the switch returns false with no request.
     */
    public boolean checkAppPermission(String permission) {
        int key = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Manifest.permission.ACCESS_MEDIA_LOCATION.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int check = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_MEDIA_LOCATION);
                if (check == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    Intent storagePermissions = new Intent();
                    storagePermissions.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + this.getPackageName());
                    storagePermissions.setData(uri);
                    startActivity(storagePermissions);
                    return false;
                }
            }
            // checkSelfPermission gives PERMISSION_DENIED, which is -1, when the permission is not
            // held, so a negative result means it must be requested.
            if (mContext.checkSelfPermission(permission) < 0) {
                switch (permission) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        key = KEY_CODE_WRITE_EXTERNAL_STORAGE;
                        break;
                    case Manifest.permission.CAMERA:
                        key = KEY_CODE_CAMERA;
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        key = KEY_CODE_READ_EXTERNAL_STORAGE;
                        break;
                    case Manifest.permission.ACCESS_MEDIA_LOCATION:
                        key = KEY_CODE_READ_MEDIA_LOCATION;
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        key = KEY_CODE_RECORD_AUDIO;
                        break;
                    case Manifest.permission.READ_MEDIA_AUDIO:
                        key = KEY_CODE_READ_MEDIA_AUDIO;
                        break;
                    case Manifest.permission.MANAGE_MEDIA:
                        key = KEY_CODE_MANAGE_MEDIA;
                        break;
                }
                if (key >= 0) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, key);
                }
                return false;
            }
        }
        // Both directories are created on demand; mkdirs reports whether the creation worked.
        File file = new File(Constant.DOCUMENT_ROOT);
        boolean isExist = file.exists();
        if (!isExist) {
            isExist = file.mkdirs();
        }
        File imageDir = new File(Constant.DOCUMENT_IMAGE);
        boolean isImageDir = imageDir.isDirectory();
        if (!isImageDir) {
            isImageDir = imageDir.mkdirs();
        }
        // Every path from here returns true, even when the directories could not be made; only
        // below P is a storage request also sent.
        if (isExist && isImageDir) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return true;
            }
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case KEY_CODE_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checking again after a grant reaches the directory creation step that the
                    // first, refused call never got to.
                    checkAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            case KEY_CODE_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            case KEY_CODE_MANAGE_MEDIA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.MANAGE_MEDIA);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            case KEY_CODE_READ_MEDIA_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.ACCESS_MEDIA_LOCATION);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            case KEY_CODE_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.CAMERA);
                } else {
                    showSetPermission(getResources().getString(R.string.camera));
                }
                break;
            case KEY_CODE_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.RECORD_AUDIO);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            case KEY_CODE_READ_MEDIA_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.READ_MEDIA_AUDIO);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
        }
    }

    /**
     * The right button closes the dialog and opens the app's settings page; the left button is
     * hidden by showSetPermission and does nothing.
     */
    private DialogFragmentLeftRight.DialogFragmentLeftRightListener storageListener = new DialogFragmentLeftRight.DialogFragmentLeftRightListener() {
        @Override
        public void onClickRight(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
            startAppSetting();
        }

        @Override
        public void onClickLeft(DialogFragment dialogFragment) {

        }
    };

    private void showSetPermission(String title) {
        DialogFragmentLeftRight dialogFragment = new DialogFragmentLeftRight();
        dialogFragment.show(getFragmentManager(), TAG, storageListener, title);
        dialogFragment.setLeftVisibility(false);
        dialogFragment.setRightText(getResources().getString(R.string.setting));
    }

    /**
     * Opens the system details page for this app so the user can grant the permission by hand,
     * started with the write-storage request code.
     */
    private void startAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));//注意就是"package",不用改成自己的包名
        startActivityForResult(intent, KEY_CODE_WRITE_EXTERNAL_STORAGE);
    }


    public static final int KEY_CODE_READ_MEDIA_AUDIO = 105;
}
