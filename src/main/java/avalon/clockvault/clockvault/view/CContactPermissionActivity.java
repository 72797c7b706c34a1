/*
 * Hosts a one-slide intro that asks for the call and contact permissions.
 */
package avalon.clockvault.clockvault.view;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.os.Bundle;

public class CContactPermissionActivity extends MaterialIntroActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(new ContactPermissionSlide());
    }

    /**
     * Not calling super means a back press never closes this screen.
     */
    @Override
    public void onBackPressed() {
        //do not finish activity on back press
    }
}
