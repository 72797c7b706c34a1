/*
 * Passes the privacy title and text resources to WelcomeSlide, which builds the view and colours.
 */
package avalon.clockvault.clockvault.view;

import avalon.clockvault.clockvault.R;

/**
 * Intro page with a title and a short text; it never holds the user back.
 */
public class PrivacySlide extends WelcomeSlide {

    public PrivacySlide() {
        super(R.string.intro_privacy_title, R.string.intro_privacy_desc);
    }
}
