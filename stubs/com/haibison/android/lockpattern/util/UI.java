// Stand-in for android-lockpattern's util.UI (the library is not served by any reachable registry).
package com.haibison.android.lockpattern.util;

import android.view.ViewGroup;
import android.view.Window;

public class UI {

    /** A floating (dialog) window is widened to the screen width; other windows are left alone. */
    public static void adjustDialogSizeForLargeScreens(Window window) {
        if (window.isFloating()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
