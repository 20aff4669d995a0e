// Stand-in for the introduction library's Slide (obfuscated com.rubengees.introduction.c.b, not served): a slide's resources.
package com.rubengees.introduction.c;

import java.io.Serializable;

public class b implements Serializable {
    public int title;
    public int description;
    public int image;
    public int color;

    /** withTitle */
    public b a(int title) {
        this.title = title;
        return this;
    }

    /** withDescription */
    public b b(int description) {
        this.description = description;
        return this;
    }

    /** withImage */
    public b c(int image) {
        this.image = image;
        return this;
    }

    /** withColorResource */
    public b d(int color) {
        this.color = color;
        return this;
    }
}
