// Stand-in for Google Mobile Vision's text block: its text and bounding box.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock {
    private final String text;
    private final Rect box;

    TextBlock(String text, Rect box) {
        this.text = text;
        this.box = box;
    }

    /** The text: words of a line joined by spaces, lines joined by "\n". */
    public String getValue() {
        return text;
    }

    /** The bounding box in the frame's pixels. */
    public Rect getBoundingBox() {
        return box;
    }
}
