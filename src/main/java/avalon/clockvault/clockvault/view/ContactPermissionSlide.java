/*
 * Intro slide that asks for CALL_PHONE, READ_CONTACTS and WRITE_CONTACTS together. The grant
 * button sends one runtime request with code 11. canMoveFurther lets the intro advance only while
 * all three are granted, checking live state each time rather than a stored flag.
 * onRequestPermissionsResult records the outcome in permissionsGranted.
 */
package avalon.clockvault.clockvault.view;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import avalon.clockvault.clockvault.R;

public class ContactPermissionSlide extends SlideFragment {
    ImageButton grantButton;
    /**
     * 11 tells this slide's result apart from other requests, such as StoragePermissionSlide's 23.
     */
    private int permissionRequestCode = 11;
    boolean permissionsGranted = false;

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.text_clr;
    }

    @Override
    public boolean canMoveFurther()
    {
        // Re-reads permission state on every call, so grants made in system settings count too;
        // one denied permission of the three keeps the user on this slide.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c_contact_permission_slide, container, false);
        grantButton = (ImageButton) view.findViewById(R.id.btn_grant_permission_contact_permission);
        grantButton.setOnClickListener(new ContactGrantClickListener());
        return view;
    }

    private void requestContactPermissions()
    {
        // The request is made on the host activity, so the answers arrive through the activity's
        // permission callback with code 11.
        android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},
                permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == permissionRequestCode)
        {
            // Only the first answer, for CALL_PHONE, sets the flag; an empty result array, as
            // delivered when the request is cancelled, sets it false.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            }
            else {
                permissionsGranted = false;
            }
        }
    }

    class ContactGrantClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            requestContactPermissions();
        }

    }
}
