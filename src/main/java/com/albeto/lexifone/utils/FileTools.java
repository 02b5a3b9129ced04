/*
 * Static helpers for files: copying by streaming, moving with a copy-and-delete fallback, purging
 * old entries whose names match a pattern, and reading an asset as text. moveFile builds on
 * copyFile, and the purge walks directories recursively.
 */
package com.albeto.lexifone.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class FileTools {
    private static final String TAG = "FileTools";

    /**
     * Streams source into dest in 512 KiB chunks, truncating any existing dest. Returns false if
     * opening, reading, writing or closing throws. The nested finally blocks close the source even
     * when closing dest fails.
     */
    public static boolean copyFile(File source, File dest) {
		FileInputStream sourceFile = null;
		FileOutputStream destinationFile = null;
		try {
			sourceFile = new FileInputStream(source);
			destinationFile = new FileOutputStream(dest);
			byte buffer[] = new byte[512 * 1024];
			int nbLecture;
			while ((nbLecture = sourceFile.read(buffer)) != -1) {
				destinationFile.write(buffer, 0, nbLecture);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (destinationFile != null) {
					destinationFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (sourceFile != null) {
						sourceFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}


	public static boolean moveFile(File source, File destination) {
		// An existing destination is never overwritten; the method returns false instead.
		if (destination.exists()) {
			return false;
		}

		boolean res = source.renameTo(destination);

		// renameTo can fail, for example across file systems, so the file is copied and the source
		// deleted instead. The result is true only if both steps succeed, so a failed delete
		// returns false with both files still present.
		if (!res) {	//"Quick" rename not possible => getting dirty...
			res = true;
			res &= copyFile(source, destination);
			if (res) {
				res &= source.delete();
			}
		}

		return res;
	}

	public static void deleteFilesOlderThanNdays(int daysBack, String dirWay, String regExp){
		File directory = new File(dirWay);
		// The L suffixes keep the arithmetic in long: 30 days is 2,592,000,000 ms, which is beyond
		// the int range.
		long purgeTime = System.currentTimeMillis() - (daysBack * 24L * 60L * 60L * 1000L);
		Date purgeTimeDate = new Date(purgeTime);

		Log.d(TAG,"Deleting files in directory: " + dirWay +", older then " + purgeTimeDate.toString() + ", answering regexp \""+regExp+"\"");

		if(!directory.exists()) {
			Log.w(TAG,"Files were not deleted, directory " + dirWay +" does'nt exist!");
		} else {
			File[] listFiles = directory.listFiles();
			if (listFiles == null) {
				return;
			}
			for(File file: listFiles) {
				// matches requires the whole name to fit regExp. A directory is entered only if
				// its own name matches and it is old enough, and this method deletes only files,
				// never directories.
				if (file.lastModified() < purgeTime && file.getName().matches(regExp)) {
					if (file.isFile()) {
						Date lastModified = new Date(file.lastModified());
						Log.d(TAG, "Deleting file " + file.getName() + ", last modified at:" + lastModified.toString());
						file.delete();
					} else {
						deleteFilesOlderThanNdays(daysBack, file.getAbsolutePath(), regExp);
					}
				}
			}
		}
	}

	/**
	 * Lines are joined with no separator, so the line breaks are dropped from the result.
	 */
	public static String readFromAssets(Context context, String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
		StringBuilder sb = new StringBuilder();
		String mLine = reader.readLine();
		while (mLine != null) {
			sb.append(mLine);
			mLine = reader.readLine();
		}
		reader.close();
		return sb.toString();
	}
}
