/*
 * Holds one image's file path, thumbnail, checksum, pixel size and a small state number, and turns
 * the state into a list label.
 */
package data;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;

public class ImageEntry {
	Image thumb = null;
	String path;
	/**
	 * Stays -1 until the two-argument constructor or setCrc supplies a value.
	 */
	long crc = -1;
	int state;
	Dimension ImSize;

	public ImageEntry(String path) {
		this.path = path;
	}

	public ImageEntry(String path, long crc) {
		this.path = path;
		this.crc = crc;
	}

	public long getCrc() {
		return crc;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public Dimension getImSize() {
		return ImSize;
	}

	public void setImSize(Dimension imSize) {
		ImSize = imSize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Image getThumb() {
		return thumb;
	}

	public void setThumb(Image thumb) {
		this.thumb = thumb;
	}

	/**
	 * Prefixes the file name with N, S or Y for states 0, 1 and 2; state 3 gives "||" with no
	 * name, and any other state falls back to N.
	 */
	public String imEntry() {
		String filename = new File(path).getName();
		switch (state) {
		case 0:
			return "N - " + filename;
		case 1:
			return "S - " + filename;
		case 2:
			return "Y - " + filename;
		case 3:
			return "||";
		}
		return "N - " + filename;
	}
}
