package avalon.clockvault.clockvault.view;

import android.content.DialogInterface;

import avalon.clockvault.clockvault.prefs.AppSettings;

class AutoStartEnableClickListener implements DialogInterface.OnClickListener
{
    final AutoStartSlide owner;

    AutoStartEnableClickListener(AutoStartSlide owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Opens the maker's autostart settings using the application context, then closes the dialog. Cancel only
        // closes it.
        AppSettings.openAutostartSettings(owner.getActivity().getApplicationContext());
        dialog.cancel();
    }
}
