package com.star.pibbledev.main_C_add.createPost.mediaPicker.component;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.star.pibbledev.services.global.PermissionUtil;

/**
 * Base fragment that requests runtime permissions and reports the result.
 */

public abstract class RuntimePermissionFragment extends Fragment {
    public interface PERMISSION_CODE {
        int READ_EXTERNAL_STORAGE = 14;
        int CAMERA = 15;
        int RECORD_AUDIO = 16;
    }

    /**
     * Code of the pending request, passed back to permissionGranted. A second request made before
     * the first answers overwrites it.
     */
    private int       requestCode;
    private final int grantResults[] = {0};
    /**
     * registerForActivityResult must be called before the fragment is created. As a field
     * initializer it runs during construction, which meets that rule.
     */
    private final ActivityResultLauncher<String> mPermissionResult = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean result) {
                        if (result) {
                            permissionGranted(requestCode, PermissionUtil.verifyPermission(grantResults));
                        }
                        else {
                            permissionGranted(requestCode, false);
                        }
                    }
                });

    /**
     * Returns true if the given permission(s) is granted.
     * If already granted, returns true.
     * If not granted, requests the first permission and returns false.
     */
    protected boolean isPermissionGrantedAndRequest(String[] permissions, int requestPermissionCode) {
        if (PermissionUtil.verifyPermission(PermissionUtil.getSelfPermission(getContext(), permissions))) {
            return true;
        }

        // Stored before launching so the callback reports this request's code.
        this.requestCode = requestPermissionCode;
        // Only permissions[0] is requested, so an empty array fails here with an index error.
        mPermissionResult.launch(permissions[0]);

        return false;
    }

    /**
     * Overload of the method {@link #isPermissionGrantedAndRequest(String[], int)}
     *
     * @param permissions        permission that needs grant
     * @param requestPermissionCode int requestCode
     * @return is permission granted
     */
    protected boolean isPermissionGrantedAndRequest(String permissions, int requestPermissionCode) {
        return isPermissionGrantedAndRequest(new String[]{permissions}, requestPermissionCode);
    }



    /**
     * Call back the function when the permission is granted or denied.
     * This allows inherited classes to handle the permission granted or denied.
     */
    protected abstract void permissionGranted(int requestCode, final boolean permission_status);
}
