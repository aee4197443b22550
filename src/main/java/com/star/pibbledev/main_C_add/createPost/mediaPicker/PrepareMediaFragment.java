/*
 * Hosts a two-level media picker: a ViewPager2 of pages from PrepareMediaAdapter, linked to a tab
 * strip, with a CameraView laid over it. Pager setup waits on storage or media read permission,
 * and the permission names depend on the SDK level. Page 0 keeps the camera stopped and hidden.
 * Any other page shows and starts the camera, but only after CAMERA and RECORD_AUDIO both pass.
 * Permission results come back through permissionGranted into the same init and refresh paths, and
 * mCurrentPage, isInit and isGrant carry state between the callbacks and the lifecycle hooks.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter.PrepareMediaAdapter;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.component.PagerSlidingTabStrip;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.component.RuntimePermissionFragment;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.utils.MLog;
import com.wonderkiln.camerakit.CameraView;

import java.util.ArrayList;

public class PrepareMediaFragment extends RuntimePermissionFragment {
    final static public String TAG = "pbbPrepareMediaFragment";
    /**
     * Last page index reported by the pager; 0 means the camera must be stopped and hidden, any
     * other index means it should run.
     */
    private int mCurrentPage = 0;
    /**
     * Becomes true only on the first page selection, so onResume never starts the camera before
     * the pager has reported a page.
     */
    private boolean isInit = false;

    public static PrepareMediaFragment newInstance() {
        Bundle args = new Bundle();
        PrepareMediaFragment fragment = new PrepareMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    ViewPager2 viewpager;
    CameraView cameraView;
    PagerSlidingTabStrip pagerSlidingTabStrip;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mainfeed_prepare_media, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewpager = view.findViewById(R.id.viewpager);
        cameraView = view.findViewById(R.id.cameraView);
        pagerSlidingTabStrip=view.findViewById(R.id.pagerSlidingTabStrip);
        cameraView.setCropOutput(false);
        // The camera starts hidden; refreshCameraViewStatus is the only method that makes it
        // visible.
        cameraView.setVisibility(View.INVISIBLE);

        mContext = getActivity();
        // request codes: 14 = storage/media, 15 = camera, 16 = audio
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (isPermissionGrantedAndRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_CODE.READ_EXTERNAL_STORAGE)) {
                init();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (isPermissionGrantedAndRequest(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_CODE.READ_EXTERNAL_STORAGE)) {
                init();
            }
        } else {
            if (isPermissionGrantedAndRequest(Manifest.permission.READ_MEDIA_IMAGES, PERMISSION_CODE.READ_EXTERNAL_STORAGE))
                if (isPermissionGrantedAndRequest(Manifest.permission.READ_MEDIA_VIDEO, PERMISSION_CODE.READ_EXTERNAL_STORAGE))
                    if (isPermissionGrantedAndRequest(Manifest.permission.READ_MEDIA_AUDIO, PERMISSION_CODE.READ_EXTERNAL_STORAGE))
                        init();
        }

        // Registered whether or not init ran. Each selection records the page, then checks camera
        // before audio; if either check fails, permissionGranted continues the chain once a result
        // arrives.
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                isInit = true;
                mCurrentPage = position;
                MLog.h(TAG + ", registerOnPageChangeCallback :  mCurrentPage=" + mCurrentPage);
                if (isPermissionGrantedAndRequest(Manifest.permission.CAMERA, PERMISSION_CODE.CAMERA))
                    if (isPermissionGrantedAndRequest(Manifest.permission.RECORD_AUDIO, PERMISSION_CODE.RECORD_AUDIO)) {
                        refreshCameraViewStatus();
                    }
            }
        });
    }


    /**
     * Setting the offscreen limit to the item count keeps every page alive, so switching tabs does
     * not rebuild them; user swiping is then turned off.
     */
    private void init() {
        PrepareMediaAdapter adapter = new PrepareMediaAdapter(requireActivity());
        viewpager.setAdapter(adapter);
        viewpager.setOffscreenPageLimit(adapter.getItemCount());
        pagerSlidingTabStrip.setViewPager(viewpager);
        setPagerUserInputEnabled(false);
        cameraView.setVisibility(View.INVISIBLE);
        MLog.h(TAG + ", init :  mCurrentPage=" + mCurrentPage);
    }

    /**
     * Returns quietly when the pager has not been bound yet, since it is only assigned in
     * onViewCreated.
     */
    void setPagerUserInputEnabled(boolean enable) {
        if (viewpager == null)
            return;
        MLog.h(TAG + ", setPagerUserInputEnabled... enable=" + enable);
        viewpager.setUserInputEnabled(enable);
    }

    /**
     * For example, with mCurrentPage 0 the camera is stopped and then hidden; with mCurrentPage 1
     * it is made visible before start is called.
     */
    private void refreshCameraViewStatus() {
        MLog.h(TAG + ", refreshCameraViews 1:  mCurrentPage=" + mCurrentPage);
        MLog.h(TAG + ", refreshCameraViews 2:  mCurrentPage=" + mCurrentPage);
        if (mCurrentPage == 0) {
            cameraView.stop();
            cameraView.setVisibility(View.INVISIBLE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
            cameraView.start();
        }
    }


    /**
     * Restarts the camera only when it is not already running, a page has been selected, that page
     * is not 0, and the latest permission result was a grant.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            if (!cameraView.isStarted()) {
                if (isInit && mCurrentPage != 0)
                    if (isGrant) {
                        cameraView.start();
                    }
            }
        }
    }

    /**
     * Stops the camera before the superclass pause, and only when it is running and the latest
     * permission result was a grant.
     */
    @Override
    public void onPause() {
        if (cameraView != null) {
            if (cameraView.isStarted()) {
                if (isGrant) {
                    cameraView.stop();
                }
            }
        }
        super.onPause();
    }
    /**
     * Null until onViewCreated has run.
     */
    public CameraView getCamera() {
        return this.cameraView;
    }


    /**
     * Holds the outcome of the most recent permissionGranted call for any request code; false
     * until the first callback.
     */
    private boolean isGrant;

    /**
     * A grant for the storage code re-runs init, a camera grant moves on to the audio check, and
     * an audio grant refreshes the camera. On a denial, any code other than camera or audio gets
     * the storage message.
     */
    @Override
    protected void permissionGranted(int permissionRequestCode, boolean isGranted) {
        MLog.h(TAG + ", permissionGranted... permissionRequestCode=" + permissionRequestCode + ", isGranted=" + isGranted);
        if (isGranted) {
            isGrant = true;
            if (permissionRequestCode == PERMISSION_CODE.READ_EXTERNAL_STORAGE) {
                init();
            } else if (permissionRequestCode == PERMISSION_CODE.CAMERA) {
                if (isPermissionGrantedAndRequest(Manifest.permission.RECORD_AUDIO, PERMISSION_CODE.RECORD_AUDIO)) {
                    refreshCameraViewStatus();
                }
            } else if (permissionRequestCode == PERMISSION_CODE.RECORD_AUDIO) {
                refreshCameraViewStatus();
            }
        } else {
            isGrant = false;
            String message = permissionRequestCode == PERMISSION_CODE.CAMERA ? getString(R.string.permission_access_camera) : permissionRequestCode == PERMISSION_CODE.RECORD_AUDIO ? getString(R.string.permission_access_audio) : getString(R.string.permission_access_storage);
            AlertVerticalDialog alert = new AlertVerticalDialog(mContext, null, message, null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int button) {
                    // Button 1 opens this app's system settings page, built from the package name,
                    // and then finishes the host activity.
                    if (button == 1) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + mContext.getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        ((AppCompatActivity) mContext).finish();
                    }
                }
            };
            // A transparent window background lets only the dialog's own layout show.
            if (alert.getWindow() != null) {
                alert.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
            }
            alert.show();
            // Not cancelable, so the dialog goes away only through its button.
            alert.setCancelable(false);
        }
    }


    public ArrayList<String> getItemsSelected() {
        return new PhotoPickerFragment().getItemsSelected();
    }



}
