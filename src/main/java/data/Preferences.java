/*
 * Keeps user settings such as recent folders, display flags, window rectangle and divider
 * position, and stores them in prefs.dat under a directory prefix. The constructor loads that file
 * at once, so a new object holds the saved values or the field defaults. savePrefs and loadPrefs
 * write and read the fields one by one in the same fixed order. Any field that is added must go at
 * the same place in both, or files written in the other order will not read back.
 */
package data;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Preferences implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * recents and recentsB are parallel lists: the subDir flag at each index belongs to the folder
	 * at the same index.
	 */
	ArrayList<File> recents = new ArrayList<File>();

	ArrayList<Boolean> recentsB = new ArrayList<Boolean>();

	String path;

	String imageRoot = "";

	double ratio = 0;

	int dividerLocation = 560;

	boolean showTags = false;

	boolean showThumbTT = false;

	boolean thumbs = true;
	
	boolean framed = false;
	
	boolean exif = false;

	Rectangle frameRect = new Rectangle();

	Rectangle thumbRect = new Rectangle();

	public Preferences(String path) {
		this.path = path;
		loadPrefs();
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public double getRatio() {
		return ratio;
	}

	public ArrayList<File> getRecentF() {
		return recents;
	}

	public ArrayList<Boolean> getRecentB() {
		return recentsB;
	}

	/**
	 * Puts the folder at the front, removes later copies of it with their flags, and trims the
	 * list to ten; adding a new folder to ten entries makes eleven, and the last one is dropped.
	 */
	public void addRecent(File path, boolean subDir) {
		recents.add(0, path);
		recentsB.add(0, subDir);
		for (int e = 1; e < recents.size(); e++) {
			if (recents.get(e).equals(path)) {
				recents.remove(e);
				recentsB.remove(e);
				e--;
			}
		}
		while (recents.size() >= 11) {
			recents.remove(10);
			recentsB.remove(10);
		}
	}

	public void setShowTags(boolean showTags) {
		this.showTags = showTags;
	}

	public boolean tagsShown() {
		return showTags;
	}

	public boolean thumbTTShown() {
		return showThumbTT;
	}

	public void setShowThumbTT(boolean show) {
		this.showThumbTT = show;
	}

	public void setExif(boolean exif) {
		this.exif = exif;
	}

	public boolean isExifShown() {
		return exif;
	}

	public Rectangle getFrameRect() {
		return frameRect;
	}

	public void setFrameRect(Rectangle frameRect) {
		this.frameRect = frameRect;
	}

	public void setImageRoot(String p) {
		imageRoot = p;
	}

	public String getImageRoot() {
		return imageRoot;
	}
	public boolean savePrefs() {
		boolean succes = true;
		try {
			FileOutputStream fout = new FileOutputStream(path + "prefs.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(recents);
			oos.writeObject(recentsB);
			oos.writeBoolean(showTags);
			oos.writeBoolean(thumbs);
			oos.writeDouble(ratio);
			oos.writeBoolean(showThumbTT);
			oos.writeObject(frameRect);
			oos.writeInt(dividerLocation);
			oos.writeBoolean(framed);
			oos.writeBoolean(exif);
			oos.writeObject(imageRoot);
			oos.close();
			System.out.println("Preferences saved");
		} catch (Exception e) {
			e.printStackTrace();
			succes = false;
		}
		return succes;
	}

	/**
	 * On any exception the message is printed and false is returned; fields read before the
	 * failure keep the loaded values, and the rest keep what they held, such as the defaults when
	 * the file is missing.
	 */
	public boolean loadPrefs() {
		try (FileInputStream fin = new FileInputStream(path + "prefs.dat");
				ObjectInputStream ois = new ObjectInputStream(fin)) {
			recents = (ArrayList<File>) ois.readObject();
			recentsB = (ArrayList<Boolean>) ois.readObject();
			showTags = ois.readBoolean();
			thumbs = ois.readBoolean();
			ratio = ois.readDouble();
			showThumbTT = ois.readBoolean();
			frameRect = (Rectangle) ois.readObject();
			dividerLocation = ois.readInt();
			framed = ois.readBoolean();
			exif = ois.readBoolean();
			imageRoot = (String) ois.readObject();
			return true;
		} catch (Exception e) {
			System.out.println(e);
		}
		return false;
	}

	public int getDividerLocation() {
		return dividerLocation;
	}

	public void setDividerLocation(int dividerLocation) {
		this.dividerLocation = dividerLocation;
	}

	public boolean isFramed() {
		return framed;
	}

	public void setFramed(boolean framed) {
		this.framed = framed;
	}
}
