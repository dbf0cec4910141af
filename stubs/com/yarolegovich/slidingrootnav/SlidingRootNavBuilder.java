// Replacement for the SlidingRootNav library: puts the menu layout behind the activity's content
// and slides, scales and lifts the content aside to show it.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class SlidingRootNavBuilder {

    private final Activity activity;
    private int menuLayout;
    private boolean menuOpened;
    private SlideGravity gravity = SlideGravity.LEFT;
    private int dragDistance;
    private float rootViewScale = 1;
    private int rootViewElevation;
    private int rootViewYTranslation;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layout) {
        menuLayout = layout;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    /**
     * The lock is ignored here; in the library it stops swipes from opening or closing the menu.
     */
    public SlidingRootNavBuilder withMenuLocked(boolean locked) {
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * The saved state is ignored here, whereas the library restores from it whether the menu was
     * open.
     */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        return this;
    }

    public SlidingRootNavBuilder withDragDistance(int dp) {
        dragDistance = dp;
        return this;
    }

    public SlidingRootNavBuilder withRootViewScale(float scale) {
        rootViewScale = scale;
        return this;
    }

    public SlidingRootNavBuilder withRootViewElevation(int dp) {
        rootViewElevation = dp;
        return this;
    }

    public SlidingRootNavBuilder withRootViewYTranslation(int dp) {
        rootViewYTranslation = dp;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        final View content = root.getChildAt(0);
        final View menu = activity.getLayoutInflater().inflate(menuLayout, root, false);
        root.addView(menu, 0);
        SlidingRootNav nav = new SlidingRootNav() {
            @Override
            public void openMenu() {
                slide(content, menu, 1);
            }

            @Override
            public void closeMenu() {
                slide(content, menu, 0);
            }
        };
        // The stub jumps straight to the end state, where the library animates the slide and also
        // follows drags.
        slide(content, menu, menuOpened ? 1 : 0);
        return nav;
    }

    private void slide(View content, View menu, int open) {
        float density = activity.getResources().getDisplayMetrics().density;
        int side = gravity == SlideGravity.LEFT ? 1 : -1;
        float scale = 1 - open * (1 - rootViewScale);
        content.setTranslationX(open * side * dragDistance * density);
        content.setTranslationY(open * rootViewYTranslation * density);
        content.setScaleX(scale);
        content.setScaleY(scale);
        content.setElevation(open * rootViewElevation * density);
        menu.setVisibility(open == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
