// Stand-in for the introduction library's IntroductionBuilder (not served): starts IntroductionActivity with the slides.
package com.rubengees.introduction;

import android.app.Activity;
import android.content.Intent;

import com.rubengees.introduction.c.b;

import java.util.ArrayList;
import java.util.List;

public class IntroductionBuilder {
    private final Activity activity;
    private ArrayList<b> slides;

    public IntroductionBuilder(Activity activity) {
        this.activity = activity;
    }

    /** withSlides */
    public IntroductionBuilder a(List<b> slides) {
        this.slides = new ArrayList<>(slides);
        return this;
    }

    /** introduceMyself */
    public void a() {
        activity.startActivity(new Intent(activity, IntroductionActivity.class).putExtra(IntroductionActivity.EXTRA_SLIDES, slides));
    }
}
