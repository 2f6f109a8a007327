package com.mobile.eris.misc;

import com.mobile.eris.model.FileData;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File helpers of the old code: photo id lists as FileData arrays, and saving downloaded bytes.
 */
public class FileUtil {

	public static FileData[] toFileDataArray(Long[] fileIds) {
		FileData[] files = new FileData[fileIds.length];
		for (int i = 0; i < fileIds.length; i++) {
			files[i] = new FileData();
			files[i].setId(fileIds[i]);
		}
		return files;
	}

	/**
	 * A copy of files with one more entry for fileId at the end; null counts as empty.
	 */
	public static FileData[] addToFileDataArray(FileData[] files, Long fileId) {
		int count = files == null ? 0 : files.length;
		FileData[] result = new FileData[count + 1];
		if (count > 0) {
			System.arraycopy(files, 0, result, 0, count);
		}
		result[count] = toFileDataArray(new Long[] { fileId })[0];
		return result;
	}

	public static void toFile(byte[] data, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
