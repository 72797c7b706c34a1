/*
 * Callback for a tap on an item in the grid, with its adapter position.
 */
package avalon.clockvault.imagepicker.listener;

import android.view.View;

public interface ImageSelectListener {
    void onImageClick(View view, int position);
}
