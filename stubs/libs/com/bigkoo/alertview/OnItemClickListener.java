/*
 * Stand-in for the AlertView library (com.bigkoo.alertview.OnItemClickListener): the callback of an AlertView. position is the
 * index of the tapped button, destructive buttons first, then the others; the Cancel button gives -1.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
