/*
 * Runs the first-launch intro as a sequence of slides, then records that the intro was shown and
 * moves on to CSecurityQuestionActivity. The slide list is built once in onCreate. The autostart
 * slide is added only when AppSettings.hasAutostartSetting() returns true, and the storage
 * permission slide only on API 23 (M) and above.
 */
package avalon.clockvault.clockvault;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.view.AutoStartSlide;
import avalon.clockvault.clockvault.view.FeaturesSlide;
import avalon.clockvault.clockvault.view.PrivacySlide;
import avalon.clockvault.clockvault.view.SetupSlide;
import avalon.clockvault.clockvault.view.StoragePermissionSlide;
import avalon.clockvault.clockvault.view.WelcomeSlide;

public class CAppIntroActivity extends MaterialIntroActivity {
    /**
     * Points to the most recently created intro activity; nothing in this class resets it.
     */
    public static CAppIntroActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CAppIntroActivity.instance=this;
        addSlide(new WelcomeSlide());
        addSlide(new SetupSlide());
        addSlide(new FeaturesSlide());
        addSlide(new PrivacySlide());
        if(AppSettings.hasAutostartSetting())
            addSlide(new AutoStartSlide());
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
            addSlide(new StoragePermissionSlide());

    }

    @Override
    public void onFinish() {
        // The flag is stored before the next screen starts, and finish() then drops the intro so
        // Back does not return to it.
        AppSettings.setIntroShown(getApplicationContext(), true);
        startActivity(new Intent(getApplicationContext(), CSecurityQuestionActivity.class));
        finish();
    }

}
