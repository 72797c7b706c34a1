// Stands in for SlideFragment of the material-intro-screen library (agency.tango.materialintroscreen),
// which no reachable registry serves: one page of a MaterialIntroActivity.
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public abstract class SlideFragment extends Fragment {

    /** Colour resource of the page background. */
    public abstract int backgroundColor();

    /** Colour resource of the Back/Next buttons' text. */
    public abstract int buttonsColor();

    /** False keeps the user on this slide; Next and swiping then show cantMoveFurtherErrorMessage. */
    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
