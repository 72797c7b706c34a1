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
        View view = inflater.inflate(R.layout.c_intro_slide, container, false);
        ((TextView) view.findViewById(R.id.txt_slide_title)).setText(R.string.intro_welcome_title);
        ((TextView) view.findViewById(R.id.txt_slide_desc)).setText(R.string.intro_welcome_desc);
        return view;
    }
}
