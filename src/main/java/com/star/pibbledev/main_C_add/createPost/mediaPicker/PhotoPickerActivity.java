package com.star.pibbledev.main_C_add.createPost.mediaPicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.helper.PostMediaHelper;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;

import java.util.ArrayList;

/**
 * Media picker of the post flows. It hosts PrepareMediaFragment (album, photo and video tabs) and
 * hands the picked paths on to CreatePostDetailActivity in the "paths" extra. The flow itself
 * (Constants.g_director, g_directorSub, g_datatype, Globals.mainFeedParams) is set by the screen
 * that opens the picker and is left as it is. The picker stays on the back stack, so the add tile
 * of the detail screen returns here with the selection kept.
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    ImageView img_cancel;
    LinearLayout linear_next;
    TextView txt_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        setLightStatusBar();

        img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        txt_done = findViewById(R.id.txt_done);

        // On recreation the fragment manager restores the picker fragment and the selection is
        // still in PostMediaHelper.aryCachePost. A fresh start begins with no selection in the
        // "All" folder.
        if (savedInstanceState == null) {
            PostMediaHelper.aryCachePost.clear();
            Constants.g_photoDirectory = 0;

            if (getSupportFragmentManager().findFragmentByTag(PrepareMediaFragment.TAG) == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, PrepareMediaFragment.newInstance(), PrepareMediaFragment.TAG)
                        .commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeButtonStatus(!PostMediaHelper.aryCachePost.isEmpty());
    }

    /**
     * Next is enabled, in the main colour, only while something is selected.
     */
    public void changeButtonStatus(boolean isSelected) {
        if (isSelected) {
            linear_next.setEnabled(true);
            txt_done.setTextColor(ContextCompat.getColor(this, R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_done.setTextColor(ContextCompat.getColor(this, R.color.gainsboro_e3e3e3));
        }
    }

    /**
     * The selected paths in selection order, or an empty list when the picker fragment is absent.
     */
    private ArrayList<String> getItemsSelected() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PrepareMediaFragment.TAG);
        if (fragment instanceof PrepareMediaFragment) {
            return ((PrepareMediaFragment) fragment).getItemsSelected();
        }
        return new ArrayList<>();
    }

    private void gotoCreatePostDetail() {
        ArrayList<String> selected = getItemsSelected();
        if (selected == null || selected.isEmpty()) {
            Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.selected_photo_is_none), getString(R.string.ok));
            return;
        }

        ArrayList<String> paths = PostMediaHelper.concatenate(selected);
        // The picked files are the originals; the commerce upload sends them beside the resized
        // media.
        Globals.mainFeedParams.aryOriginalPaths = new ArrayList<>(paths);

        Intent intent = new Intent(this, CreatePostDetailActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_cancel) {
            finish();
            overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
        } else if (view == linear_next) {
            gotoCreatePostDetail();
        }
    }
}
