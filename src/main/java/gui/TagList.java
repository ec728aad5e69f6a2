/*
 * Shows database tags in a Swing list, holding the full tag list sorted case-insensitively in tags
 * while the model shows either that full list or a filtered sublist. reloadTags reloads from the
 * database and reload puts the full list back on screen. showSubList swaps in a sublist from the
 * database and keeps the matching path entries in pathsCRC. showTag selects the best match for
 * typed text.
 */
package gui;

import data.BaseData;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List with tags 
 * 
 **/

public class TagList extends JList {

	private static final long serialVersionUID = -7710803026947192594L;

	BaseData dabase;

	ArrayList <String> tags = new ArrayList <String>();
	ArrayList <String> pathsCRC = new ArrayList <String>();
	
	boolean single = false;
	/**
	 * Updated by the setSelectedIndex override and reset to -1 when a sublist is shown.
	 */
	int lastSelection = -1;

	public TagList(BaseData dabase) {
		super();
		this.dabase = dabase;
		reloadTags();
	}
	
	public void reload(){
		int index = getSelectedIndex();
		int oldSize = getModel().getSize();
		this.setListData(tags.toArray());
		// The old selection is restored only when the list length is unchanged, since a new length
		// means the index may point to another tag; otherwise the list is scrolled to the top.
		if (oldSize==tags.size()){
			this.setSelectedIndex(index);
			this.ensureIndexIsVisible(index);
		}else this.ensureIndexIsVisible(0);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JList#setSelectedIndex(int)
	 */
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		lastSelection =  index;
	}

	
	public int showSubList(String[] tags, String[] exclude) {
		ArrayList <String> tgs = new ArrayList <String>();
		for (String element : tags){
			// Requested tags not in the full list are dropped.
			if (this.tags.contains(element)) tgs.add(element);
		}
		pathsCRC.clear();
		// With no known tags and no exclusions, the full list is restored; pathsCRC was just
		// cleared, so the method returns 0.
		if (tgs.size()==0&&exclude==null){
			reload();
			System.out.println("Reload");
		}else{
			// Asks the database for the sublist, passing 1000 as a limit, and the database fills
			// pathsCRC; the method returns the number of entries there.
			Object [] subList = dabase.getSubTagList(tgs,exclude, 1000, pathsCRC);
			setListData(subList);
			ensureIndexIsVisible(0);
			clearSelection();
			lastSelection = -1;
		}
		return pathsCRC.size();
	}

	public void reloadTags() {
		tags.clear();
		tags.addAll(dabase.getTagList());
		Collections.sort(tags,String.CASE_INSENSITIVE_ORDER);
		reload();
	}
	
	public String[] getAllItems() {
		ListModel model = this.getModel();
		String[] ele= new String[model.getSize()];
		for (int i=0;i<model.getSize();i++){
			// Every model entry must be a String, or the cast fails.
			ele[i]=(String) model.getElementAt(i);
		}
		return ele;
	}

	public void showTag(String tag) {
		ListModel model = this.getModel();
		String lowTag = tag.toLowerCase();
		// first item starting with the tag (case-sensitive)
		int index = -1;
		// startswith lowercase
		int lowCase = -1;
		// contains lowercase
		int contain = -1;
		// Priority: the first case-sensitive prefix match ends the search, then the first
		// case-insensitive prefix match, then the first case-insensitive substring match. For "Ca"
		// over "bCat", "cat", "Car", index 0 sets contain, index 1 sets lowCase, and index 2 wins
		// as a case-sensitive prefix.
		for (int i=0;i<model.getSize();i++){
			String item = (String) model.getElementAt(i);
			if (item.startsWith(tag)){
				index = i;
				break;	
			}else if (item.toLowerCase().startsWith(lowTag)){
				if (lowCase==-1) lowCase= i;
			}else if (item.toLowerCase().contains(lowTag)){
				if (contain==-1) contain= i;
			}
		}
		if (index==-1) index=lowCase;
		if (index==-1) index=contain;
		if (index==-1) clearSelection();
		else{
			this.setSelectedIndex(index);
			ensureIndexIsVisible(index);
		}
	}
	
	
	public ArrayList<String> giveTags() {
		return tags;
	}

	/**
	 * The given tags replace the held list in their given order, without sorting.
	 */
	public void receiveTags(ArrayList <String> newTags) {
		tags.clear();
		tags.addAll(newTags);
		reload();
	}

	public ArrayList<String> getPathsCRC() {
		return pathsCRC;
	}
	
}
