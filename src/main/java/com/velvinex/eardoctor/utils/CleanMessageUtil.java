/*
 * Sums and deletes the contents of the internal and external cache folders, walking subfolders
 * recursively, and formats the byte total with binary units.
 */
package com.velvinex.eardoctor.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches (internal and external cache folders).
 */
public class CleanMessageUtil {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	private static void deleteDir(File dir) {
		// A null or unlistable folder, such as an absent external cache, is skipped; the folder
		// itself is kept and only its contents go.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		File[] children = file == null ? null : file.listFiles();
		if (children == null) {
			// A null path counts 0 bytes and a plain file counts its own length.
			return file != null && file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += child.isDirectory() ? getFolderSize(child) : child.length();
		}
		return size;
	}

	private static String getFormatSize(double size) {
		String[] units = {"B", "KB", "MB", "GB"};
		int unit = 0;
		// Divides by 1024 up to GB, with two decimals above bytes, e.g. 1536 gives 1.50KB and 500
		// gives 500B.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new BigDecimal(size).setScale(unit == 0 ? 0 : 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}

}
