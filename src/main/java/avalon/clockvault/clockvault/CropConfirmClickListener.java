/*
 * On tap, takes the current cropped bitmap from the activity's crop view and passes it to the
 * activity's saveBitmap.
 */
package avalon.clockvault.clockvault;

import android.view.View;

class CropConfirmClickListener implements View.OnClickListener {
    final CCropBgActivity activity;

    CropConfirmClickListener(CCropBgActivity cCropBgActivity) {
        this.activity = cCropBgActivity;
    }

    public void onClick(View v) {
        this.activity.saveBitmap(this.activity.cropView.getCroppedImage());
    }
}
