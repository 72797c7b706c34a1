/*
 * Intro screen showing a single PermissionSlideFragment slide; the empty onBackPressed ignores
 * Back, so the slide's own controls are the only way forward.
 */
package avalon.clockvault.clockvault;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.os.Bundle;

import avalon.clockvault.clockvault.view.PermissionSlideFragment;

public class CHideIconPermissionActivity extends MaterialIntroActivity {
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(new PermissionSlideFragment());
    }
}
