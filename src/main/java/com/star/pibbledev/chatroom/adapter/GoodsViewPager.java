/*
 * Shows one image slide in a pager with optional metadata captions. newInstance packs the
 * thumbnail source, resolution and dpi into the fragment's arguments Bundle, which Android keeps
 * when the fragment is recreated. onCreateView reads these values back, has the shared Universal
 * Image Loader instance load the thumbnail into the image view, and fills the three caption lines
 * only when a resolution was given.
 */
package com.star.pibbledev.chatroom.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;

public class GoodsViewPager extends Fragment {

    ImageLoader mImageLoader;
    String mThumbnail, mResolution, mDpi;

    // newInstance constructor for creating fragment with arguments
    public static GoodsViewPager newInstance(String src, String resolution, String dpi) {
        GoodsViewPager fragmentImageSlide = new GoodsViewPager();
        Bundle args = new Bundle();
        args.putString("thumbnail", src);
        args.putString("resolution", resolution);
        args.putString("dpi", dpi);
        fragmentImageSlide.setArguments(args);
        return fragmentImageSlide;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slide, container, false);
        ImageView iv_slide = view.findViewById(R.id.img_slide);

        TextView txt_resolution = view.findViewById(R.id.txt_resolution);
        TextView txt_dpi = view.findViewById(R.id.txt_dpi);
        TextView txt_jpg = view.findViewById(R.id.txt_jpg);

        mThumbnail = requireArguments().getString("thumbnail");
        mResolution = requireArguments().getString("resolution");
        mDpi = requireArguments().getString("dpi");
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.displayImage(requireArguments().getString("thumbnail"), iv_slide);

        // Only resolution is tested. With resolution "1920x1080" the first line reads the
        // resolution label, then 1920x1080, then the pixel label. The dpi is printed as given, and
        // the format line always says JPEG.
        if(mResolution != null) {
            txt_resolution.setText(String.format("%s %s %s", getString(R.string.resolution), mResolution, getString(R.string.pixel)));
            txt_dpi.setText(String.format("%s %s", getString(R.string.dpi), mDpi));
            txt_jpg.setText(String.format("%s %s", getString(R.string.files_format), "JPEG"));
        }
        else {
            txt_resolution.setVisibility(View.GONE);
            txt_dpi.setVisibility(View.GONE);
            txt_jpg.setVisibility(View.GONE);
        }

        return view;
    }
}
