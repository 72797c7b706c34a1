/*
 * getEntries returns the list itself, not a copy, so changes made through it stay here.
 */
package avalon.projectstar.clock.android.data;

import java.util.ArrayList;

import avalon.clockvault.clockvault.ClockVaultApplication;

/**
 * Decrypted image files kept while the vault is open; ClockVaultApplication.startPreload deletes them.
 */
public class BitmapCache {
	private final ArrayList<ClockVaultApplication.PathHolder> entries = new ArrayList<ClockVaultApplication.PathHolder>();

	public ArrayList<ClockVaultApplication.PathHolder> getEntries() {
		return entries;
	}
}
