/*
 * An intro-screen slide that keeps the user from moving on until the PROCESS_OUTGOING_CALLS
 * permission is held. Tapping the grant button calls requestPermission, which asks through the
 * host activity with request code 11. The intro library then calls canMoveFurther, which asks the
 * system for the current permission state each time, and shows cantMoveFurtherErrorMessage when it
 * returns false. onRequestPermissionsResult only records the outcome in permissionGranted.
 */
package avalon.clockvault.clockvault.view;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import avalon.clockvault.clockvault.R;

public class PermissionSlideFragment extends SlideFragment{

    ImageButton grantButton;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult matches it by the
     * literal 11, so both must change together.
     */
    private int permissionRequestCode = 11;

    boolean permissionGranted = false;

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
        // The check runs on every call, so a permission granted elsewhere, such as in system
        // settings, also lets the user move on.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant permission to move further";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.c_hideicon_permission_slide, container, false);
        grantButton = (ImageButton)view.findViewById(R.id.btn_grant_permission_hideicon);
        grantButton.setOnClickListener(new PermissionClickListener());
        return view;
    }

    private void requestPermission(){
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.PROCESS_OUTGOING_CALLS},
                permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                }
                return;
            }
        }
    }


    class PermissionClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            requestPermission();
        }
    }
}
