/*
 * Backs a grid of device photos and videos that the user taps to pick, and numbers each pick in
 * the order it was made. Picks live in the caller's map from adapter position to pick number.
 * Binding reads that map to draw each tile's checkbox and number. A tap adds or removes an entry,
 * uncheck renumbers the rest, and the registered listener is told a moment later. A new pick's
 * number and the selection limit both come from the size of PostMediaHelper.aryCachePost, so the
 * numbers shown stay consistent only while that list grows and shrinks along with the map.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.component.SelectableAdapter;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.helper.PostMediaHelper;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.Photo;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SelectableAdapter receives the photo list and the list of selected paths, and its
 * toggleSelection is called on every tap before the pick is numbered here.
 */
public class PhotoGridAdapter extends SelectableAdapter<PhotoGridAdapter.PhotoViewHolder, Photo> {
    /**
     * This is the only view type getItemViewType reports, and onBindViewHolder checks for it
     * before drawing a photo tile.
     */
    private static final int ITEM_TYPE_PHOTO           = 101;
    /**
     * This limit is compared with the picks of every folder (PostMediaHelper.aryCachePost), so taps
     * on unselected tiles are ignored once ten are picked.
     */
    private static final int MAX_SELECTION_NUMBER      = 10;

    private final Context mContext;

    /**
     * Holds the adapter position minus one of the latest pick, or of the highest-numbered pick
     * after a removal, and is reset to 0 once nothing is picked.
     */
    private int        mSelectPosition = 0;
    /**
     * Maps an adapter position to its 1-based pick number. It is the same map object the caller
     * passed in, so changes made here and by the caller are seen by both.
     */
    final HashMap<Integer, Integer>    mMap;
    /**
     * onUnSelected also receives the pick number the photo held, and by the time it runs the
     * higher numbers have already been shifted down.
     */
    public interface OnItemClickPhotoGridListener{
        void onSelected(Photo photo, int index);
        void onUnSelected(Photo photo, int index, int selectNumber);
    }
    OnItemClickPhotoGridListener mItemClickPhotoGridListener;

    public PhotoGridAdapter(Context context, ArrayList<Photo> photos, ArrayList<String> arySelectedPaths, HashMap<Integer, Integer> pos_map) {
        super(photos, arySelectedPaths);
        mContext = context;
        mMap = pos_map;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_photo_layout, parent, false);

