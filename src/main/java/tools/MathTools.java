package tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.CRC32;

public class MathTools {

	/**
	 * Compares value with reference. The codes are the positions in the Find tab's operator
	 * lists: 1 =, 2 >=, 3 <=, 4 >, 5 <. Any other code gives false.
	 */
	public static boolean compareInt(int value, int reference, int code) {
		switch (code) {
		case 1: return value == reference;
		case 2: return value >= reference;
		case 3: return value <= reference;
		case 4: return value > reference;
		case 5: return value < reference;
		}
		return false;
	}

	/**
	 * Returns the CRC32 of the file's bytes, or -1 when the file can't be read.
	 */
	public static long getCRC32(String path) {
		CRC32 checksum = new CRC32();
		try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(path))) {
			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = is.read(bytes)) >= 0) {
				checksum.update(bytes, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return checksum.getValue();
	}

	/**
	 * Returns the CRC32 of each file, in the order of the files.
	 */
	public static ArrayList<Long> getCRC32s(ArrayList<File> files) {
		ArrayList<Long> crcs = new ArrayList<Long>();
		for (File f : files)
			crcs.add(getCRC32(f.toString()));
		return crcs;
	}
}
