/*
 * Stores assets and configuration as plain files under a root directory that subclasses supply
 * through getStorageDir. Each asset is one file named by its escaped id inside an assets
 * subdirectory. Each configuration scope is one JSON file inside a config subdirectory, named
 * after the scope in lowercase. Asset methods resolve paths through getAssetFile, which creates
 * the assets directory on every call. Config methods check for or create the config directory
 * themselves. clean deletes the video-meta, assets and config trees.
 */
package com.obrorio.android.services;

import android.util.Log;

import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.configuration.Configuration;
import com.obrorio.android.internal.Profiler;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileStorage implements AssetsManager.Storage, Configuration.Storage {
	private static final String DIR_ASSETS = "assets";
	private static final String DIR_VIDEO_META = "video-meta";
	private static final String DIR_CONFIG = "config";

	public void clean() {
		deleteRecursive(new File(getStorageDir(), DIR_VIDEO_META));
		deleteRecursive(new File(getStorageDir(), DIR_ASSETS));
		deleteRecursive(new File(getStorageDir(), DIR_CONFIG));
	}

	@Override
	public void saveAsset(String assetId, InputStream content) {
		Profiler profiler = new Profiler(FileStorage.class, "saveAsset");
		// The profiler is ended in the finally block, so failed saves are timed as well.
		profiler.start();
		File file = getAssetFile(assetId);
		FileOutputStream fout = null;
		try {
			// createNewFile does nothing when the file already exists; opening the stream with
			// append set to false truncates it, so a save replaces earlier content.
			file.createNewFile();
			fout = new FileOutputStream(file, false);
			byte[] buffer = new byte[1024*4];
			while (true) {
				// Copies in 4 KB chunks until read returns -1; content stays open, and closing it
				// is left to the caller.
				int result = content.read(buffer);
				if (result == -1) break;
				fout.write(buffer, 0, result);
			}
		} catch (IOException e) {
			Logger.getRootLogger().createChildLogger(this).e(e);
			// Deletes the partly written file after a failure, so hasAsset does not report a
			// truncated asset.
			file.delete();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					Logger.getRootLogger().createChildLogger(this).e(e);
				}
			}
			profiler.end();
		}
	}

	/**
	 * Files are deleted directly. A directory has its children removed depth first before the
	 * directory itself, because File.delete fails on a non-empty directory. A null or missing path
	 * changes nothing.
	 */
	static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory == null) return;
		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
			return;
		}

		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) deleteRecursive(child);
		}
		fileOrDirectory.delete();
	}

	@Override
	public File getAssetFile(String assetId) {
		// Creates the assets directory as a side effect, so saveAsset can create the file inside
		// it.
		initSubdir(DIR_ASSETS);
		return new File(new File(getStorageDir(), DIR_ASSETS),
				Utils.escapeFileName(assetId));
	}

	@Override
	public byte[] getAsset(String assetId) {
		// Stays null when the file is missing or reading fails, because toByteArray runs only
		// after the whole loop succeeds; callers never get partial bytes.
		byte[] result = null;
		File file = getAssetFile(assetId);
		if (file.exists()) {
			FileInputStream fin = null;
			ByteArrayOutputStream bos = null;
			try {
				byte[] buffer = new byte[1024 * 4];
				bos = new ByteArrayOutputStream();
				fin = new FileInputStream(file);
				while (true) {
					int read = fin.read(buffer);
					if (read == -1) break;
					bos.write(buffer, 0, read);
				}
				result = bos.toByteArray();
			} catch (IOException e) {
				Logger.getRootLogger().createChildLogger(this).e(e);
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ignored) {
					}
				}
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return result;
	}

	@Override
	public void deleteAsset(String assetId) {
		File file = getAssetFile(assetId);
		file.delete();
	}

	@Override
	public long getAssetLastModifiedTime(String assetId) {
		// -1 marks an absent asset, which keeps it apart from any real modification time.
		long result = -1;
		if (getAssetFile(assetId).exists()) {
			result = getAssetFile(assetId).lastModified();
		}
		return result;
	}

	@Override
	public boolean hasAsset(String assetId) {
		return getAssetFile(assetId).exists();
	}

	File initSubdir(String name) {
		File dir = new File(getStorageDir(), name);
		// mkdir creates only this one level, so it needs the storage root to exist already.
		if (!dir.exists()) dir.mkdir();
		return dir;
	}

	protected abstract String getStorageDir();

	private File getConfigDir() {
		return new File(getStorageDir(), DIR_CONFIG);
	}

	@Override
	public boolean hasConfigData() {
		File configDir = getConfigDir();
		if (configDir.exists()) {
			for (Configuration.Scope scope : Configuration.Scope.values()) {
				// Any single scope file is enough to count as config data. A scope whose toString
				// is SDK_CONFIG maps to sdk_config.json.
				if (new File(configDir, scope.toString().toLowerCase() + ".json").exists()) return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void saveConfigScope(Configuration.Scope scope,
	                            JSONObject data) throws IOException {
		File configDir = getConfigDir();
		if (!configDir.exists()) configDir.mkdir();
		// A null object is stored as the empty JSON object {}.
		if (data == null) data = new JSONObject();
		File configFile = new File(configDir, scope.toString().toLowerCase() + ".json");
		configFile.createNewFile();
		PrintWriter pw = null;
		try {
			// The PrintWriter constructor truncates the file. PrintWriter reports write errors
			// through checkError rather than by throwing, so only opening the file can throw here.
			pw = new PrintWriter(configFile);
			pw.write(data.toString());

			if (scope == Configuration.Scope.SDK_CONFIG) {
				Log.d("FileStorage", "saveConfigScope");
			}
		} finally {
			if (pw != null) {
				try {
					pw.close();
				} catch (Throwable ignored) {
				}
			}
		}
	}

	@Override
	public JSONObject readConfigScope(Configuration.Scope scope) throws
			IOException,
			JSONException {
		JSONObject result = null;
		File configDir = getConfigDir();
		if (configDir.exists()) {
			File configFile = new File(configDir, scope.toString().toLowerCase() + ".json");
			if (configFile.exists()) {
				InputStream in = null;
				try {
					in = new BufferedInputStream(new FileInputStream(configFile));
					// The buffer is sized to the file length, cast to int, and the loop below
					// fills it even when a single read returns fewer bytes.
					byte[] buffer = new byte[(int) configFile.length()];
					int offset = 0;
					int numRead = 0;
					// read until the buffer is full or the stream ends
					while (offset < buffer.length
							&& (numRead = in.read(buffer, offset, buffer.length - offset)) >= 0) {
						offset += numRead;
					}
					// Decoded as UTF-8, and malformed JSON throws JSONException to the caller. A
					// missing directory or file makes this method return null instead.
					result = new JSONObject(new String(buffer, "UTF-8"));
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Throwable ignored) {
						}
					}
				}
			}
		}
		return result;
	}
}
