// Stands in for MaterialIntroActivity of the material-intro-screen library (agency.tango.materialintroscreen),
// which no reachable registry serves: a ViewPager of SlideFragments with Back and Next/Finish buttons.
// A slide whose canMoveFurther() is false cannot be left forwards; its message is shown instead.
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its whole screen in code: a ViewPager over the slides list, above a bar of Back and Next
 * buttons, with current tracking the shown slide. Subclasses must call addSlide only after
 * super.onCreate, since it uses the adapter made there. A forward move from a slide whose
 * canMoveFurther() is false, by swipe or by Next, is undone and a Toast shows its message. Next on
 * the last slide calls onFinish and then finishes.
 */
public abstract class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<SlideFragment>();
    private LinearLayout root;
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private Button backButton;
    private Button nextButton;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(ViewCompat.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("BACK");
        nextButton = new Button(this);
        nextButton.setId(android.R.id.button1);
        bar.addView(backButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position > current && !slides.get(current).canMoveFurther()) {
                    showError();
                    pager.setCurrentItem(current);
                } else {
                    current = position;
                    refresh();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!slides.get(current).canMoveFurther()) {
                    showError();
                } else if (current == slides.size() - 1) {
                    onFinish();
                    finish();
                } else {
                    pager.setCurrentItem(current + 1);
                }
            }
        });
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        refresh();
    }

    /** Called when Finish is pressed on the last slide, before the activity finishes. */
    public void onFinish() {
    }

    @Override
    public void onBackPressed() {
        if (current == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(current - 1);
        }
    }

    private void showError() {
        Toast.makeText(this, slides.get(current).cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void refresh() {
        SlideFragment slide = slides.get(current);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        int textColor = ContextCompat.getColor(this, slide.buttonsColor());
        backButton.setTextColor(textColor);
        nextButton.setTextColor(textColor);
        backButton.setVisibility(current == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(current == slides.size() - 1 ? "FINISH" : "NEXT");
    }
}
