/*
 * Full-screen viewer for a post's media, configured entirely by intent extras. When the
 * "mime_type" extra is true it plays a video inside a zoomable container, and a tap toggles mute;
 * otherwise it shows an image in a ZoomingImageView. For a purchased image, getOriginalImage sends
 * a server request for the original file, and an expired token is first refreshed and then retried
 * from succeeded. Raw bytes handed to DownloadSuccess are written to a cache file, decoded at a
 * bounded size and displayed. The fields original_width and original_height carry the intent's
 * size into DownloadSuccess, which may overwrite them.
 */
package com.star.pibbledev.main_A_home.imagedetail;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.utility.FileManager;
import com.star.pibbledev.main_A_home.utility.videoview.CustomVideoView;
import com.star.pibbledev.main_A_home.utility.videoview.VideoView;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.videozoomy.VideoTapListener;
import com.star.pibbledev.services.global.customview.videozoomy.VideoZoomy;
import com.star.pibbledev.services.global.customview.zooming.ImageSource;
import com.star.pibbledev.services.global.customview.zooming.ZoomingImageView;
import com.star.pibbledev.services.network.DownloadListener;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ScalingUtilities;
import com.star.pibbledev.services.network.ServerRequest;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LongClickImageView_Activity extends BaseActivity implements View.OnClickListener , DownloadListener, RequestListener
{
    ZoomingImageView zoomingImageView;
    ImageView img_cancel;
    RelativeLayout relative_video;
    private String mImagePath;
    /**
     * Both default to 0 when the extras are absent; a 0 in either makes DownloadSuccess read the
     * real size from the downloaded file instead.
     */
    private int original_width, original_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longclick_imageview);

        // WindowInsetsController exists only from API 30, hence the strict "> Q" check; older
        // releases use FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // hide the status bar
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        zoomingImageView = (ZoomingImageView) findViewById(R.id.zoomingImageView);

        relative_video = (RelativeLayout) findViewById(R.id.relative_video);

        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        ImageLoader imageLoader = ImageLoader.getInstance();

        mImagePath = getIntent().getStringExtra("image_path");
        String mThumbPath = getIntent().getStringExtra("thumb_path");
        original_width = getIntent().getIntExtra("original_width", 0);
        original_height = getIntent().getIntExtra("original_height", 0);
        boolean is_purchased = getIntent().getBooleanExtra("is_purchased", false);
        boolean isRotate = getIntent().getBooleanExtra("is_rotate", false);

        // True selects the video branch, false the image branch.
        boolean mimeType = getIntent().getBooleanExtra("mime_type", false);

        if(mimeType)
        {
            relative_video.setVisibility(View.VISIBLE);
            zoomingImageView.setVisibility(View.GONE);

            CustomVideoView customVideoView = new CustomVideoView(this, Utility.getLocalVideoFileUrl(this, mImagePath), mThumbPath, ImageLoader.getInstance());

            // Keeps the media's aspect ratio at full device width, multiplying before dividing so
            // integer math keeps precision; e.g. width 1080 and media 1920x1080 give
            // 1080*1080/1920 = 607.
            int videoHeight = Constants.g_deviceWidth * getIntent().getIntExtra("media_height", 0) / getIntent().getIntExtra("media_width", 0);

            customVideoView.setLayoutParams(new RelativeLayout.LayoutParams(Constants.g_deviceWidth, videoHeight));

            VideoView videoViewPlay = customVideoView.getVideoView();
            // tag holds whether the video is currently unmuted
            videoViewPlay.setTag(false);

            relative_video.addView(customVideoView);

            // Gestures are attached to the container rather than the video view, so the whole
            // CustomVideoView is zoomed; the tap listener is the only way to change mute here.
            new VideoZoomy.Builder(this)
                    .target(relative_video)
                    .enableImmersiveMode(false)
                    .interpolator(new OvershootInterpolator())
                    .tapListener(new VideoTapListener() {
                        @Override
                        public void onTap(View view) {

                            // The tag starts as false, so the first tap unmutes and stores true,
                            // and the next tap mutes again.
                            if(videoViewPlay.getTag().equals(false)) {

                                videoViewPlay.setMute(false);
                                videoViewPlay.setTag(true);

                            } else {

                                videoViewPlay.setMute(true);
                                videoViewPlay.setTag(false);
                            }
                        }
                    }).register();;
        }
        else
        {
            // Only the image branch can force landscape; the video branch ignores "is_rotate".
            if(isRotate) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            relative_video.setVisibility(View.GONE);
            zoomingImageView.setVisibility(View.VISIBLE);

            zoomingImageView.setMaxScale(10f);

            if(mImagePath != null)
            {
                // Purchased images are fetched as originals through the server; others load the
                // URL in mImagePath directly with ImageLoader.
                if(is_purchased) {
                    getOriginalImage();
                } else {

                    imageLoader.loadImage(mImagePath, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            zoomingImageView.setImage(ImageSource.bitmap(loadedImage));

                            // Fits the bitmap's height to the screen height; e.g. a 1000 px tall
                            // bitmap on a 2000 px screen gives scale 2.0.
                            float scale = (float) Constants.g_deviceHeight / loadedImage.getHeight();

                            zoomingImageView.setScaleAndCenter(scale, new PointF(0, 0));
                        }
                    });
                }
            }
        }
    }

    private void getOriginalImage()
    {
        // With a live token the request goes out now; otherwise a refresh is requested, and
        // succeeded saves it and calls this method again.
        if(Utility.isLifeToken(this))
        {
            String   token = Utility.getReadPref(LongClickImageView_Activity.this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getOriginalImage(LongClickImageView_Activity.this, this, token, mImagePath);

        }
        else
        {
            Utility.requestRefreshToken(LongClickImageView_Activity.this, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation with a fade, matching the close button.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view)
    {
        if(view == img_cancel)
        {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void succeeded(JSONObject data)
    {
        // A response is only acted on when the token is not live, where it is treated as
        // refresh-token data; with a live token it is ignored.
        if(Utility.isLifeToken(this))
        {

        }
        else
        {
            Utility.saveRefreshToken(this, data);
            getOriginalImage();
        }
    }

    @Override
    public void succeedGetArray(JSONArray data)
    {

    }

    @Override
    public void failed(String errorString, int errorCode)
    {
        // With a live token the server's error text is passed to parseError; without one the
        // failure is handled as a network problem.
        if(Utility.isLifeToken(this)) {

            Utility.parseError(this, errorString);

        } else {

            Utility.isNetworkOffline(this);
        }
    }

    @Override
    public void DownloadSuccess(byte[] downloadBytes)
    {
        try {
            InputStream is = new ByteArrayInputStream(downloadBytes);

            File dir = new File(getCacheDir(), "");

            if (!dir.exists()) {
                if (dir.mkdir()) {
                    Toast.makeText(this, "make folder", Toast.LENGTH_SHORT).show();
                }
            }

            // A timestamp name gives each download its own file in the cache directory.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

            // Copies in 1 KB chunks; the finally block closes the output stream even if a write
            // throws.
            try {
                byte[] buffer = new byte[1024];

                int size;

                while ( (size = is.read(buffer)) != -1 ) {
                    bos.write(buffer, 0, size);
                }

                bos.flush();
            } finally {
                bos.close();
            }

            is.close();

            if(file.exists())
            {
                Bitmap b = null;

                String path = file.getPath();

                if(original_width != 0 && original_height != 0)
                {
                    // when both sides exceed 1920, scale down so the longer side is 1920
                    if(original_width > 1920 && original_height > 1920)
                    {
                        // The longer side becomes 1920 and the other keeps the ratio; e.g.
                        // 4000x3000 becomes 1920x1440, since 1920*3000/4000 = 1440.
                        if(original_width > original_height)
                        {
                                original_height = 1920*original_height/original_width;

                                original_width = 1920;
                        }
                        else
                        {
                                original_width = 1920*original_width/original_height;

                                original_height = 1920;
                        }
                    }

                    // FIT scaling decodes the file to fit within the target width and height.
                    b = FileManager.getResizeImage(original_width, original_height, ScalingUtilities.ScalingLogic.FIT, false, path);
                }
                else
                {
                    // size comes packed as width * 100000 + height
                    int widthHeight = FileManager.getSizeBitmap(path);

                    // Unpacks the value, e.g. 120000800 gives width 1200 and height 800; this
                    // holds only while height stays below 100000.
                    int width = widthHeight/100000;
                    int height = widthHeight%100000;

                    // Stored back so the scale below uses the same width the bitmap was decoded
                    // to.
                    original_width = width;
                    original_height = height;

                    b = FileManager.getResizeImage(width, height, ScalingUtilities.ScalingLogic.FIT, false, path);
                }

                if(b != null)
                {
                    zoomingImageView.setImage(ImageSource.bitmap(b));

                    // Fits the image's width to the screen; e.g. a 1080 px wide device and a 1920
                    // px wide image give 0.5625.
                    float scale = (float) Constants.g_deviceWidth / (float) original_width;

                    zoomingImageView.setScaleAndCenter(scale, new PointF(0, 0));
                }
            }
        } catch (IOException e) {
            // On an I/O error nothing is displayed and the view stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public void DownloadFailed(String errorString) {

    }
}
