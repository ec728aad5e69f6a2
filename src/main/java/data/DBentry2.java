package data;

import java.awt.Dimension;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import tools.MathTools;

/**
 * database entry whose tags are stored as short ids into the tag list
 */
public class DBentry2 implements Serializable
{
	private static final long serialVersionUID = -1977175513159195832L;
	String type, path; 
	/**
	 * The constructor always overwrites this -1.
	 */
	long CRC = -1;
	/**
	 * Ids are positions in BaseData's tag list and stay valid only because BaseData remaps them
	 * when a tag is removed.
	 */
	ArrayList<Short> tags = new ArrayList<Short>();
	Dimension ImSize;
	
	public DBentry2(String path, long CRC, String type, Dimension size)
	{ 
		this.path = path;
		this.CRC = CRC; 
		this.type = type;
		this.ImSize = size;
	}
	public boolean CRCmatch(long crc){ 
		if (crc == CRC) { return true; }
		else { return false; }
	}
	
	public boolean matchCRCandReplaceTags(long crc, ArrayList<Short> list)
	{
		if (crc == CRC) 
		{
			this.tags.clear();
			this.tags.addAll(list);
			return true;
		}
		return false;
	}
	/**
	 * returns path if match or "" for failure
	 */
	public String sizeMatch(int wi, int he, int wiop, int heop) 
	{
		// An operator code of 0 leaves that dimension unchecked, as in the search within results.
		boolean succes = wiop == 0 || MathTools.compareInt(ImSize.width, wi, wiop);
		if (succes && heop != 0) //match height too if needed
		{
			succes = MathTools.compareInt(ImSize.height, he, heop);
		}
		if (succes ) { return (path); }
		else { return ""; }
	}
	/**
	 * return true if the object contains the tag
	 */
	public boolean tagCheck(short tag) 
	{
		return tags.contains(tag);
	}
	public ArrayList<Short> getTags()
	{
		return tags;
	}
	/**
	 * Skips ids already held, but duplicates within imp_tag are all added.
	 */
	public void appendTags(ArrayList<Short> imp_tag)
	{
		ArrayList<Short> tmp = new ArrayList<Short>();
		tmp.addAll(imp_tag);
		tmp.removeAll(tags);
		tags.addAll(tmp);
	}
	/**
	 * if all parameters match the object returns Object[2] with path and CRC
	 */
	public Object[] mulTagCheck(ArrayList<Short> tgs)
	{
		if (tags.containsAll(tgs))
		{
			Object[] ret = {path, CRC};
			return ret;
		}
		return null;
	}
	/**
	 * if all parameters match the object returns Object[2] with path,crc, else null
	 */
	public Object[] mulTagCheck(ArrayList<Short> include, Short[] exclude)
	{
		if (tags.containsAll(include))
		{
			if (exclude != null)
			{
				for (Short element : exclude)
				{
					if (tags.contains(element))
					{
						return null;
					}
				}
			}
			// The CRC is boxed to a Long in the array.
			Object ret[] = {path, CRC};
			return ret;
		}
		return null;
	}
	public String getFullPath()
	{
		return (path);
	}
	
	public void setTagList(ArrayList<Short> list)
	{
		tags.clear();
		tags.addAll(list);
	}
	/**
	 * newOnly true skips an id already present; false always adds, allowing duplicates.
	 */
	public void addTag(short tag, boolean newOnly) { 
		if (!tags.contains(tag) || !newOnly)
			tags.add(tag); 
	}
	public long getCRC() {
		return CRC;
	}
	public void setCRC(long crc) {
		CRC = crc;
	}
	public Dimension getImSize() {
		return ImSize;
	}
	public void setImSize(Dimension imSize) {
		ImSize = imSize;
	}
	public void setImSize(int width, int height)
	{
		ImSize = new Dimension(width, height);
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public long getFileSize()
	{
		File f = new File(path);
		// File.length returns 0 when the file does not exist.
		return f.length();
	}
	public void setFile(File imageFile)
	{
		path = imageFile.toString();
	}
	public File getFile()
	{
		return new File(path); 
	}
}
