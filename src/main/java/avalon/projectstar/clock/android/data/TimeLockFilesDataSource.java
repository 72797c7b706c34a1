/*
 * Binds the shared TimeLockDataSource row access to the "files" table and adds nothing of its own.
 */
package avalon.projectstar.clock.android.data;

import android.content.Context;

/**
 * The vault's files table.
 */
public class TimeLockFilesDataSource extends TimeLockDataSource {
	public TimeLockFilesDataSource(Context context) {
		super(context, "files");
	}
}
