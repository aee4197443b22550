/*
 * Shows one media item full screen, chosen by intent extras. A true "mime_type" extra puts a
 * CustomVideoView into relative_video, with VideoZoomy pinch zoom and tap-to-toggle mute.
 * Otherwise the zoomable imageView shows either the image loaded by ImageLoader or, for purchased
 * items, an original fetched through getOriginalImage. That fetch arrives in DownloadSuccess,
 * which writes the bytes to a cache file, decodes a size-limited bitmap and sets the zoom. An
 * expired token first routes through a refresh whose reply in succeeded retries the fetch, and
 * original_width and original_height are read in onCreate and overwritten in DownloadSuccess.
 */
package com.star.pibbledev.main_A_home.imageDetail;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.FileManager;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.videoview.CustomVideoView;
import com.star.pibbledev.services.global.customView.videoview.VideoView;
import com.star.pibbledev.services.global.customView.videozoomy.VideoZoomy;
import com.star.pibbledev.services.network.DownloadListener;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ScalingUtilities;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LongClickImageViewActivity extends BaseActivity implements View.OnClickListener, DownloadListener, RequestListener {
    public static final String TAG = "pbbLongClickImageViewActivity";

    SubsamplingScaleImageView imageView;
    RelativeLayout relative_video;
    ImageView img_cancel;

    /**
     * Holds the remote image path or video source from the "image_path" extra; it is also the key
     * sent with the original-image request.
     */
    private String mImagePath;
    /**
     * Expected pixel size from the extras, where 0 means unknown and DownloadSuccess reads the
     * size from the saved file instead; both fields are rewritten there to the size actually
     * requested from the decoder.
     */
    private int original_width, original_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longclick_imageview);

        // Android 11 and later hide the status bar through WindowInsetsController, while older
        // versions fall back to the full-screen window flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Disable status bar (full screen)
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            // Disable status bar (full screen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        imageView = findViewById(R.id.imageView);
        relative_video = findViewById(R.id.relative_video);

        img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        ImageLoader imageLoader = ImageLoader.getInstance();

        mImagePath = getIntent().getStringExtra("image_path");
        String mThumbPath = getIntent().getStringExtra("thumb_path");
        original_width = getIntent().getIntExtra("original_width", 0);
        original_height = getIntent().getIntExtra("original_height", 0);

        boolean isPurchased = getIntent().getBooleanExtra("is_purchased", false);
        boolean isRotate = getIntent().getBooleanExtra("is_rotate", false);

        // The "mime_type" extra is read as a boolean: true selects the video branch, and the
        // rotate, purchase and image handling below are then skipped.
        boolean isVideo = getIntent().getBooleanExtra("mime_type", false);
        if(isVideo) {
            relative_video.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            CustomVideoView customVideoView;
            String videoUrl = Utility.getLocalVideoFileUrl(this, mImagePath);
            customVideoView = new CustomVideoView(this, videoUrl, mThumbPath, ImageLoader.getInstance());

            int media_height = getIntent().getIntExtra("media_height", 0);
            int media_width = getIntent().getIntExtra("media_width", 0);
            // Height scales with the device width so the video keeps its aspect ratio, e.g. a
            // 1080x1920 source on a 1440-wide screen gets 1920*1440/1080 = 2560.
            int ps_height = media_height * Constants.g_deviceWidth / media_width;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constants.g_deviceWidth, ps_height);
            customVideoView.setLayoutParams(params);

            final VideoView videoView = customVideoView.getVideoView();
            // The tag holds the mute state that the tap listener flips: it starts false, the first
            // tap calls setMute(false) and stores true, and the next tap mutes again and stores
            // false.
            videoView.setTag(false);

            relative_video.addView(customVideoView);
            new VideoZoomy.Builder(this)
                    .target(relative_video)
                    .enableImmersiveMode(false)
                    .interpolator(new OvershootInterpolator())
                    .tapListener(view -> {
                        if(videoView.getTag().equals(false)) {
                            videoView.setMute(false);
                            videoView.setTag(true);
                        } else {
                            videoView.setMute(true);
                            videoView.setTag(false);
                        }
                    })
                    .register();
        } else {
            if (isRotate) {
                // Landscape is forced only for images; the video branch never reads is_rotate.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            relative_video.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Allows zooming up to ten times the source scale.
            imageView.setMaxScale(10);

            if (mImagePath != null) {
                // Purchased items skip ImageLoader and fetch the original through the server,
                // whose bytes reach DownloadSuccess; a null path shows nothing at all.
                if (isPurchased) {
                    getOriginalImage();
                } else {
                    imageLoader.loadImage(mImagePath, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageView.setImage(ImageSource.bitmap(loadedImage));
                            // This scale makes the bitmap fill the screen height, e.g. a device
                            // height of 2340 over a 1170-pixel bitmap gives 2.0; the view is then
                            // centred on the source's top-left corner.
                            float zoom = (float) Constants.g_deviceHeight / loadedImage.getHeight();
                            imageView.setScaleAndCenter(zoom, new PointF((float) 0, (float) 0));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Exits with the same fade animation pair as the cancel button in onClick.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view == img_cancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
    }

    /**
     * Reached as the reply to requestRefreshToken from getOriginalImage. While the stored token is
     * not live, the reply is saved as the new token and the original-image request runs again;
     * with a live token the result is ignored.
     */
    @Override
    public void succeeded (JSONObject objResult){
        if(!Utility.isLifeToken(this)) {
            Utility.saveRefreshToken(this, objResult);

            getOriginalImage();
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        // A failure while the token is not live is handled as a lost session rather than parsed.
        // Otherwise a non-empty error text goes to parseError, an exception from it is only
        // logged, and an empty text calls needReconnectToServer.
        if(!Utility.isLifeToken(this)) {
            Utility.disconnectedReconnectToServer(this);
            return;
        }

        if (!Utils.isEmpty(strError)) {
            try {
                Utility.parseError(this, strError);
            } catch (Exception e) {
                MLog.e("pbbLongClickImageViewActivity, failed... " + "strError=" + strError + ", errorCode=" + errorCode);
            }
        } else {
            Utility.needReconnectToServer(this);
        }
    }

    @Override
    public void DownloadSuccess (byte[] byteResult){
        try {
            InputStream in = new ByteArrayInputStream(byteResult);
            File cacheDir = new File(getCacheDir(), "");

            if(!cacheDir.exists()) {
                if(cacheDir.mkdir()) {
                    Toast.makeText(this, "make folder", Toast.LENGTH_SHORT).show();
                }
            }

            File imageFile = new File(cacheDir, System.currentTimeMillis() +".jpg");

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(imageFile));

            try {
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks until read returns -1; the finally block closes the file
                // even if a write fails.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                out.flush();
            } finally {
                out.close();
            }

            in.close();

            if(imageFile.exists()) {
                String imagePath = imageFile.getPath();

                Bitmap resize_bitmap= null;
                if (original_width != 0 && original_height != 0) {
                    // Only when both sides exceed 1920 is the longer side reduced to 1920 with the
                    // ratio kept, e.g. 4000x3000 becomes 1920x1440 (1920*3000/4000), while
                    // 3000x1000 passes through unchanged.
                    if (original_width > 1920 && original_height > 1920) {
                        if (original_width > original_height) {
                            original_height = 1920 * original_height / original_width;
                            original_width = 1920;
                        } else {
                            original_width = 1920 * original_width / original_height;
                            original_height = 1920;
                        }
                    }
                    resize_bitmap = FileManager.getResizeImage(original_width, original_height, ScalingUtilities.ScalingLogic.FIT, false, imagePath);
                } else {
                    // width and height are packed as width * 100000 + height
                    int nSize = FileManager.getSizeBitmap(imagePath);

                    // Unpacks the size, e.g. 108000720 gives width 1080 and height 720.
                    original_width = nSize / 100000;
                    original_height = nSize % 100000;

                    resize_bitmap = FileManager.getResizeImage(original_width, original_height, ScalingUtilities.ScalingLogic.FIT, false, imagePath);

                }

                // A failed decode leaves the view as it was.
                if (resize_bitmap == null) {
                    return;
                }

                imageView.setImage(ImageSource.bitmap(resize_bitmap));
                // The zoom fits the requested width to the device width, e.g. 1080/1920 = 0.5625,
                // and the view is centred on the top-left corner.
                float zoom = (float) Constants.g_deviceWidth / original_width;
                imageView.setScaleAndCenter(zoom, new PointF((float) 0, (float) 0));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void DownloadFailed(String result) {

    }

    /**
     * Does nothing offline. With an expired token it requests a refresh with this activity as
     * listener, so succeeded re-enters here once the token is saved; otherwise it sends the stored
     * access token and mImagePath to the server.
     */
    private void getOriginalImage() {
        if (!Utility.isOnNetwork(this)) {
            return;
        }

        if (!Utility.isLifeToken(this)) {
            Utility.requestRefreshToken(this, this);
            return;
        }

        String strToken = Utility.getReadPref(this).getStringValue("access_token");

        ServerRequest sRequest = ServerRequest.getSharedServerRequest();
        sRequest.getOriginalImage(this, this, strToken, mImagePath);
    }
}
