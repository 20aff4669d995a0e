// Stand-in for the introduction library's Slide (not served): a slide's resources.
package com.rubengees.introduction.entity;

import java.io.Serializable;

public class Slide implements Serializable {
    public int title;
    public int description;
    public int image;
    public int color;

    public Slide withTitle(int title) {
        this.title = title;
        return this;
    }

    public Slide withDescription(int description) {
        this.description = description;
        return this;
    }

    public Slide withImage(int image) {
        this.image = image;
        return this;
    }

    public Slide withColorResource(int color) {
        this.color = color;
        return this;
    }
}
