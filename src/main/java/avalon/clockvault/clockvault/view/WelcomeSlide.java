/*
 * Builds an intro page from two string resource ids. Subclasses pass theirs through the
 * package-private constructor, and the public no-argument one uses the welcome texts. The ids are
 * fixed once and set on the c_intro_slide layout each time the view is made; every page shares the
 * same colours.
 */
package avalon.clockvault.clockvault.view;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;

/**
 * Intro page with a title and a short text; it never holds the user back.
 */
public class WelcomeSlide extends SlideFragment {
    private final int titleId;
    private final int descId;

    public WelcomeSlide() {
        this(R.string.intro_welcome_title, R.string.intro_welcome_desc);
    }

    WelcomeSlide(int titleId, int descId) {
        this.titleId = titleId;
        this.descId = descId;
    }

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.text_clr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false: the fragment's host attaches the returned view.
        View view = inflater.inflate(R.layout.c_intro_slide, container, false);
        ((TextView) view.findViewById(R.id.txt_slide_title)).setText(titleId);
        ((TextView) view.findViewById(R.id.txt_slide_desc)).setText(descId);
        return view;
    }
}
