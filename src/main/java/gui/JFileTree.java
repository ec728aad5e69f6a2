/*
 * Shows the file system's directories as a lazily built tree, so the selected folder's real path
 * can be read with getPath. Each node holds a display label and a separate real path, and lists
 * its visible subdirectories only when it is first expanded. On Linux the root gets a bold Home
 * Directory entry; elsewhere a combo box of drives rebuilds the root, with the home entry first,
 * whenever a different drive is chosen. addChild and addLink insert extra nodes through the shared
 * tree model so the view updates at once.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JFileTree extends JPanel{
	private static final long serialVersionUID = -3449496944456060644L;

	/**
	 * Replaced by the drive combo box listener, so addLink always inserts under whichever root is
	 * currently shown.
	 */
	private MyNode rootNode; 
	private DefaultTreeModel treeModel;
	private JTree tree;
	private JComboBox box;
	private String path = "";
	/**
	 * Only accepts entries that are directories and not hidden, so plain files never appear as
	 * nodes.
	 */
	private FilenameFilter dirfilter;
	
	public JFileTree(){
		setLayout(new BorderLayout());
		
		//This filter only returns directories
	    dirfilter = new FilenameFilter() {
	      public boolean accept(File dir, String name) {
	        File f = new File(dir.toString()+System.getProperty("file.separator")+name);
			if (f.isDirectory() && !f.isHidden())
				return true;
			return false;
	      }
	    };
	
		File[] roots= File.listRoots();
		int rootIndex = 0;
		// If the first root starts with "A:", the second root is used instead, e.g. roots A:\ and
		// C:\ give a root node for C:\.
		String first = roots[rootIndex].toString();
		if (first.startsWith("A:"))
			rootIndex = 1;
		this.rootNode = new MyNode(roots[rootIndex].toString());
		treeModel = new DefaultTreeModel(rootNode);
		if (!System.getProperty("os.name").equals("Linux")){
			add(getBox(), BorderLayout.NORTH);
			for (int i = 0; i < roots.length; i++) { //first entry is usually floppy or root folder
				if (!roots[i].toString().startsWith("A:") && roots[i].exists())
					box.addItem(roots[i].toString());
			}
			// The listener is attached inside getBox before any item is added, so the first
			// addItem already selects that drive and rebuilds the tree for it.
			box.setSelectedIndex(0);
		}	
		else { 
			//On Linux, add the home directory
			File defaultDir = FileSystemView.getFileSystemView().getDefaultDirectory();
			System.out.println("node:"+defaultDir.toString());
	        MyNode child = new MyNode("<html><b>Home Directory</b></html>", defaultDir.toString());
			// Subdirectories are listed before the home entry is inserted at index 0, so the home
			// entry sits above them.
			rootNode.addLevel();
			treeModel.insertNodeInto(child, rootNode, 0);
		}
		
		tree = new JTree(treeModel);
		tree.setEditable(false);
		tree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);		
		tree.addTreeWillExpandListener(new MyTreeWillExpandListener());
		JScrollPane scrollPane = new JScrollPane(tree);
		this.add(scrollPane, BorderLayout.CENTER);
	}

	public class MyTreeWillExpandListener implements TreeWillExpandListener {
		public void treeWillExpand(TreeExpansionEvent evt){
			TreePath path = evt.getPath();
			MyNode currentNode = (MyNode) path.getLastPathComponent();
			// Only an unfilled node is listed; an empty directory stays at zero children and is
			// listed again on every expansion.
			if(currentNode.getChildCount() == 0){
				currentNode.addLevel();
			}
		}
		public void  treeWillCollapse (TreeExpansionEvent e){
		}
	}
	
	public String getPath(){
		TreePath selectedPath = tree.getSelectionPath();
		if (selectedPath!=null){
			MyNode node = (MyNode)selectedPath.getLastPathComponent();
			return node.getPathOfNode();
		}
		else
			return "";
	}
	
	/**
	 * Requires a selected node, otherwise getSelectionPath is null and the cast fails; the new
	 * node is then scrolled to and selected.
	 */
	public void addChild(File file){
		TreePath path = tree.getSelectionPath();
		MyNode currentNode = (MyNode) path.getLastPathComponent();
		MyNode child = new MyNode(file.getName(),file.toString());
		treeModel.insertNodeInto(child, currentNode, currentNode.getChildCount());
		tree.scrollPathToVisible(new TreePath(child.getPath()));
		tree.setSelectionPath(new TreePath(child.getPath()));
	}
	
	//Combo box to select the Drives
	private JComboBox getBox(){
		if (box==null){
			box = new JComboBox();
			box.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					String selected = box.getSelectedItem().toString();
					System.out.println("state");
					if (e.getStateChange() == ItemEvent.SELECTED && 
							!path.equals(selected)){
						rootNode = new MyNode(selected);
						//Add the home directory
						File defaultDir = FileSystemView.getFileSystemView().getDefaultDirectory();
						System.out.println("node:"+defaultDir.toString());
				        MyNode child = new MyNode("<html><b>Home Directory</b></html>", defaultDir.toString());
						rootNode.addLevel();
						treeModel.insertNodeInto(child, rootNode, 0);
						treeModel.setRoot(rootNode);						
					}
				}
			});//itemStateChanged					
		}
		return box;
	}
	
	//Adds a link to a directory at position 1
	public void addLink(String path, String name){
		if (new File(path).exists() && new File(path).isDirectory()){
			MyNode child = new MyNode("<html><b>"+name+"</b></html>", path);
			treeModel.insertNodeInto(child, rootNode, 1);
		}
	}
	
	
	class MyNode extends DefaultMutableTreeNode{
		private static final long serialVersionUID = 1096936642750353920L;
		String pathOfNode = "";
		
		public MyNode(String hName, String realPath){
			super(hName);
			pathOfNode = realPath;
		}
		
		public MyNode(String hName){ //Name and path (in linux) are the same
			super(hName);
			pathOfNode = hName;
		}
		
		public void setPathOfNode(String path){
			pathOfNode = path;
		}
		
		public String getPathOfNode(){
			return pathOfNode;
		}
		
		/**
		 * Always false, so every directory shows an expand handle before its contents are known.
		 */
		public boolean isLeaf(){
			return false;
		}

		public void addLevel(){
			File[] list = new File(pathOfNode).listFiles(dirfilter);
			if (list==null){
				System.out.println("File list is null for: "+pathOfNode);
				return;
			}
			try{
				// Sorting uses File's natural path order, so siblings appear alphabetically by
				// path.
				Arrays.sort(list);
				for (File element:list){
					this.add(new MyNode(element.getName(),element.toString()));
				}
			} catch(NullPointerException e){
				System.out.println("Caught Nullpointer in MyNode-addLevel\nWhen looking at "+list);
				return;
			}
		}



	}//class MyNode

	
	
}//class
