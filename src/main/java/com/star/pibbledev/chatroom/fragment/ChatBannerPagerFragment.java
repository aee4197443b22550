/*
 * Shows one promotional banner slide as an image and reports taps on it. A factory method packs
 * the slide's position, id and thumbnail address into the fragment's arguments, and the
 * view-creation step reads them back under the same keys. The image is loaded into the slide view,
 * which is hidden when loading reports failure. A tap forwards the position and id to whatever
 * click listener was set beforehand.
 */
package com.star.pibbledev.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

public class ChatBannerPagerFragment extends Fragment {
    public static final String TAG = "pbbChatBannerPagerFragment";
    int mPosition;
    int mID;
    String mThumbnail;
    OnClickEventListener mListener;
    public interface OnClickEventListener {
        void clickedPromotion(int position, int id);
    }
    /**
     * Keeping the values in the arguments bundle lets them survive the system recreating the
     * fragment; the keys must match those read in onCreateView.
     */
    public static ChatBannerPagerFragment newInstance(int position, int id, String thumbnail){
        ChatBannerPagerFragment fragment = new ChatBannerPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("id", id);
        bundle.putString("thumbnail", thumbnail);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * The listener lives only in a field, not in the arguments, so a recreated instance has none
     * until this is called again.
     */
    public void setOnClickEventListener(OnClickEventListener listener) {
        mListener = listener;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_banner_slide, container, false);
        ImageView slide = rootView.findViewById(R.id.img_slide);
        mPosition = requireArguments().getInt("position");
        mID = requireArguments().getInt("id");
        mThumbnail = Utils.guardNull(requireArguments().getString("thumbnail"));

        // GONE rather than INVISIBLE, so a slide whose image did not bind takes up no space.
        slide.setVisibility(Utility.bindImageUrlWithGif(getContext(), slide, mThumbnail) ? View.VISIBLE : View.GONE);
        slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.h(TAG + ", setOnClickListener. mPosition=" + mPosition + ", mID=" + mID);
                // Taps with no listener set are only logged and otherwise ignored.
                if (mListener != null) {
                    mListener.clickedPromotion(mPosition, mID);
                }
            }
        });

        return rootView;
    }
}
