package data;

import java.awt.Dimension;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.IOTools;

/**
 * Entries hold tags as short ids that are positions in TagList, so moving or removing a name means
 * remapping every entry. crcList stays index-aligned with data and is not saved; it is rebuilt on
 * load.
 */
public class BaseData implements Serializable
{
	private static final long serialVersionUID = -7182595906861555194L;
	private ArrayList<String> TagList = new ArrayList<String>();
	private ArrayList<String> commentList = new ArrayList<String>();
	public ArrayList<DBentry2> data = new ArrayList<DBentry2>();
	private ArrayList<Long> crcList = new ArrayList<Long>();
	String path = "";
	String DBname = "imData.db2";	

	public BaseData(String homeDir) 
	{
		// check if it is a directory
		File f = new File(homeDir);
		if (f.isDirectory())
			path = homeDir.endsWith(File.separator) ? homeDir : homeDir + File.separator;
		else
		{
			//file
			path = f.getParent() + File.separator;
			DBname = f.getName();
		}		
	}
	/**
	 * adds item to database
	 */
	public void addItem(DBentry2 item)
	{
		data.add(item);
		crcList.add(item.CRC);
	}
	/**
	 * adds item to database
	 */
	public void addItem(String path, long CRC, String type, Dimension size)
	{
		data.add(new DBentry2(path, CRC, type, size));
		crcList.add(CRC);
	}
	/**
	 * return database entry
	 */
	public DBentry2 getItem(int index)
	{
			return data.get(index);
	}
	/**
	 * returns database's total size
	 */
	public int count()
	{
		return data.size();
	}
	/**
	 * returns number of unique tags
	 */
	public int tagCount()
	{
		return TagList.size(); 
	}
	/**
	 * removes a certan item by index, it autosaves
	 */
	public void removeItem(int pos)
	{
		data.remove(pos);
		// Both lists are removed by int position, keeping them aligned; an int argument selects
		// the positional remove, not removal of a matching Long.
		crcList.remove(pos);
		saveData();
	}
	/**
	 * replaces a item's tags
	 */
	public void setItemTags(int index, ArrayList<String> tags)
	{
		// Ids are added with newOnly false, so a name listed twice is stored twice; appendItemTags
		// passes true and skips ids already present.
		data.get(index).tags.clear();
		 //have to adjust the tag pointers, add any needed tags
		for (String tag : tags)
		{
			int tagIndex = TagList.indexOf(tag);
			if (tagIndex == -1)
			{
				//new tag
				TagList.add(tag);
				// The new tag's id is its position after adding, e.g. the fourth name gets id 3.
				// The short cast gives distinct non-negative ids only to the first 32768 names.
				data.get(index).addTag((short)(TagList.size()-1), false);
			} else
			{
				data.get(index).addTag((short)tagIndex, false);
			}
		}
	}
	/**
	 * appends to item's tag list
	 */
	public void appendItemTags(int index, ArrayList<String> tags)
	{
		for (String tag : tags)
		{
			int tagIndex = TagList.indexOf(tag);
			if (tagIndex == -1)
			{
				//new tag
				TagList.add(tag);
				data.get(index).addTag((short)(TagList.size()-1), true);
			} else
			{
				data.get(index).addTag((short)tagIndex, true);
			}
		}
	}
	/**
	 * return true if already exists
	 */
	public boolean tagExists(String tag)
	{
		return TagList.contains(tag);
	}
	public ArrayList<String> getTagList()
	{
		return TagList;
	}
	/**
	 * return string representation of path to database home dir
	 */
	public String getHomeDir()
	{
		return path;
	}
	
	@SuppressWarnings("unchecked")
	public boolean loadData()
	{
		// Three objects are expected in the order data, tags, comments, matching saveData. If
		// fewer are present, the fields read so far are kept and the rest stay unchanged.
		Object[] dat =  IOTools.loadObjects(path + DBname, 3);
		if (dat != null)
		{
			try
			{
				data = (ArrayList<DBentry2>) dat[0];
				TagList = (ArrayList<String>) dat[1];
				commentList = (ArrayList<String>) dat[2];
			} catch (ArrayIndexOutOfBoundsException e)
			{
				//there are less then 3 objects inside, do nothing
				System.out.println("Trying to read more from file then exists");
			}
			// CRCs are appended without clearing, so this expects crcList to be empty.
			for (DBentry2 entry : data)
				crcList.add(entry.CRC);
			System.out.println("DB2:" +data.size() + " images");
			return true;
		}
		return false;
	}
	public boolean saveData()
	{
		// The order must match the indexes read in loadData.
		Object[] toSave = {this.data, TagList, commentList};
		return IOTools.saveObjects(path + DBname, toSave);		
	}
	public ArrayList<Long> getCRCS()
	{
		// An empty list triggers a load, so an empty database is reread on every call.
		if (crcList.size() == 0)
		{
			this.loadData();
		}
		return crcList;
	}
	public int crcMatch(long crc)
	{
		// Returns the first entry with this CRC; later entries sharing it are never found by the
		// CRC lookups.
		return crcList.indexOf(crc);
	}

