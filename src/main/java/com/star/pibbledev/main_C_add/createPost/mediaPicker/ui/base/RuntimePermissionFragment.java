package com.star.pibbledev.main_C_add.createpost.mediapicker.ui.base;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.star.pibbledev.main_C_add.createpost.mediapicker.utils.PermissionUtil;

public abstract class RuntimePermissionFragment extends Fragment {

    public interface PERMISSION_CODE {
        int READ_EXTERNAL_STORAGE = 14;
        int CAMERA = 15;
        int RECORD_AUDIO = 16;
    }

    private int requestCode;
    private final int[] grantResults = {PackageManager.PERMISSION_GRANTED};

    protected abstract void permissionGranted(int requestCode, boolean granted);

    /**
     * Registered in a field initializer because the launcher must exist before the fragment is
     * created.
     */
    private final ActivityResultLauncher<String> mPermissionResult =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean result) {
                            // The callback reports both grants and denials to
                            // permissionGranted.
                            permissionGranted(requestCode, Boolean.TRUE.equals(result));
                        }
                    });


    /***
     * @param permissions permissions string array list
     * @param requestCode request code for permissions
     * @return true if permissions already granted, otherwise send request to user
     */
    protected boolean isPermissionGrantedAndRequest(String[] permissions, int requestCode) {
        if (PermissionUtil.verifyPermission(PermissionUtil.getSelfPermission(getContext(), permissions))) {
            return true;
        }

        // Stored so the result callback can report which request it answers.
        this.requestCode = requestCode;
        // The contract takes one permission, so only the first array entry is requested.
        mPermissionResult.launch(permissions[0]);

        return false;
    }

    /***
     * @param permission request single permission
     * @param requestCode request code for permission
     * @return true if permissions already granted, otherwise send request to user
     * */
    protected boolean isPermissionGrantedAndRequest(String permission, int requestCode) {
        return isPermissionGrantedAndRequest(new String[]{permission}, requestCode);
    }
}
