/*
 * Keeps the list of SlideLayout instances reported as open, so that opening one can close the
 * rest.
 */
package com.bririlor.petbook.widget;

import java.util.ArrayList;
import java.util.List;

public class SlideManager {

    private List<SlideLayout> slides = new ArrayList<>();

    public void onChange(SlideLayout slideLayout, boolean isOpen) {
        if (isOpen) {
            // There is no duplicate check, so a layout reported open twice is listed twice and one
            // remove drops only one copy.
            slides.add(slideLayout);
        } else {
            slides.remove(slideLayout);
        }
    }

    /**
     * 关闭其他列表 已经打开的所有其他 SlideLayout
     */
    public boolean closeAll(SlideLayout slideLayout) {
        if (slides.size() <= 0)
            return false;

        boolean isOpened = false;
        for (int i = 0; i < slides.size(); i++) {
            SlideLayout slide = slides.get(i);

            if (slide != null) {
                if (slide != slideLayout) {
                    slide.close();
                    slides.remove(slide);
                    isOpened = true;
                    // The remove shifts later entries left, so stepping back keeps the next entry
                    // from being skipped.
                    i--;
                }
            }
        }
        return isOpened;
    }
}
