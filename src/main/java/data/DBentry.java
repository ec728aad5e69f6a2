/*
 * Holds one image record whose directory, file name, extension, CRC, type, pixel size and tags are
 * all plain strings, with the full path always built by joining dir and file. sizeMatch filters by
 * dimensions using numeric operator codes, and both mulTagCheck variants filter by tags, returning
 * the path and CRC on a match or null otherwise. getTags hands out the entry's own list, so any
 * change a caller makes to it changes the entry.
 */
package data;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;

public class DBentry implements Serializable {
	private static final long serialVersionUID = 6997037279307591938L;
	String dir, file, ext, CRC, type;
	ArrayList<String> tags = new ArrayList<String>();
	Dimension ImSize;

	public DBentry(String dir, String file, String ext, String CRC, String type, Dimension size)
	{ 
		this.dir = dir; 
		this.file = file;
		this.ext = ext;
		this.CRC = CRC; 
		this.type = type;
		this.ImSize = size;
	}

	/**
	 * Compares the CRCs as text, so a null argument throws a NullPointerException.
	 */
	public boolean CRCmatch(String crc) 
	{ 
		if (crc.equals(CRC)) { return true; }
		else { return false; }
	}
	/**
	 * if matches crc, replaces tags and returns true
	 */
	public boolean matchCRCandReplaceTags(String crc, ArrayList<String> list)
	{
		if (crc.equals(CRC)) 
		{
			this.tags.clear();
			this.tags.addAll(list);
			return true;
		}
		return false;
	}

	/**
	 * Operator codes are 1 equal, 2 at least, 3 at most, 4 greater and 5 less. Height is checked
	 * only after width matched; a width code of 0 or any unknown value leaves succes false, so the
	 * result is "". An unknown height code keeps the width result. Example: a width of 800 with wi
	 * 640, wiop 2 and heop 0 returns dir + file.
	 */
	public String sizeMatch(int wi, int he, int wiop, int heop) 
	{
		boolean succes = false;
		switch(wiop)
		{
		case 1: if (ImSize.width == wi) {succes = true;}
		break;
		case 2: if (ImSize.width >= wi ) {succes = true;}
		break;
		case 3: if (ImSize.width <= wi) {succes = true;}
		break;
		case 4: if (ImSize.width > wi) {succes = true;}
		break;
		case 5: if (ImSize.width < wi) {succes = true;}
		}
		if (succes && wiop != 0) //did we match width?
		{
			switch (heop)
			{
			case 1: if (ImSize.height == he) {succes = true;}
			else {succes = false;}	
			break;
			case 2: if (ImSize.height >= he) {succes = true;}
			else {succes = false;}	
			break;
			case 3: if (ImSize.height <= he) {succes = true;}
			else {succes = false;}	
			break;
			case 4: if (ImSize.height > he) {succes = true;}
			else {succes = false;}	
			break;
			case 5: if (ImSize.height < he) {succes = true;}
			else {succes = false;}	
			break;
			}
		}
		if (succes ) { return (this.dir + this.file); }
		else { return ""; }
	}
	/**
	 * return true if the object contains the tag
	 */
	public boolean tagCheck(String tag) 
	{
		return tags.contains(tag);
	}
	public ArrayList<String> getTags()
	{
		return tags;
	}
	public void appendTags(ArrayList<String> imp_tag)
	{
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.addAll(imp_tag);
		// Drops the tags the entry already has, but duplicates inside imp_tag itself are still
		// added twice.
		tmp.removeAll(tags);
		tags.addAll(tmp);
	}
	/**
	 * if all parameters match the object returns String[2] with path and CRC
	 */
	public String[] mulTagCheck(ArrayList<String> tgs)
	{
		if (tags.containsAll(tgs))
		{
			String[] ret = {dir + file, CRC};
			return ret;
		}
		return null;
	}
	/**
	 * if all parameters match the object returns String[2] with path,crc, else null
	 */
	public String[] mulTagCheck(ArrayList<String> include, Object[] exclude)
	{
		if (tags.containsAll(include))
		{
			if (exclude != null)
			{
				// Exclusions are matched with the list's equals, so only String elements can ever
				// exclude an entry.
				for (Object element : exclude)
				{
					if (tags.contains(element))
					{
						return null;
					}
				}
			}
			String ret[] = {dir + file, CRC};
			return ret;
		}
		return null;
	}

	public String getCRC() {
		return CRC;
	}

	public void setCRC(String crc) {
		CRC = crc;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public Dimension getImSize() {
		return ImSize;
	}

	public void setImSize(Dimension imSize) {
		ImSize = imSize;
	}
	public String getFullPath()
	{
		return (dir + file);
	}
	public String TagsToString()
	{
		StringBuffer sb = new StringBuffer();
		for (String tag : tags)
			sb.append(tag + ",");
		// Removes the trailing comma, so tags a and b give "a,b", and no tags give "".
		if (sb.length() > 1)
			sb.setLength(sb.length()-1); //delete last comma
		return sb.toString();
	}
	public void setTagList(ArrayList<String> list)
	{
		tags.clear();
		tags.addAll(list);
	}
	public void addTag(String tag) { tags.add(tag); }
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(dir + file + " " + ext + type + CRC + "\n");
		sb.append(TagsToString() + "\n");
		sb.append(ImSize.width + "x" + ImSize.height);
		return sb.toString();
	}
	/** returns a string reprezentation of the object, for .csv export */
	public String toCSVString()
	{
		// Semicolons separate the fields, while the tags column keeps its own commas; each row
		// ends with a newline.
		return (dir +";"+ file + ";" + ext +";" + type + ";" + CRC + ";" + TagsToString() + ";" + ImSize.width + ";" + ImSize.height + "\n");
	}

}