	/**
	 * returns true if the entry with this crc has the given path
	 */
	public boolean matchCRCandPath(long crc, String path)
	{
		int index = crcList.indexOf(crc);
		if (index != -1)
		{
			DBentry2 entry = data.get(index);
			if (entry.getFullPath().equals(path)) return true;
		}
		return false;
	}
	/**
	 * returns 0 for no match, 1 for crc-only, 2 for complete match
	 */
	public int matchCRCorPath(long crc, String path)
	{
		int index = crcList.indexOf(crc);
		if (index != -1)
		{
			DBentry2 entry = data.get(index);
			if (entry.getFullPath().equals(path)) return 2;
			else {return 1;}
		}
		return 0;
	}
	
	public ArrayList<String> Find(int width, int height, int wiOp, int heOp) 
	{
		ArrayList<String> out = new ArrayList<String>();
		for(DBentry2 entry : data)
		{
			String match = entry.sizeMatch(width, height, wiOp, heOp);
			if (!match.equals("")) 
				out.add(match);
		}
		return out;
	}
	/**
	 * trys to update tag for an entry specified by crc, returns true if an update was conducted
	 */
	public boolean tagUpdate(long CRC, ArrayList<String> tags, boolean append)
	{
		int index = this.crcMatch(CRC);
		if (index != -1)
		{
			if (append)
				this.appendItemTags(index, tags);
			else this.setItemTags(index, tags);
			return true;
		}
		return false;
	}
	/**
	 * return tags associated with certain crc, empty list if notfound
	 */
	public ArrayList<String> getcrcTag(long crc)
	{		
		ArrayList<String> list = new ArrayList<String>();
		int i = crcList.indexOf(crc);
		if (i  != -1)
		{
			for (short id : data.get(i).tags)
			{
				list.add(TagList.get(id));
			}
			return list;
		}
		return list;
	}
	/**
	 * return up to cnt most used tags associated with a tag
	 */
	public String[] getSubTagList(String tag, final int cnt)
	{
		ArrayList<String> in = new ArrayList<String>();
		in.add(tag);
		in.trimToSize();
		return getSubTagList(in, null, cnt, null);
	}
	/**
	 * return the top tags associated with provided tagList
	 */
	public String[] getSubTagList(ArrayList<String> in, String[] ex, int cnt)
	{
		return getSubTagList(in, ex, cnt, null);
	}
	/**
	 * return the top tags associated with provided tagList
	 * @param pathsCRC when not null stores all correct paths and their crc32 here. In the format "path:crc32" 
	 */
	public String[] getSubTagList(ArrayList<String> in, String[] ex, int cnt, ArrayList<String> pathsCRC)
	{
		// convert inTags to correct short id's
		ArrayList<Short> inTags = new ArrayList<Short>();
		Map<Short, Integer> counts = new HashMap<Short, Integer>(); // tag id to number of matching images using it
		Short[] exTags = null;
		for (String tag : in)
		{
			// Unknown names become id -1, which the add methods never assign below 32768 tags, so
			// then no entry matches.
			inTags.add((short)TagList.indexOf(tag));
		}
		if (ex != null)
		{
			 exTags = new Short[ex.length];
			for (int i = 0; i < exTags.length; i++)
			{
				// An unknown excluded name becomes -1 and excludes nothing.
				exTags[i] = (short)TagList.indexOf(ex[i]);
			}
		}
		for(DBentry2 entry : data) //do for every single image
		{
			Object[] callback = entry.mulTagCheck(inTags, exTags);
			// null means a required tag is missing or an excluded one is present; an empty include
			// list matches every entry not excluded.
			if (callback != null) //it must contian all tags
			{
				if (pathsCRC != null)// in that case store addition information
				{
					pathsCRC.add(entry.getFullPath() + ":" + entry.getCRC());
				}
				for (Short tagId : entry.getTags())
				{
					Integer freq = counts.get(tagId);
					counts.put(tagId, (freq == null) ? 1 : freq+1);
				}
			}
		}
		List<Short> keys = new ArrayList<Short>(counts.keySet());
	    // Sorted by descending count; order among equal counts follows HashMap iteration and is
	    // unspecified. The include tags are counted too and are dropped from keys after sorting.
	    Collections.sort(keys, new Comparator<Short>() 
	    {
	    	public int compare(Short left, Short right) { return counts.get(right).compareTo(counts.get(left)); }
	    });
	    //now remove all the source tags from the list
	    keys.removeAll(inTags);
	    //make new array
	    int limit = keys.size();
	    // The result holds min(candidates, cnt) names, e.g. 12 candidates with cnt 5 give 5; a
	    // negative cnt gives an empty array.
	    if (limit > cnt)
	    	limit = cnt;
	    if (limit < 0) limit = 0;
	    String[] tags = new String[limit];
	    for (int d = 0; d < limit; d++) // by how many items does the user need
	    	tags[d] = TagList.get(keys.get(d));
	    return tags;
	}
	/**
	 * write data to comma Seperated file
	 */
	public boolean exportToCSV()
	{
		ArrayList<String> csv = new ArrayList<String>();
		String line;
		// Fields are separated by semicolons; all tags share one field joined with ", ".
		line = "Path;Type;CRC32;Tags;Image Resolution"; 
		csv.add(line); 
		for (DBentry2 ent : data)
		{
			line = ent.getFullPath() + ";" + ent.type + ";" + ent.getCRC() + ";"; 
			for (short tagId : ent.getTags()) 
				line += TagList.get(tagId) + ", ";
			// Drops the final ", ", e.g. "a, b, " becomes "a, b"; with no tags nothing was
			// appended.
			if (!ent.getTags().isEmpty())
				line = line.substring(0, line.lastIndexOf(", "));
			line+=";";
			line += ent.getImSize().width + "x" + ent.getImSize().height;
			csv.add(line);
		}
		return IOTools.writeTxtFile(csv, path, "database", ".csv", true);
	}

