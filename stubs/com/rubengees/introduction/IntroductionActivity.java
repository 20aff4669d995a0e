// Stand-in for the introduction library's slide screen (not served): one slide at a time, the button goes on, the last finishes.
package com.rubengees.introduction;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rubengees.introduction.entity.Slide;

import java.util.List;

public class IntroductionActivity extends Activity {
    static final String EXTRA_SLIDES = "slides";
    private List<Slide> slides;
    private int index;
    private LinearLayout root;
    private TextView title;
    private TextView description;
    private ImageView image;
    private Button next;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slides = (List<Slide>) getIntent().getSerializableExtra(EXTRA_SLIDES);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        title = new TextView(this);
        title.setTextSize(24);
        description = new TextView(this);
        image = new ImageView(this);
        next = new Button(this);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (++index < slides.size()) {
                    show();
                } else {
                    // Finishes without calling setResult, unlike the library, which reports
                    // RESULT_OK after the last slide.
                    finish();
                }
            }
        });
        root.addView(image, 192, 192);
        root.addView(title);
        root.addView(description);
        root.addView(next);
        setContentView(root);
        show();
    }

    private void show() {
        Slide slide = slides.get(index);
        root.setBackgroundColor(getResources().getColor(slide.color));
        image.setImageResource(slide.image);
        title.setText(slide.title);
        description.setText(slide.description);
        next.setText(index + 1 < slides.size() ? "\u2192" : "\u2713");
    }
}
