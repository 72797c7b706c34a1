/*
 * Intro slide that asks the user to let the app auto-start. Tapping the grant button opens a
 * dialog, built on CAppIntroActivity.instance, whose Enable button opens the autostart settings
 * and whose Cancel button closes it. The same tap sets autoStartEnabled, which canMoveFurther
 * returns to let the intro advance.
 */
package avalon.clockvault.clockvault.view;

import agency.tango.materialintroscreen.SlideFragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import avalon.clockvault.clockvault.CAppIntroActivity;
import avalon.clockvault.clockvault.R;

public class AutoStartSlide extends SlideFragment {
    ImageButton grantButton;
    /**
     * Set only by the grant button and held only in memory, so a recreated slide starts false
     * again.
     */
    boolean autoStartEnabled = false;

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.text_clr;
    }

    @Override
    public boolean canMoveFurther() {

        // Passing depends on the grant tap alone, not on which dialog button is chosen: after one
        // tap this is true even if Cancel was pressed.
        if(autoStartEnabled)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant permission to move further";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c_custom_slide6, container, false);
        grantButton = (ImageButton) view.findViewById(R.id.btn_grant_permission);
        grantButton.setOnClickListener(new AutoStartGrantClickListener());
        return view;
    }
    private void showAutoStartDialog()
    {
        // The dialog is built on the static CAppIntroActivity.instance, not on getActivity(). That
        // field must refer to a live activity when the button is tapped.
        AlertDialog.Builder dialog = new AlertDialog.Builder(CAppIntroActivity.instance);

        dialog.setTitle("Auto Start Permission");
        dialog.setMessage(""+getString(R.string.auto_start_per));
        dialog.setCancelable(true);
        dialog.setPositiveButton("ENABLE", new AutoStartEnableClickListener(this));
        dialog.setNegativeButton("CANCEL", new AutoStartCancelClickListener(this));

        AlertDialog enableDialog = dialog.create();
        enableDialog.show();
    }
    class AutoStartGrantClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            showAutoStartDialog();
            // Set right after show(), which returns without waiting for the user's choice, so the
            // flag is already true while the dialog is still open.
            autoStartEnabled = true;
        }

    }
}
