/*
 * StyleSpan that always adds bold to the requested style, so ITALIC becomes BOLD_ITALIC and NORMAL
 * becomes BOLD.
 */
package com.evtanix.stocknews.tools;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * 加粗文字的 Span
 */
public class BoldStyleSpan extends StyleSpan {

    public BoldStyleSpan(int style) {
        super(style | Typeface.BOLD);
    }
}