        return new PhotoViewHolder(view);
    }
    /**
     * Called after the pick numbered unselect_index was removed from mMap. For example, {3:1, 7:2,
     * 9:3} with position 7 removed becomes {3:1, 9:2}, the top pick is position 9, and
     * mSelectPosition becomes 8.
     */
    private void uncheck(int unselect_index) {
        // With no picks left there is nothing to renumber, so only the selection position falls
        // back to 0 and no redraw is requested here.
        if(mMap.isEmpty()) {
            onSelectChanged(0);
        }
        else {
            // shift down the selection numbers above the removed one and remember the position holding the highest number
            int nTopIndex=-1, nTopPos=0;
            Iterator<Map.Entry<Integer, Integer>> iterator = mMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> entry = iterator.next();
                Integer nPos = entry.getKey();
                Integer nIndex = entry.getValue();
                // HashMap allows null keys and values, and such entries are neither renumbered nor
                // considered for the top pick.
                if(nPos==null || nIndex==null) {
                    continue;
                }

                if(nIndex >= unselect_index) {
                    nIndex--;
                    // Replacing the value of an existing key is not a structural change to the
                    // HashMap, so this put does not disturb the running iterator.
                    mMap.put(nPos, nIndex);
                }
                // Starting nTopIndex at -1 makes the first valid entry count, and <= lets a later
                // entry win a tie.
                if(nTopIndex <= nIndex) {
                    nTopPos = nPos;
                    nTopIndex = nIndex;
                }
            }
            // Stored as position minus one, the same form onSelectChanged(index-1) uses when
            // picking; if every entry was skipped, nTopPos stays 0 and this gives -1.
            mSelectPosition = nTopPos - 1;
            // A full redraw is needed because any number of other tiles may now show a lower
            // number.
            notifyDataSetChanged();
        }
    }

    /**
     * Only records the position and requests no redraw.
     */
    final void onSelectChanged(int position) {
        if(mSelectPosition == position) return;
        mSelectPosition = position;
    }
    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        if(getItemViewType(position) == ITEM_TYPE_PHOTO){
            final Photo photo = getItems().get(position);
            Uri uri = Uri.fromFile(new File(photo.getPath()));
            // Glide loads the thumbnail asynchronously from the local file into this tile.
            Glide.with(mContext).load(uri).into(holder.img_photo);

            // MIME types look like "video/mp4", so the part before the slash decides whether the
            // tile shows a duration label; a type without a slash is compared whole.
            List<String> arySplit = Arrays.asList(photo.getMimeType().split("/"));
            if(arySplit.size() > 0 && arySplit.get(0).equalsIgnoreCase("video")) {
                holder.txt_videoLength.setVisibility(View.VISIBLE);
                String strLength = Utility.getTimeFromMS(photo.getDuration());
                holder.txt_videoLength.setText(strLength);
            }
            else {
                holder.txt_videoLength.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(v -> {
                toggleSelection(photo);
                // The position is read from the holder on each tap rather than taken from binding
                // time, because the tile may have moved since it was bound.
                int index = holder.getAbsoluteAdapterPosition();
                if(isPhotoSelected(index)) {
                    holder.frame_checkbox.setSelected(false);
                    holder.txt_num.setText("");

                    // remove returns the pick number this position held. String.valueOf turns it
                    // into text for Utils.tryParseInt0, and it is read before uncheck renumbers
                    // the others.
                    final int selectNumber = Utils.tryParseInt0(String.valueOf(mMap.remove(index)));
                    uncheck(selectNumber);
                    // The listener is posted 20 ms later on the main thread, so it runs after this
                    // click handler has returned.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if(mItemClickPhotoGridListener != null) {
                            mItemClickPhotoGridListener.onUnSelected(photo, index, selectNumber);
                        }
                    }, 20);
                }
                else {
                    // The cache size also sets the new pick number below: with 4 cached picks the
                    // tile is stored and labelled as 5.
                    if (PostMediaHelper.aryCachePost.size() < MAX_SELECTION_NUMBER) {
                        if(arySplit.size() > 0 && arySplit.get(0).equalsIgnoreCase("video")) {
                            long longMS = photo.getDuration();
                            // A video longer than the configured maximum can still be picked, but
                            // only after the user confirms in the dialog.
                            if(longMS > Constants.MAX_VIDEO_DURATION_MILLISEC) {
                                AlertHorizontalDialog dlg = new AlertHorizontalDialog(mContext, mContext.getString(R.string.oh_snap), mContext.getString(R.string.video_length_message), mContext.getString(R.string.cancel), mContext.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                                    @Override
                                    public void onClickButton(int which) {
                                        // Only button index 1 records the pick; any button closes
                                        // the dialog. On this path the listener is called at once,
                                        // without the 20 ms delay used elsewhere.
                                        if (which == 1) {
                                            mMap.put(index, PostMediaHelper.aryCachePost.size() + 1);

                                            holder.frame_checkbox.setSelected(true);
                                            holder.txt_num.setText(String.valueOf(mMap.get(index)));
                                            onSelectChanged(index-1);
                                            if(mItemClickPhotoGridListener != null) {
                                                mItemClickPhotoGridListener.onSelected(photo, index);
                                            }
                                        }

                                        dismiss();
                                    }
                                };
                                // A transparent window background means only the dialog's own
                                // layout is drawn, with no default window frame behind it.
                                if (dlg.getWindow() != null)
                                    dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dlg.show();
                                dlg.setCancelable(true);
                            }
                            else {
                                mMap.put(index, PostMediaHelper.aryCachePost.size() + 1);

                                holder.frame_checkbox.setSelected(true);
                                holder.txt_num.setText(String.valueOf(mMap.get(index)));

                                onSelectChanged(index-1);
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if(mItemClickPhotoGridListener != null) {
                                        mItemClickPhotoGridListener.onSelected(photo, index);
                                    }
                                }, 20);
                            }
                        }
                        else {
                            mMap.put(index, PostMediaHelper.aryCachePost.size() + 1);

                            holder.frame_checkbox.setSelected(true);
                            holder.txt_num.setText(String.valueOf(mMap.get(index)));

                            onSelectChanged(index-1);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if(mItemClickPhotoGridListener != null) {
                                    mItemClickPhotoGridListener.onSelected(photo, index);
                                }
                            }, 20);
                        }
                    }
                }
            });
            // Checkbox and number are redrawn from mMap for this position on every bind, so a
            // recycled holder does not keep another tile's mark.
            if(isPhotoSelected(position)) {
                holder.frame_checkbox.setSelected(true);
                holder.txt_num.setText(String.valueOf(mMap.get(position)));
            } else {
                holder.frame_checkbox.setSelected(false);
                holder.txt_num.setText("");
            }
            holder.frame_checkbox.setVisibility(View.VISIBLE);
        }
        else {
            holder.frame_checkbox.setVisibility(View.INVISIBLE);
            final Photo photo = getItems().get(mSelectPosition);
            Glide.with(mContext).load(Uri.fromFile(new File(photo.getPath()))).into(holder.img_photo);
        }
    }

    /**
     * Selection is keyed by adapter position, so inserting or removing photos without updating
     * mMap would move marks onto other tiles.
     */
    private boolean isPhotoSelected(final int index) {
        return mMap.containsKey(index);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_PHOTO;
    }

    public void setItemClickPhotoGridListener(OnItemClickPhotoGridListener listener) {
        mItemClickPhotoGridListener = listener;
    }

    /**
     * Looks up the tile's views once per holder so that binding does not search the layout again.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView img_photo;
        View frame_checkbox;
        TextView txt_num;
        TextView txt_videoLength;

        PhotoViewHolder(View view) {
            super(view);
            img_photo = view.findViewById(R.id.img_photo);
            frame_checkbox = view.findViewById(R.id.frame_checkbox);
            txt_num = view.findViewById(R.id.txt_num);
            txt_videoLength = view.findViewById(R.id.txt_videoLength);
        }
    }
}
