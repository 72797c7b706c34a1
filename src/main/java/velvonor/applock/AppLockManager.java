/*
 * Keeps each package's lock state as an int in a private shared-preferences file. getLockedApps
 * scans every entry, setLocked writes one entry synchronously, and lockPackage adds a default
 * without overwriting an existing choice.
 */
package velvonor.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * The lock table: one entry per package (and the "com.wifi" / "com.bt" rows), 1 = locked, 0 = unlocked.
 */
public class AppLockManager {

    private final SharedPreferences table;

    public AppLockManager(Context context) {
        table = context.getSharedPreferences("applock_table", Context.MODE_PRIVATE);
    }

    /** Packages whose state is 1. */
    public Collection<String> getLockedApps() {
        Collection<String> locked = new ArrayList<String>();
        for (Map.Entry<String, ?> e : table.getAll().entrySet()) {
            // Only an Integer equal to 1 counts. Entries holding other numbers or other types are
            // skipped.
            if (Integer.valueOf(1).equals(e.getValue())) {
                locked.add(e.getKey());
            }
        }
        return locked;
    }

    public void setLocked(String packageName, int state) {
        // commit() writes synchronously, so a manager created right after this reads the new
        // state.
        table.edit().putInt(packageName, state).commit();
    }

    /** Adds the package with this state only when the table has no entry for it yet. */
    public void lockPackage(String packageName, int state) {
        if (!table.contains(packageName)) {
            setLocked(packageName, state);
        }
    }
}
