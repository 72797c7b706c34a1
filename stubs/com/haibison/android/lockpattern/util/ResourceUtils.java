// Stand-in for android-lockpattern's util.ResourceUtils (the library is not served by any reachable registry).
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtils {

    /** The resource id the theme's attribute points to, or 0 when the theme lacks it. */
    public static int resolveAttribute(Context context, int resId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(resId, value, true)) {
            return value.resourceId;
        }
        return 0;
    }
}
