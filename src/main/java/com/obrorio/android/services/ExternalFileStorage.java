/*
 * Places the shared file storage under the app's external files directory and adds a partials
 * subdirectory, which clean removes after the base directories.
 */
package com.obrorio.android.services;

import android.content.Context;

import java.io.File;

public class ExternalFileStorage extends FileStorage {
	private static final String DIR_TMP_PARTIALS = "partials";

	private final Context context;

	public ExternalFileStorage(Context context) {
		this.context = context;
	}

	@Override
	protected String getStorageDir() {
		final File dir = context.getExternalFilesDir(null);
		// Null when no external files directory is available.
		return dir != null ? dir.getAbsolutePath() : null;
	}

	@Override
	public void clean() {
		super.clean();
		deleteRecursive(new File(getStorageDir(), DIR_TMP_PARTIALS));
	}

	public File getPartialsTmpDir() {
		return initSubdir(DIR_TMP_PARTIALS);
	}
}
