/*
 * Draws section headers over a RecyclerView, using one inflated header view that is reused for
 * every header. getItemOffsets reserves mHeaderOffset pixels above each item that the callback
 * marks as a section start. onDrawOver walks the visible children in order, sets the header title
 * from the callback, and draws the header above a child where the title changes or a new section
 * begins. In sticky mode the header's position is clamped at the list's top, so the topmost
 * section's title stays visible.
 */
package com.star.pibbledev.main_E_more.myFeed;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;

public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    SectionCallback mSectionCallback;
    View headerView;
    TextView txt_title;
    /**
     * The header is drawn ending at the child's top, so this gap clears it only when it equals the
     * header's height.
     */
    int mHeaderOffset;
    boolean mIsSticky;

    public RecyclerSectionItemDecoration(int headerOffset, boolean isSticky, SectionCallback sectionCallback) {
        this.mHeaderOffset = headerOffset;
        this.mIsSticky = isSticky;
        this.mSectionCallback = sectionCallback;
    }

    private View inflateHeaderView(RecyclerView recyclerView) {
        return LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_myfeed_title, recyclerView, false);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int pos = parent.getChildAdapterPosition(view);
        if (mSectionCallback.isSection(pos)) {
            outRect.top = mHeaderOffset;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The header is inflated and measured on the first draw because it needs the parent for
        // context and width; later draws reuse it at that first measured size.
        if (headerView == null) {
            headerView = inflateHeaderView(parent);
            txt_title = headerView.findViewById(R.id.txt_title);
            fixLayoutSize(headerView, parent);
        }

        // The first visible child gets a header when its title is non-empty or it starts a
        // section; after that, a header is drawn only where the title differs from the last one
        // drawn or a section starts.
        CharSequence previousHeader = "";
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            CharSequence title = mSectionCallback.getSectionHeader(position);
            txt_title.setText(title);
            if (!previousHeader.equals(title) || mSectionCallback.isSection(position)) {
                drawHeader(c, child, headerView);
                previousHeader = title;
            }

        }
    }

    private void drawHeader(Canvas c, View child, View headerView) {
        // save and restore keep this header's translation from shifting later drawing on the
        // canvas.
        c.save();
        if (mIsSticky) {
            // Clamped at 0: with child top 20 and header height 60, the translation is max(0, -40)
            // = 0, so the header stays pinned at the top instead of scrolling out.
            c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
        } else {
            // Without clamping, the same numbers translate by -40, drawing the header partly above
            // the visible edge.
            c.translate(0, child.getTop() - headerView.getHeight());
        }
        headerView.draw(c);
        c.restore();
    }

    private void fixLayoutSize(View view, ViewGroup parent) {

        // The width is exactly the parent's width and the height is unspecified, so the header
        // takes its natural height; getChildMeasureSpec then subtracts the parent's padding and
        // applies the header's own layout params.
        @SuppressLint("WrongConstant") int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        @SuppressLint("WrongConstant") int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width
        );
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height
        );

        view.measure(childWidthSpec, childHeightSpec);
        // Laid out at the origin, because drawHeader positions it by translating the canvas rather
        // than by layout.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public interface SectionCallback {
        boolean isSection(int position);
        CharSequence getSectionHeader(int position);
    }
}
