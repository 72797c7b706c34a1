/*
 * Intro slide that requests the storage, camera, contacts and call permissions in one prompt. The
 * grant button sends a single request with code 23 for six permissions. canMoveFurther allows
 * advancing only while all six are granted, reading the state from the system at each call. The
 * request outcome is also stored in permissionsGranted.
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

public class StoragePermissionSlide extends SlideFragment {
    ImageButton grantButton;
    /**
     * 23 keeps this request apart from ContactPermissionSlide's 11 and the call icon's 1.
     */
    private int permissionRequestCode = 23;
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
    public boolean canMoveFurther() {

        // All six checks must pass; for example, granting everything but CAMERA returns false,
        // which keeps the user on this slide.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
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
        // The layout must contain btn_grant_permission as an ImageButton; the autostart slide's
        // layout uses the same id.
        View view = inflater.inflate(R.layout.c_custom_slide5, container, false);
        grantButton = (ImageButton) view.findViewById(R.id.btn_grant_permission);
        grantButton.setOnClickListener(new StorageGrantClickListener());
        return view;
    }

    private void requestStoragePermissions()
    {
        // shouldShowRequestPermissionRationale is asked only about WRITE_EXTERNAL_STORAGE, and
        // either answer leads to a request for the same six permissions under code 23, so the
        // system prompt appears in both cases.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The array order matters to onRequestPermissionsResult, which reads only index 0, the
            // WRITE_EXTERNAL_STORAGE answer.
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS
                            ,Manifest.permission.CALL_PHONE,Manifest.permission.WRITE_CONTACTS},
                    permissionRequestCode);
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS
                            ,Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS},
                    permissionRequestCode);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == permissionRequestCode)
        {
            // The flag follows the first answer alone; an empty array from a cancelled request
            // sets it false.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            }
            else {
                permissionsGranted = false;
            }
        }
    }

    /**
     * Declared as an inner class so the click can reach this slide's private
     * requestStoragePermissions.
     */
    class StorageGrantClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            requestStoragePermissions();
        }

    }
}