	public ArrayList<String> getItemTags(int index)
	{
		ArrayList<String> tags = new ArrayList<String>();
		for (short tagId : data.get(index).getTags())
		{
			// Assumes every stored id is a valid position in TagList.
			tags.add(TagList.get(tagId)); //no need for validation
		}
		tags.trimToSize();
		return tags;
	}
	public String getItemTagsString(int index)
	{
		ArrayList<String> tmp = getItemTags(index);
		StringBuffer ret = new StringBuffer();
		// Each tag is wrapped in its own commas, e.g. tags a and b give ",a,,b,".
		for (String t : tmp)
			ret.append("," + t + ",");
		return ret.toString();
	}
	public void removeTag(String tag)
	{
		System.out.println("Removing " + tag +  " from the database.");
		int tagIndex = TagList.indexOf(tag);
		if (tagIndex == -1) return; //tag not in the database
		// The last tag moves into the removed tag's slot, so only that one id changes in the
		// entries instead of every higher id shifting down.
		int highest =  TagList.size()-1;
		//comments may be missing for tags that never got one
		while (commentList.size() <= highest)
			commentList.add("");
		String hTag = TagList.get(highest);
		String hComment = commentList.get(highest);
		System.out.println("Tag to replace with: " + hTag);
		TagList.set(tagIndex, hTag); //highest tag replaces removed tag's place;
		commentList.set(tagIndex, hComment);
		TagList.remove(highest);
		commentList.remove(highest);
		// The removed id is dropped before the moved id is remapped, otherwise entries just given
		// tagIndex would lose it again. Only the first occurrence of each id is handled, and
		// nothing is saved here.
		for (DBentry2 entry: data)
		{ 
			//remove all tags
			int pos = entry.getTags().indexOf((short)tagIndex);
			if (pos != -1) //found it
				entry.getTags().remove(pos);
			//update the replaced tag pointers
			int newPos = entry.getTags().indexOf((short)highest);
			if (newPos != -1)
				entry.getTags().set(newPos, (short)tagIndex);
		}
	}
	/**
	 * renames a existing tag with a new one, unless taken
	 */
	public boolean renameTag(String oldName, String newName)
	{
		if (newName == null) return false;
		if (newName.equals("")) return false;
		// Ids stay the same, so every entry using the tag shows the new name. A name already in
		// the list, including oldName itself, is refused.
		int index = TagList.indexOf(oldName);
		if (index != -1 && !TagList.contains(newName))
		{
			TagList.set(index, newName);
			return true;
		}
		return false;
	}
	/**
	 * replaces oldTag with newTag, the later must exist to work.
	 */
	public void replaceTag(String oldTag, String newTag)
	{
		short oldIndex = (short)TagList.indexOf(oldTag);
		short newIndex = (short)TagList.indexOf(newTag);
		if (oldIndex == -1 || newIndex == -1) return;
		for (DBentry2 entry: data)
		{
			//find the old tag, and replase it
			int pos = entry.getTags().indexOf(oldIndex);
			if (pos != -1) //found it
				if (entry.getTags().contains(newIndex)) //keep the new tag once
					entry.getTags().remove(pos);
				else
					entry.getTags().set(pos, newIndex);
		}
		// Runs after the remap so no entry still holds oldIndex; removeTag may then move the
		// highest tag, possibly newTag, into oldIndex and remaps entries to match.
		removeTag(oldTag);
	}
	/**
	 * commentList can be shorter than TagList, so it is padded with empty strings up to the index.
	 */
	public void addCommentToTag(String tag, String comment)
	{
		int index = TagList.indexOf(tag);
		if (index != -1)
		{
			//check if size is ok 
			while (commentList.size() <= index)
				commentList.add("");
			commentList.set(index, comment);
		}
	}
	public String getCommentToTag(String tag)
	{
		int index = TagList.indexOf(tag);
		if (commentList == null) commentList = new ArrayList<String>(); //patch old versions and blank databases
		// Tags beyond the end of commentList have no comment and get "".
		if (index != -1 && index < commentList.size())
			return commentList.get(index);
		return "";
	}

}
