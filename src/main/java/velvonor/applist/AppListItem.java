/*
 * A row record whose fields can be changed. Any row with a package name is lockable, so a null
 * package marks a title row.
 */
package velvonor.applist;

import android.graphics.drawable.Drawable;

/**
 * One row of the app-lock list: a section title (no package, not lockable), the Wi-Fi and Bluetooth
 * rows ("com.wifi" / "com.bt"), or an installed app.
 */
public class AppListItem {

    public String packageName;
    public String label;
    public Drawable icon;
    public boolean locked;

    AppListItem(String packageName, String label, Drawable icon, boolean locked) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.locked = locked;
    }

    public boolean isLockable() {
        return packageName != null;
    }
}
