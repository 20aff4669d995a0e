// Stand-in for the introduction library's IntroductionBuilder (not served): starts IntroductionActivity with the slides.
package com.rubengees.introduction;

import android.app.Activity;
import android.content.Intent;

import com.rubengees.introduction.entity.Slide;

import java.util.ArrayList;
import java.util.List;

public class IntroductionBuilder {
    private final Activity activity;
    private ArrayList<Slide> slides;

    public IntroductionBuilder(Activity activity) {
        this.activity = activity;
    }

    public IntroductionBuilder withSlides(List<Slide> slides) {
        this.slides = new ArrayList<>(slides);
        return this;
    }

    public void introduceMyself() {
        // Starts the slides without asking for a result, unlike the library, which starts them for
        // one.
        activity.startActivity(new Intent(activity, IntroductionActivity.class).putExtra(IntroductionActivity.EXTRA_SLIDES, slides));
    }
}
