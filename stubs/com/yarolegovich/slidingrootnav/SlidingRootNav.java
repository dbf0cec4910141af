// Replacement for the SlidingRootNav library: the menu that inject() put behind the content.
package com.yarolegovich.slidingrootnav;

public interface SlidingRootNav {

    void openMenu();

    void closeMenu();
}
