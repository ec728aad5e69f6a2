/*
 * Supports dragging a tag out of the TagList and dropping it on the include or exclude list. Each
 * drop appends the tag to that list's backing ArrayList, refreshes the JList from it, and asks the
 * TagList to count the entries matching the new include and exclude sets. The count is written to
 * the label given through setInfoLabel, so that must be called before the first drop.
 */
package gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * This class is used for drag and drop of tags from the tag list into the include/exclude lists
 *
 */
class MyTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 2077009900766977423L;
	TagList main;
	JList include,exclude;
	ArrayList<String> includeList, excludeList;
	JLabel countLabel;
	
	public MyTransferHandler(TagList l, JList in, JList ex, ArrayList<String> incl,ArrayList<String> excl){
		main = l; include=in; exclude=ex; includeList = incl; excludeList = excl;
	}
	
	public boolean importData(JComponent c, Transferable t){
		JList jl = (JList)c;
		try {
			// The dropped text is the tag; the tag list's current selection stands in only when
			// the drop carries none.
			String tag = (String)t.getTransferData(DataFlavor.stringFlavor);
			if (tag == null)
				tag = (String)main.getSelectedValue();
			// A duplicate tag is appended again, since the lists are plain ArrayLists.
			boolean change = true;
			if (jl == include){
				includeList.add(tag);
				include.setListData(includeList.toArray(new String[0]));
			}
			else if (jl == exclude){
				excludeList.add(tag);
				exclude.setListData(excludeList.toArray(new String[0]));
			}
			else
				change = false;
			if (change){
				//Update count
				String[] excl = null;
				// An empty exclude list is passed as null rather than an empty array.
				if (excludeList.size()!=0)
					excl = excludeList.toArray(new String[0]);
				int cnt = main.showSubList(includeList.toArray(new String[0]),excl);
				countLabel.setText(cnt+"");
			}
			return true;
		} catch (Exception e){
			System.out.println("Import failed!"+e);
			return false;
		}
	}
	
	protected Transferable createTransferable(JComponent c){
		TagList jl = (TagList)c; 
		Transferable t = null;
		// Only the main TagList exports, and only its selected value.
		if (jl == main)
			t = new StringSelection((String)jl.getSelectedValue());		
		return t;
	}
	
	public int getSourceActions(JComponent c){
		return TransferHandler.MOVE;
	}
	
	public boolean canImport(JComponent c, DataFlavor[] flavors){
		for (int i = 0; i < flavors.length; i++) {
			// Matches the presentable name of the string flavor, so text drops are accepted.
			if (flavors[i].getHumanPresentableName().equals("Unicode String")){
				return true;
			}
		}
		return false;
	}

	public void setInfoLabel(JLabel lab){
		countLabel = lab;
	}
}
