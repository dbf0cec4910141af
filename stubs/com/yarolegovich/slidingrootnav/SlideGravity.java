// Replacement for the SlidingRootNav library: the side that the menu opens from.
package com.yarolegovich.slidingrootnav;

public enum SlideGravity {
    LEFT, RIGHT
}
