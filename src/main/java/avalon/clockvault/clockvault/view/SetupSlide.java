/*
 * Passes the setup title and text resources to WelcomeSlide, which builds the view and colours.
 */
package avalon.clockvault.clockvault.view;

import avalon.clockvault.clockvault.R;

/**
 * Intro page with a title and a short text; it never holds the user back.
 */
public class SetupSlide extends WelcomeSlide {

    public SetupSlide() {
        super(R.string.intro_setup_title, R.string.intro_setup_desc);
    }
}
