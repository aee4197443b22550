/*
 * Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout.ViewBinderHelper), written from the
 * app's callers: it remembers, per item id, whether a recycled SwipeRevealLayout was open and restores that
 * state when the layout is bound to the id again. With setOpenOnlyOne(true), opening one layout closes the
 * other bound layouts.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne = false;

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        // A recycled layout drops the id it was bound to before.
        Iterator<Map.Entry<String, SwipeRevealLayout>> iterator = layouts.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == swipeLayout) {
                iterator.remove();
            }
        }
        layouts.put(id, swipeLayout);

        swipeLayout.setOnOpenStateChangeListener(null);
        if (Boolean.TRUE.equals(openStates.get(id))) {
            swipeLayout.openInstantly();
        } else {
            swipeLayout.close(false);
        }
        swipeLayout.setOnOpenStateChangeListener(new SwipeRevealLayout.OnOpenStateChangeListener() {
            @Override
            public void onOpenStateChanged(SwipeRevealLayout layout, boolean isOpened) {
                openStates.put(id, isOpened);
                if (isOpened && openOnlyOne) {
                    closeOthers(id);
                }
            }
        });
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    private void closeOthers(String openId) {
        for (Map.Entry<String, Boolean> entry : openStates.entrySet()) {
            if (!entry.getKey().equals(openId)) {
                entry.setValue(false);
            }
        }
        for (Map.Entry<String, SwipeRevealLayout> entry : new HashMap<>(layouts).entrySet()) {
            if (!entry.getKey().equals(openId) && entry.getValue().isOpened()) {
                entry.getValue().close(true);
            }
        }
    }
}
