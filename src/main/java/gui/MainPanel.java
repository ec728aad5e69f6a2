/*
 * Builds and wires the main tagging window: a tabbed area for adding tags, looking images up by
 * tag, finding by size or duplicates, showing database counts and sorting files into folders,
 * above a list of the images currently held by the CareTaker. The image list and the CareTaker
 * thumbnails are the shared state that almost every action reads: buttons take the selected
 * indices, turn them into entries and paths through the CareTaker, and write tag or file changes
 * to BaseData. Widgets are created lazily by getters, and the order in which those getters run
 * matters, because later getters and listeners use fields that earlier ones fill. The inner
 * popupHandler serves both the list's right-click menu and two bottom buttons, dispatching on the
 * action command.
 */
package gui;

import data.BaseData;
import data.EditableTree;
import data.FileTransferable;
import data.ImageEntry;
import data.Preferences;
import data.TagListDuo;

import ralviLix.CareTaker;
import ralviLix.DuplicateSearch;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import threads.DBcleaner;

import tools.GUITools;
import tools.IOTools;

/**
 * Uses null layouts everywhere, so each component's position comes only from its setBounds call;
 * the getters create a widget on first call and return the same instance afterwards.
 */
public class MainPanel extends JPanel{
	
	private static final long serialVersionUID = 5060991915798623326L;
	/**
	 * The list of image entries; its model comes from the CareTaker, so list indices and CareTaker
	 * entry indices are the same numbers.
	 */
	public JList ImEntList = null;
	private TagListDuo tagListDuo = null;
	/**
	 * Supplies entries, paths, CRCs and thumbnails by list index, and shows the selected image.
	 */
	private CareTaker improc = null;
	private Preferences prefs = null;
	private String homeDir = "";
	int DBcount = 0;	
	boolean tagchanged = true;
	private BaseData dabase = null;
	DuplicateSearch search = null;
	/**
	 * Indices selected at the previous left click, kept so the next click can tell which index it
	 * added.
	 */
	ArrayList<Integer> oldSelection = new ArrayList<Integer>();
	
	private JButton addButton = null;
	private JButton addtagButton = null;
	private JList tag1List = null;  //  @jve:decl-index=0:visual-constraint="135,10"
	private JList tag2List = null;  //  @jve:decl-index=0:visual-constraint="320,11"
	private JTextField addField = null;
	private JScrollPane primaryTagScroller = null;
	private JScrollPane secondaryTagScroller = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel addPanel = null;
	private JPanel lookupPanel = null;
	public JTree tagTree = null;  //  @jve:decl-index=0:visual-constraint="92,137"	
	private JLabel perLabel = null;
	private JPanel findPanel = null;
	private JTextField WField = null;
	private JTextField HField = null;
	private JComboBox WBox = null;
	private JComboBox HBox = null;
	private JButton findButton = null;
	private JLabel wLabel = null;
	private JLabel hLabel = null;
	private JButton noButton = null;
	private JButton copyButton = null;
	public JLabel nrImLabel = null;
	private JLabel ResLab = null;
	private JPanel DBinfoPanel = null;
	private JLabel imdbLabel = null;
	private JLabel tagdbLabel = null;
	private JScrollPane smartListScroller = null;
	private JList smartTagsList = null;
	private JButton subTagsButton = null;
	private JButton duplButton = null;
	private JButton dupl2Button = null;
	private JCheckBox massBox = null;
	private JButton delButton = null;
	private JButton remButton = null;
	private JButton expButton = null;
	private JPanel fileSortPanel = null;
	private JButton abButton = null;
	private JButton UnButton = null;
	private JButton muButton1 = null;
	private JButton mdButton = null;
	private JButton moveButton = null;
	private JButton dirButton = null;
	private JButton unafButton = null;
	private JTextField destField = null;
	private JTextField unaffectedField = null;
	private JTextField otherField = null;
	public JScrollPane jScrollPane4 = null;
	private JLabel stagLabel = null;
	private JButton zipButton = null;
	private JButton remButton2 = null;
	private JButton saveMoveButton = null;
	private JLabel cntLabel = null;
	/**
	 * Folder tree for the File Sort tab; it is loaded from and saved to homeDir and is also
	 * consulted to compute the sorted percentage.
	 */
	public EditableTree MoverTree = null;
	private JScrollPane fileMoveScroller = null;
	private TagList moverTags = null;  
	private JScrollPane imEntListScroller = null;
	private JCheckBox withinCheckBox = null;
	private JList includeList;
	private JList excludeList;
	private TagList mainList;
	private JTextField searchField;
	private JButton inB;
	private JButton exB;
	private JButton refB;
	/**
	 * Tags an image must have in the Tag Lookup search; shown by includeList and shared with the
	 * drag handler and the zip name.
	 */
	private ArrayList<String> inModel = new ArrayList<String>();
	/**
	 * Tags an image must not have; an empty list is passed on as null rather than as an empty
	 * array.
	 */
	private ArrayList<String> exModel = new ArrayList<String>(); 
	private JLabel imageLabel;
	private JPopupMenu popup = null;
	private JMenuItem animItem = null;
	private JMenuItem fromDBitem = null;
	
	public MainPanel(String homeDir,Preferences prefs,BaseData dabase, CareTaker improc) {
		this.prefs = prefs;
		this.homeDir=homeDir;
		this.dabase=dabase; 
		this.improc=improc;
		// Needs the image root from prefs, so it is created before initialize builds any widgets.
		search=new DuplicateSearch(improc,prefs.getImageRoot());
		// Runs after all four fields are set, because the getters called from here read dabase,
		// improc and prefs.
		initialize();
	}

	/**
	 * Adds the tabbed pane first because building it creates addButton, massBox, tagListDuo and
	 * the sort widgets that the image list and the tree loading below depend on.
	 */
	private void initialize() {
		nrImLabel = new JLabel();
		nrImLabel.setBounds(new Rectangle(200, 370, 96, 16));
		nrImLabel.setText("0 images");
		this.setSize(300, 400);
		this.setLayout(null);
		// Builds every tab and, through getFileSortPanel, the MoverTree, destField and
		// unaffectedField used a few lines below.
		this.add(getJTabbedPane(), null);
		this.add(getCopyButton(), null);
		this.add(getNoButton(), null);
		this.add(nrImLabel, null);
		this.add(getDelButton(), null);				
		this.add(getZipButton(), null);

		// Builds the popup menu and then the image list; it sits at y=391, directly below the tab
		// area and the bottom buttons.
		this.add(getImEntListScroller(), null);
		// Makes tooltips open as heavyweight windows for the whole application, since the
		// ToolTipManager is shared.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		//load the saved sort tree
		if(MoverTree.loadTree(homeDir)){
			// With a saved tree loaded, the sorted percentage is recomputed and the tree's root
			// and the folder for unaffected files are shown in their read-only fields.
			reCheckTree();
			destField.setText(MoverTree.getRootText());		
			// An empty path keeps the placeholder text in unaffectedField.
			String p = MoverTree.getUnaffectedPath();
			if(!p.equals(""))
				unaffectedField.setText(p);
		}
		//Size adjuster
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e){
				// Keeps the list's bottom edge at the panel's bottom: for a panel 600 pixels high
				// the scroller becomes 600-396 = 204 pixels tall, leaving its 391-pixel top offset
				// plus a small margin.
				int height = MainPanel.this.getHeight();
				imEntListScroller.setSize(imEntListScroller.getWidth(), height-396);
				imEntListScroller.revalidate();
			}
		});
	}
	/**
	 * Generates a sorted list of images in a given directory and makes thumbs of them
	 * @param subs Include subdirs or not
	 * @param f The file corresponding to a file or directory (if the latter only images inside it)
	 */


	public void getListing (boolean subs,File f){
		// Gets the image paths under f, down into subdirectories only when subs is true, sorts
		// them as strings so the list appears in path order, and hands them to the CareTaker to
		// build thumbnails.
		ArrayList<String> srcList = IOTools.getImageStrings(f, subs);
		Collections.sort(srcList);
		improc.makeThumbs(srcList,false,true);
	}
	
	
	/**
	 * Adds one entry to the database or updates its tags, using the secondary tag list as the
	 * tags; it does not save, so callers call saveData after one or many calls.
	 */
	public void normAddEdit(int index, boolean append){
		try{
			ImageEntry entry = improc.getEntry(index);
			File selImage = new File(entry.getPath());
			// State 0 marks an entry not yet in the database; it becomes state 2 and its row is
			// refreshed before the item is stored.
			if(entry.getState()==0){
				improc.getEntry(index).setState(2);
				improc.refreshEntry(index);
				dabase.addItem(selImage.toString(),entry.getCrc(),"",entry.getImSize());
				// Tags are written to position count()-1, so this pairing holds only while addItem
				// places the new item last.
				dabase.setItemTags(dabase.count()-1, tagListDuo.getSecondaries());
			}else{ 
				System.out.println("UPDATING TAGS");
				// Existing entries are matched by CRC, and append decides whether the tags are
				// added to or replace the stored ones.
				if(this.dabase.tagUpdate(entry.getCrc(),tagListDuo.getSecondaries(),append)){
					System.out.println("done!");
				}
				else{ 
					System.out.println("Update Failed");
				}
			}
			// Refreshes the DB info counts and clears the tag input after each entry, whether it
			// was added or updated.
			setDBinfo();
			addField.setText("");
		}
		catch(Exception ex){
			JOptionPane.showMessageDialog(null,"Adding failed! ","Problem",JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}
	/**
	 * Applies normAddEdit to each selected index and saves once at the end instead of once per
	 * entry.
	 */
	public void massAddEdit(int[]selection, boolean append){

		for(int element:selection){
			normAddEdit(element, append);
		}
		this.dabase.saveData();
	}
	/**
	 * Same as above for every thumbnail the CareTaker holds, from index 0 to amountThumbs()-1.
	 */
	public void massAddEdit(boolean append){
		for(int pos=0;pos<improc.amountThumbs();pos++){
			normAddEdit(pos,append);
		}
		this.dabase.saveData();
	}
	/**
	 * This method initializes addButton	 
	 * 
	 * @return javax.swing.JButton	 
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("Add");
			addButton.setBounds(new Rectangle(210, 118, 86, 34));
			addButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// With the mass box checked, a selection of two or more images limits the
					// change to that selection; one or no selected image means every image in the
					// list.
					if(massBox.isSelected()){
						int[] indexes = ImEntList.getSelectedIndices();
						String[] options = {"Append tags","Replace tags","Cancel"};
						if(indexes.length>1){
							int answer = JOptionPane.showOptionDialog(null,"Are you sure you wish to change the tags of all the SELECTED images?"+
									"\n\nWhat to do if an image already has tags?"+
									"\nDo you wish to append the new tags or replace the old ones?","Mass Add/Edit Confirm", 
									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, 
									null, options, options[1]);
							// The option buttons map to dialog results: "Append tags" is YES
							// (append = true), "Replace tags" is NO (append = false), and Cancel
							// or closing the dialog changes nothing.
							if(answer==JOptionPane.YES_OPTION)
								massAddEdit(indexes,true);
							if(answer==JOptionPane.NO_OPTION)
								massAddEdit(indexes, false);
						}else{
							int answer = JOptionPane.showOptionDialog(null,"Are you sure you wish to change the tags of all the images?"+
									"\n\nWhat to do if an image already has tags?"+
									"\nDo you wish to append the new tags or replace the old ones?","Mass Add/Edit Confirm", 
									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, 
									null, options, options[1]);
							if(answer==JOptionPane.YES_OPTION)
								massAddEdit(true);
							if(answer==JOptionPane.NO_OPTION)
								massAddEdit(false);
						}
					}else{
						// Without mass mode only the lowest selected index is added or edited, and
						// nothing happens when the list has no selection.
						if(ImEntList.getSelectedIndex()>=0){
							normAddEdit(ImEntList.getSelectedIndex(),false);
							dabase.saveData();
						}
					}
					// The label changes to "Edit" after any click, including a cancelled mass
					// dialog.
					addButton.setText("Edit");
				}
			});

		}
		return addButton;
	}
	/**
	 * This method initializes tag1List.
	 * Creates the list for the primary tags.
	 * Uses override to display tooltips when the mouse pauses on the element.
	 * @return JList
	 */
	private JList getTag1List(){
		if (tag1List == null) {
			tag1List = new javax.swing.JList() {
				//shows the comment of the tag as tooltip
				public String getToolTipText(MouseEvent event) {
					// locationToIndex gives the nearest row rather than -1 for points below the
					// last item, so -1 only occurs on an empty list; the tooltip text is the
					// comment stored for that tag.
					int index = tag1List.locationToIndex(event.getPoint());
					if (index != -1) {
						String tag = (String)tag1List.getModel().getElementAt(index);
						return dabase.getCommentToTag(tag);
					}
					return super.getToolTipText(event);
				}
			};		    
		}
		return tag1List;
	}
	/**
	 * This method initializes addField
	 *  
	 * Displays pressed characters in the field.
	 * Pressing the enter key or clicking the button will add a tag and select it in the tag lists.
	 * @return JTextField
	 */
	private JTextField getAddField(){
		if (addField == null) {
			addField = new JTextField();
			addField.setBounds(new Rectangle(209, 15, 117, 23));
			addField.addKeyListener(new java.awt.event.KeyAdapter() { 
				public void keyReleased(java.awt.event.KeyEvent e) {  
					// Each released key looks up the text typed so far in the tag lists.
					tagListDuo.showItem(addField.getText());
				}
			});
			addField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					// addIfNew's return value replaces the field's text.
					addField.setText(tagListDuo.addIfNew(addField.getText()));
					tagchanged=true;
				}
			});
		}
		return addField;
	}
	/**
	 * This method initializes addtagButton
	 * Coded functionality = same as 'enter key'	 
	 * @return  javax.swing.JButton
	 */
	private JButton getAddtagButton() {
		if (addtagButton == null) {
			addtagButton = new JButton();
			addtagButton.setText("Add tag");
			addtagButton.setBounds(new Rectangle(209, 41, 87, 23));
			addtagButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// Same action as pressing Enter in addField.
					addField.setText(tagListDuo.addIfNew(addField.getText()));
				    tagchanged = true;
				}
			});

		}
		return addtagButton;
	}
	/**
	 * This method initializes primaryTagScroller	
	 * Creates the scrollpane for the tag list.
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getPrimaryTagScroller() {
		if (primaryTagScroller == null) {
			primaryTagScroller = new JScrollPane();
			primaryTagScroller.setBounds(new Rectangle(7, 6, 192, 152));
			primaryTagScroller.setViewportView(getTag1List());
		}
		return primaryTagScroller;
	}
	/**
	 * This method initializes secondaryTagScroller	
	 * 
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getSecondaryTagScroller() {
		if (secondaryTagScroller == null) {
			secondaryTagScroller = new JScrollPane();
			secondaryTagScroller.setBounds(new Rectangle(7, 162, 192, 152));
			
			secondaryTagScroller.setViewportView(getTag2List());
		}
		return secondaryTagScroller;
	}
	/**
	 * This method initializes tag2List.
	 * Creates a list for the thumb-specific tags.
	 * @return javax.swing.JList	
	 */
	private JList getTag2List(){		
		
		if (tag2List == null) {			
            tag2List = new javax.swing.JList();
		}
		return tag2List;
	}
	/**
	 * Creates the tabbed menu.
	 * @return JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane(){
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setBounds(new Rectangle(3, 3, 338, 349));
			// The Add panel is built before TagListDuo because the duo is created from tag1List,
			// tag2List and addField, which that panel's getters create.
			jTabbedPane.addTab("Add", null, getAddPanel(), null);
			
			 //Init TagList with main and mover tags
            tagListDuo = new TagListDuo(tag1List, tag2List, addField,dabase.getTagList());
			
			jTabbedPane.addTab("Tag Lookup", null, getLookupPanel(), null);
			jTabbedPane.addTab("Find", null, getFindPanel(), null);
			jTabbedPane.addTab("DB info", null, getDBinfoPanel(), null);
			jTabbedPane.addTab("File Sort", null,getFileSortPanel(), null);
			jTabbedPane.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent evt){
					int sel=jTabbedPane.getSelectedIndex();
					// Tab indices follow the addTab order: 0 Add, 1 Tag Lookup, 2 Find, 3 DB info,
					// 4 File Sort.
					switch(sel){
					// Case 1 has no break, so opening the lookup tab also runs the tag reload of
					// case 4 after focusing the search field.
					case 1://search tab
						searchField.requestFocus();
					case 4://file mover tab
						// The mover list reloads its tags from the database, then copies them to
						// the lookup list, and the Add tab's tag lists are updated too, so tags
						// added elsewhere show up.
						System.out.println("Reload tags");
						moverTags.reloadTags();
						mainList.receiveTags(moverTags.giveTags());
						tagListDuo.updateTags();
						break;
					case 3://stats tab
						// The counts are recomputed each time the DB info tab is opened.
						setDBinfo();
						break;
					default://don't care
						break;
					}
					
				}
			});
			// Runs last because setDBinfo writes to imdbLabel and tagdbLabel, which exist only
			// after getDBinfoPanel.
			setDBinfo();
		}
		return jTabbedPane;
	}
	/**
	 * This method initializes addPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAddPanel() {
		if (addPanel == null) {
			// "none" is not a secondary tag, so the first press of subTagsButton starts at the
			// first secondary tag.
			stagLabel = new JLabel();
			stagLabel.setBounds(new Rectangle(206, 165, 115, 16));
			stagLabel.setText("none");
			addPanel = new JPanel();
			addPanel.setLayout(null);
			addPanel.add(getAddButton(), null);
			addPanel.add(getAddField(), null);
			addPanel.add(getAddtagButton(), null);
			addPanel.add(getPrimaryTagScroller(), null);
			addPanel.add(getSecondaryTagScroller(), null);
			addPanel.add(getSmartListScroller(), null);
			addPanel.add(getSubTagsButton(), null);
			addPanel.add(getMassBox(),null);	
			addPanel.add(stagLabel, null);	
		}
		return addPanel;
	}
	private JPanel getLookupPanel() {
		if (lookupPanel == null) {
			searchField = new JTextField();
			searchField.setBounds(4, 2, 280, 22);
			searchField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					// Each key release looks up the typed text in the lookup tag list.
					mainList.showTag(searchField.getText());
				}
			});
			searchField.addMouseListener(new java.awt.event.MouseAdapter(){
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					searchField.selectAll();
				}
			});
			// The tag list that the include and exclude lists are filled from, by the + and -
			// buttons or by dragging.
			mainList = new TagList(dabase);
			JScrollPane mainPane = new JScrollPane(mainList);
			mainPane.setBounds(new Rectangle(4, 25, 280, 115));
			
			JLabel inLabel = new JLabel("Has the following tags");
			inLabel.setBounds(5, 137, 280, 20);
			includeList = new JList();
			includeList.addMouseListener(new java.awt.event.MouseAdapter() { 
	    			public void mouseClicked(java.awt.event.MouseEvent e){
	    				// A click on the include list removes its selected tag and reruns the
	    				// search.
	    				refreshTagList(inModel,false);
	    			}
			});
			JScrollPane includePane = new JScrollPane(includeList);
			includePane.setBounds(new Rectangle(4, 155, 280, 75));
			
			JLabel exLabel = new JLabel("Doesn't have the following tags");
			exLabel.setBounds(5, 227, 280, 20);
			excludeList = new JList();
			excludeList.addMouseListener(new java.awt.event.MouseAdapter() { 
	    			public void mouseClicked(java.awt.event.MouseEvent e){
	    				refreshTagList(exModel,false);
	    			}
			});
			JScrollPane excludePane = new JScrollPane(excludeList);
			excludePane.setBounds(new Rectangle(4, 245, 280, 75));
			
			// One handler serves all three lists so that tags dragged between them change the same
			// inModel and exModel lists.
			MyTransferHandler hand = new MyTransferHandler(mainList,includeList,excludeList,inModel,exModel);
			mainList.setTransferHandler(hand);
			mainList.setDragEnabled(true);
			includeList.setTransferHandler(hand);
			includeList.setDragEnabled(true);
			excludeList.setTransferHandler(hand);
			excludeList.setDragEnabled(true);
			
			perLabel = new JLabel();
			perLabel.setBounds(new Rectangle(234, 42, 82, 21));
			
			inB = new JButton("+");
			inB.setBounds(286,50,44,30);
			inB.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					refreshTagList(inModel,true);
				}
			});
			exB = new JButton("-");
			exB.setBounds(286,90,44,30);
			exB.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					refreshTagList(exModel,true);
				}
			});
			
			imageLabel = new JLabel("0",JLabel.RIGHT);
			imageLabel.setBounds(290,250,40,23);
			// The handler updates the match count in this label as well.
			hand.setInfoLabel(imageLabel);
			
			refB = new JButton(new ImageIcon(this.getClass().getResource("/gui/Refresh24.gif")));
			refB.setBounds(287, 277, 43, 41);
			refB.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					String[] excl=null;
					// Without exclusions the search gets null rather than an empty array.
					if(exModel.size()!=0){
						excl=exModel.toArray(new String[0]);
					}
					// Returns the number of matching images and prepares their paths for
					// getPathsCRC, which feeds the thumbnail list.
					int cnt = mainList.showSubList(inModel.toArray(new String[0]),excl);
					imageLabel.setText(""+cnt);
					// Fills the image list with the lookup results.
					improc.makeThumbs(mainList.getPathsCRC(),true,true);
				}
			});
			
			lookupPanel = new JPanel();
			lookupPanel.setLayout(null);
			lookupPanel.add(searchField, null);
			lookupPanel.add(mainPane, null);
			lookupPanel.add(inLabel, null);
			lookupPanel.add(includePane, null);
			lookupPanel.add(exLabel, null);
			lookupPanel.add(excludePane, null);
			lookupPanel.add(inB, null);
			lookupPanel.add(exB, null);
			lookupPanel.add(imageLabel, null);
			lookupPanel.add(refB, null);		
		}
		return lookupPanel;
	}
	/**
	 * Adds the tag selected in mainList to list when add is true; otherwise removes the selected
	 * row of the JList that shows list. The search is then rerun with both lists, both JLists are
	 * redrawn and the search field is cleared.
	 */
	public void refreshTagList(ArrayList<String> list,boolean add){
		int index;
		if(add){
			String val = (String)mainList.getSelectedValue();
			// With no tag selected nothing is added.
			if(val != null)
				list.add(val);
		}else{	
			// The index comes from the list that shows the list passed in, and is removed from it.
			index = (list == inModel ? includeList : excludeList).getSelectedIndex();
			// Clicking a list with no selection changes nothing but still reruns the search.
			if(index != -1)
				list.remove(index);
		}
		String[] excl=null;
		if(exModel.size()!=0){
			excl=exModel.toArray(new String[0]);
		}
		// Same search as the refresh button, so the count label always reflects the current
		// include and exclude lists.
		int cnt = mainList.showSubList(inModel.toArray(new String[0]),excl);
		imageLabel.setText(""+cnt);
		// setListData takes a snapshot array, so the JLists must be reset after every change to
		// the backing lists.
		excludeList.setListData(exModel.toArray());
		includeList.setListData(inModel.toArray());
		searchField.setText("");
	}

	/**
	 * Builds the Find tab: width and height limits with comparison operators, a search within the
	 * current results, and the two duplicate searches.
	 */
	private JPanel getFindPanel(){
		if (findPanel == null) {
			
			ResLab = new JLabel();
			ResLab.setBounds(new Rectangle(141, 105, 125, 16));
			
			ResLab.setText("Found : 0 matches");
			hLabel = new JLabel();
			hLabel.setBounds(new Rectangle(53, 41, 42, 16));
			
			hLabel.setText("Height");
			wLabel = new JLabel();
			wLabel.setBounds(new Rectangle(54, 18, 38, 16));
			
			
			wLabel.setText("Width");
			findPanel = new JPanel();
			findPanel.setLayout(null);
			findPanel.add(getWField(), null);
			findPanel.add(getHField(), null);
			findPanel.add(getWBox(), null);
			findPanel.add(getHBox(), null);
			findPanel.add(getFindButton(), null);
			findPanel.add(wLabel, null);
			findPanel.add(hLabel, null);
			findPanel.add(ResLab, null);
			findPanel.add(getDuplButton(), null);
			findPanel.add(getDuplButton2(), null);
			findPanel.add(getWithinCheckBox(),null);
		}
		return findPanel;
	}
	/**
	 * This method initializes WField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getWField() {
		if (WField == null) {
			WField = new JTextField();
			WField.setBounds(new Rectangle(160, 16, 75, 20));
		}
		return WField;
	}
	/**
	 * This method initializes HField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getHField() {
		if (HField == null) {
			HField = new JTextField();
			HField.setBounds(new Rectangle(160, 39, 75, 20));
		}
		return HField;
	}
	/**
	 * This method initializes WBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getWBox() {
		if (WBox == null) {
			WBox = new JComboBox();
			WBox.setBounds(new Rectangle(97, 16, 62, 19));
			// The operator's position, not its text, is passed on: 0 blank, 1 "=", 2 ">=", 3 "<=",
			// 4 ">", 5 "<"; HBox uses the same order.
			WBox.addItem("");
			WBox.addItem("=");
			WBox.addItem(">=");
			WBox.addItem("<=");
			WBox.addItem(">");
			WBox.addItem("<");
		}
		return WBox;
	}
	/**
	 * This method initializes HBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getHBox() {
		if (HBox == null) {
			HBox = new JComboBox();
			HBox.setBounds(new Rectangle(97, 39, 62, 19));
			HBox.addItem("");
			HBox.addItem("=");
			HBox.addItem(">=");
			HBox.addItem("<=");
			HBox.addItem(">");
			HBox.addItem("<");
		}
		return HBox;
	}
	/**
	 * This method initializes findButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFindButton() {
		if (findButton == null) {
			findButton = new JButton();
			findButton.setBounds(new Rectangle(53, 98, 84, 31));
			findButton.setText("Find");
			findButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Empty fields are filled with "0" so that parseInt has a number to read, and
					// the user sees the value used.
					if(HField.getText().equals("")) HField.setText("0");
					if(WField.getText().equals("")) WField.setText("0");
					// Text that isn't a whole number makes parseInt throw, and the search doesn't
					// run.
					int w=Integer.parseInt(WField.getText());
					int h=Integer.parseInt(HField.getText());
					int count=0;
					// When checked, the thumbnails already shown are filtered; otherwise the
					// database is searched and the list rebuilt from its results.
					if(withinCheckBox.isSelected()){
						count = improc.filter(w,h,WBox.getSelectedIndex(),HBox.getSelectedIndex());	
					}else{
						count = improc.makeThumbs(dabase.Find(w,h,WBox.getSelectedIndex(),HBox.getSelectedIndex()),false,true);
					}
					ResLab.setText("Found: "+String.valueOf(count)+" matches");
				}
			});

		}
		return findButton;
	}
	/**
	 * This method initializes noButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getNoButton() {
		if (noButton == null) {
			noButton = new JButton("New Only");
			noButton.setToolTipText("Remove those present in database");
			noButton.setBounds(new Rectangle(5, 360, 108, 24));
			noButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Removes entries already in the database and shows how many remain.
					improc.keepOnlyNew();
					nrImLabel.setText(improc.amountThumbs()+" images");
				}
			});
		}
		return noButton;
	}
	/**
	 * This method initializes copyButton	
	 * @return javax.swing.JButton	
	 */
	private JButton getCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setToolTipText("Copy the path+filename of the selected image to clipboard");
			copyButton.setBounds(new Rectangle(155, 363, 25, 21));
			copyButton.setIcon(new ImageIcon(this.getClass().getResource("/gui/Copy16.gif")));
			// Sends "copyPath" to the same handler as the popup item, so it acts on the lowest
			// selected image and does nothing without a selection.
			copyButton.addActionListener(new popupHandler());
			copyButton.setActionCommand("copyPath");
		}
		return copyButton;
	}
	/**
	 * Refresh method, sets the database labels 	 
	 */
	public void setDBinfo(){
		// Reads both labels created by getDBinfoPanel, so it must not run before that panel is
		// built.
		imdbLabel.setText("Images in DB : "+dabase.count());
		int tagCount = dabase.tagCount();
		// Exactly one tag gets singular wording; 0 or many give "N unique tags in DB".
		if(tagCount==1){
			tagdbLabel.setText("just 1 tag in DB");
		}else
			tagdbLabel.setText(tagCount+" unique tags in DB");
	}
	/**
	 * This method initializes DBinfoPanel	 
	 * @return javax.swing.JPanel	 
	 */
	private JPanel getDBinfoPanel() {
		if (DBinfoPanel == null) {
			tagdbLabel = new JLabel();
			tagdbLabel.setBounds(new Rectangle(30, 53, 176, 19));			
			tagdbLabel.setText("# different tags :");
			imdbLabel = new JLabel();
			imdbLabel.setBounds(new Rectangle(30, 29, 175, 19));
			
			imdbLabel.setText("Images in DB :");
			DBinfoPanel = new JPanel();
			DBinfoPanel.setLayout(null);
			DBinfoPanel.add(imdbLabel, null);
			DBinfoPanel.add(tagdbLabel, null);
			DBinfoPanel.add(getRemButton(), null);
			DBinfoPanel.add(getExpButton(), null);		
		}
		return DBinfoPanel;
	}
	/**
	 * This method initializes smartListScroller	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getSmartListScroller() {
		if (smartListScroller == null) {
			smartListScroller = new JScrollPane();
			smartListScroller.setBounds(new Rectangle(207, 184, 117, 130));
			smartTagsList = new JList();
			smartTagsList.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// A click on the empty list selects nothing.
					if (smartTagsList.getSelectedValue() != null)
						tagListDuo.externalSwap(smartTagsList.getSelectedValue().toString());					
				}
			});
			
			smartListScroller.setViewportView(smartTagsList);
		}
		return smartListScroller;
	}
	/**
	 * This method initializes subTagsButton	
	 * 	 	 
	 */
	private JButton getSubTagsButton(){
		if (subTagsButton == null) {
			subTagsButton = new JButton();
			subTagsButton.setBounds(new Rectangle(305, 150, 23, 19));
			subTagsButton.addActionListener(new java.awt.event.ActionListener() {
				// Cycles the label through the secondary tags: with secondaries [a, b, c] and the
				// label on c, indexOf gives 2, the element at 3 is empty, so it wraps to a; a
				// label not in the list gives index -1+1 = 0.
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					//Get index of current static label in secondary tag list
					int nextIndex=tagListDuo.getSecondaries().indexOf(stagLabel.getText())+1;
					//get element after
					String item=tagListDuo.getSecondaryElement(nextIndex);
					//if empty->index out of bounds-> we're at end of list->start again
					if(item.equals("")) item=tagListDuo.getSecondaryElement(0);
					//update label & tooltip
					stagLabel.setText(item);
					// The tooltip repeats the tag because a long tag may not fit in the label's
					// 115 pixels.
					stagLabel.setToolTipText(item);
					// Shows the related tags of the current tag, passing 7 as the second argument,
					// and clicking one swaps it through TagListDuo.
					smartTagsList.setListData(dabase.getSubTagList(item,7));
				}
			});
		}
		return subTagsButton;
	}



	/**
	 * This method initializes duplButton	 
	 * @return javax.swing.JButton	 
	 */
	private JButton getDuplButton() {
		if (duplButton == null) {
			duplButton = new JButton();
			duplButton.setBounds(new Rectangle(53, 166, 150, 23));
			duplButton.setText("Find duplicates");
			duplButton.setToolTipText("Finds images with same CRC32");
			duplButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					nrImLabel.setText("x images");
					// Looks for database items with equal CRC32 values, per the button's tooltip.
					search.CRCsearch(dabase);
				}
			});

		}
		return duplButton;
	}
	/**
	 * This method initializes dupl2Button	 
	 * @return javax.swing.JButton	 
	 */
	private JButton getDuplButton2() {
		if (dupl2Button == null) {
			dupl2Button = new JButton();
			dupl2Button.setBounds(new Rectangle(53, 195, 150, 23));
			dupl2Button.setText("Find duplicates 2");
			dupl2Button.setToolTipText("<html>Find images with the similar average color(RGB) usage.<br>"+
														 "Grayscale images are ignored.<br>"+
					 									 "Still experimental and far from perfect.</html>");
			
			dupl2Button.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			dupl2Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					nrImLabel.setText("x images");
					// Starts the colour-based comparison of the duplicate search.
					search.compare();
				}
			});

		}
		return dupl2Button;
	}
	/**
	 * This method initializes delButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDelButton() {
		if (delButton == null) {
			delButton = new JButton();
			delButton.setBounds(new Rectangle(313, 363, 26, 21));
			delButton.setIcon(new ImageIcon(this.getClass().getResource("/gui/Delete16.gif")));
			// Sends "delete" to the shared popup handler, so the trash button and the menu item
			// confirm and delete the same way.
			delButton.addActionListener(new popupHandler());
			delButton.setActionCommand("delete");
		}
		return delButton;
	}
	/**
	 * This method initializes remButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRemButton() {
		if (remButton == null) {
			remButton = new JButton();
			remButton.setBounds(new Rectangle(28, 80, 176, 22));
			remButton.setText("Clean DB");
			remButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// Cleans the database on its own thread, started here and not joined, so the
					// panel keeps responding while it runs.
					DBcleaner cleaner = new DBcleaner(dabase,prefs.getImageRoot());
					cleaner.start();
				}
			});

		}
		return remButton;
	}

	/**
	 * This method initializes expButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getExpButton() {
		if (expButton == null) {
			expButton = new JButton();
			expButton.setBounds(new Rectangle(28, 106, 176, 22));
			expButton.setText("Export to CSV");
			expButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// exportToCSV reports success as a boolean, which picks the message shown.
					if(dabase.exportToCSV()){						
						JOptionPane.showMessageDialog(null,"Export to csv succeeded.","Info", JOptionPane.INFORMATION_MESSAGE);  
					}else{
						JOptionPane.showMessageDialog(null,"Export to csv failed.","Warning", JOptionPane.ERROR_MESSAGE);  
					}
				}
			});

		}
		return expButton;
	}
	/**
	 * This method initializes fileSortPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getFileSortPanel() {
		if (fileSortPanel == null) {
			cntLabel = new JLabel();
			cntLabel.setBounds(new Rectangle(245, 180, 76, 75));
			cntLabel.setHorizontalAlignment(SwingConstants.CENTER);
			cntLabel.setText("0%");
			// Holds placeholder text until a folder is chosen or a saved tree supplies one.
			unaffectedField = new JTextField("Move unaffected files here");
			unaffectedField.setBounds(new Rectangle(4, 296, 290, 22));
			// Not editable, so the folder dialog and the saved tree are the only sources of this
			// path.
			unaffectedField.setEditable(false);
			unafButton = new JButton();
			unafButton.setBounds(new Rectangle(295, 296, 35, 22));
			unafButton.setIcon(new ImageIcon(this.getClass().getResource("/gui/Open24.gif")));
			
			unafButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The chosen path is stored both in the field and in MoverTree.
					String path = GUITools.showFolderDialog(prefs.getImageRoot(),"Image Sort Directory");
					if(!path.equals("")){
						if(path != null) {
							unaffectedField.setText(path);
							MoverTree.setUnaffectedPath(path);
						}
					}
				}
			});
			fileSortPanel = new JPanel();
			fileSortPanel.setLayout(null); 
			
			fileSortPanel.add(getAbButton(), null);
			fileSortPanel.add(getUnButton(), null);
			fileSortPanel.add(getMuButton1(), null);
			fileSortPanel.add(getMdButton(), null);
			fileSortPanel.add(getFileMoveScroller(), null);
			fileSortPanel.add(getMoverTree(), null);
			fileSortPanel.add(getMoveButton(), null);
			fileSortPanel.add(getDestField(), null);
			fileSortPanel.add(unaffectedField, null);
			fileSortPanel.add(getDirButton(), null);
			fileSortPanel.add(unafButton, null);
			fileSortPanel.add(getOtherField(), null);
			fileSortPanel.add(getRemButton2(), null);
			fileSortPanel.add(getSaveMoveButton(),null);
			fileSortPanel.add(cntLabel, null);			
		}
		return fileSortPanel;
	}




	/**
	 * This method initializes abButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAbButton() {
		if (abButton == null) {
			abButton = new JButton();
			abButton.setBounds(new Rectangle(5, 153, 65, 25));
			abButton.setText("Add");
			abButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// Collects the selected mover tags as strings; only a non-empty selection is
					// added to the tree and then cleared, while the percentage is recomputed in
					// either case.
					Object[] values = moverTags.getSelectedValues();
					String[] selects = new String[values.length];
					for(int i=0;i<values.length;i++){
						selects[i]=values[i].toString();
					}
					if(selects.length > 0){
						MoverTree.selectedBirth(selects);
						moverTags.setSelectedIndex(-1);
					}
					reCheckTree();
				}
			});

		}
		return abButton;
	}
	/**
	 * This method initializes UnButton
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getUnButton() {
		if (UnButton == null) {
			UnButton = new JButton();
			UnButton.setBounds(new Rectangle(227, 153, 100, 25));
			UnButton.setText("Add typed");
			UnButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					String typed = otherField.getText();
					// Ignores an empty field and one holding a single space; any other text
					// becomes a tree node.
					if(!(typed.equals("")) && !(typed.equals(" "))){
						MoverTree.selectedBirth(typed);
						reCheckTree();
					}
				}
			});
		}
		return UnButton;
	}
	/**
	 * This method initializes muButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getMuButton1() {
		if (muButton1 == null) {
			muButton1 = new JButton();
			muButton1.setIcon(new ImageIcon(this.getClass().getResource("/gui/Up24.gif")));
			muButton1.setSize(new Dimension(27, 27));
			muButton1.setMnemonic(KeyEvent.VK_UNDEFINED);
			muButton1.setLocation(new Point(301, 47));
			muButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// Moves the selected tree node up; mdButton below moves it down.
					MoverTree.selectedUp();
				}
			});
		}
		return muButton1;
	}
	/**
	 * This method initializes mdButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getMdButton() {
		if (mdButton == null) {
			mdButton = new JButton();
			mdButton.setIcon(new ImageIcon(this.getClass().getResource("/gui/Down24.gif")));
			mdButton.setSize(new Dimension(27, 27));
			mdButton.setPreferredSize(new Dimension(50, 34));
			mdButton.setLocation(new Point(301, 83));
			mdButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					MoverTree.selectedDown();
				}
			});
		}
		return mdButton;		
	}
	/**
	 * This method initializes moveButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getMoveButton() {
		if (moveButton == null) {
			moveButton = new JButton();
			moveButton.setBounds(new Rectangle(250, 258, 80, 30));
			moveButton.setText("Move");
			moveButton.addActionListener(new java.awt.event.ActionListener() {
				// destField holds its placeholder until a root folder is chosen, and either an
				// empty field or the placeholder blocks the move.
				public void actionPerformed(java.awt.event.ActionEvent e) { 

					// The field holds its placeholder until a sort root is chosen.
					if(destField.getText().equals("") || destField.getText().equals("Image sort root directory"))
						JOptionPane.showMessageDialog(null,"Destination folder not selected","Warning", JOptionPane.ERROR_MESSAGE); 
					else{
						// The same call reCheckTree makes, here with true instead of false.
						MoverTree.getItemPaths(dabase,true);
					}
				}
			});
		}
		return moveButton;
	}
	/**
	 * This method initializes destField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDestField() {
		if (destField == null) {
			// The placeholder text is compared in the move button, so changing it here means
			// changing it there too.
			destField = new JTextField("Image sort root directory");
			destField.setBounds(new Rectangle(4, 2, 260, 22));
			destField.setEditable(false);
		}
		return destField;
	}
	/**
	 * This method initializes dirButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDirButton() {
		if (dirButton == null) {
			dirButton = new JButton();
			dirButton.setBounds(new Rectangle(265, 2, 30, 22));
			dirButton.setIcon(new ImageIcon(this.getClass().getResource("/gui/Open24.gif")));
			dirButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String path = GUITools.showFolderDialog(prefs.getImageRoot(),"Image Sort Directory");
					// An empty path from the dialog leaves the root unchanged.
					if(!path.equals("")){
						destField.setText(path);
						MoverTree.setRoot(path);
					}
				}
			});

		}
		return dirButton;
	}



	/**
	 * This method initializes otherField
	 * 
	 * 
	 * @return javax.swing.JTextField	
	 */
	private JTextField getOtherField() {
		if (otherField == null) {
			otherField = new JTextField();
			otherField.setBounds(new Rectangle(75, 154, 148, 25));	
			otherField.addMouseListener(new java.awt.event.MouseAdapter(){
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					// Clicking the field clears the mover selection and scrolls its list back to
					// the top; typing then looks up the tag.
					moverTags.clearSelection();
					moverTags.ensureIndexIsVisible(0);
				}
			});
			otherField.addKeyListener(new KeyAdapter(){
				public void keyReleased(KeyEvent e){
					moverTags.showTag(otherField.getText());
				}
			});

		}
		return otherField;
	}
	/**
	 * This method initializes massBox	 
	 * @return javax.swing.JCheckBox	 
	 */
	private JCheckBox getMassBox() {
		if (massBox == null) {
			// Its checked and enabled states are also set by the image list: two or more selected
			// images check and disable it, one or none enable it.
			massBox = new JCheckBox();
			massBox.setBounds(new Rectangle(206, 93, 125, 21));
			massBox.setText("Mass add/edit");
		}
		return massBox;
	}

	private JButton getZipButton() {
		if (zipButton == null) {
			zipButton = new JButton();
			zipButton.setBounds(new Rectangle(126, 363, 25, 21));
			zipButton.setToolTipText("Collects the selected images or all of them if only one selected, and copiescopies them into a zip file.");
			zipButton.setIcon(new ImageIcon(this.getClass().getResource("/gui/Add16.gif")));
			zipButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					String initialName = "";
					// Proposes a zip name from the include tags joined by underscores: [cat, dog]
					// becomes "cat_dog_" and then "cat_dog".
					if(inModel.size() > 0){
						StringBuffer names = new StringBuffer();
						//Fill with tagnames and put _ between them 
						for(String name:inModel) names.append(name+"_");
						//cut the last _
						initialName=names.toString();
						// Cuts the trailing underscore added after the last name.
						initialName=initialName.substring(0, initialName.length()-1);
					}

					String message = "More then one image selected, these images will be added to a Zipfile.\n";
					// The message depends on how many images are selected, while the files passed
					// on come from improc.getPaths().
					if( ImEntList.getSelectedIndices().length <=1 )
						message = "One or less images selected, all images will be added to a Zipfile\n";

					String text = JOptionPane.showInputDialog(null,message+"Name of the zipfile?",initialName);

					// Cancel returns null and skips the rest; an empty name still goes on to
					// getZipped.
					if( text != null ){
						// The zip is written under homeDir, and the path shown and copied is
						// homeDir and the typed name joined.
						if( IOTools.getZipped(homeDir,text,improc.getPaths()) ){
							Object[] options = {"Yes","No"};
							int choice = JOptionPane.showOptionDialog(null,"Created in: " + homeDir+text+"\n"+
																		  "This path is written to clipboard.\n" +
									"Try to open a filebrowser to it?",
									"Zip created succesfully!",
									JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE, 
									null, options, options[1]);
							// The file browser opens only on "Yes" and only where the Desktop API
							// is supported.
							if(choice == JOptionPane.YES_OPTION && Desktop.isDesktopSupported()){
								try{
									Desktop.getDesktop().open(new File(homeDir));
								}catch (IOException ex) {
									JOptionPane.showMessageDialog(null, "Failed to open filebrowser");
								}
							}
								
							// The path is copied whether or not the browser was opened.
							IOTools.writeToClipboard(homeDir+text);
						}
						else
							JOptionPane.showMessageDialog(null,"Zip file creation failed","Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			});				
		}
		return zipButton;
	}
	/**
	 * This method initializes remButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRemButton2() {
		if (remButton2 == null) {
			remButton2 = new JButton();
			remButton2.setIcon(new ImageIcon(this.getClass().getResource("/gui/Delete16.gif")));
			remButton2.setSize(new Dimension(27, 27));
			remButton2.setLocation(new Point(301, 119));
			remButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// Removes the selected tree node and recomputes the sorted percentage.
					MoverTree.selectedKill();
					reCheckTree();
				}
			});
		}
		return remButton2;
	}
	/**
	 * Check if the DB isn't in the tree (isn't catched yet)
	 * Changes the percentage according to found items
	 * 
	 */
	public void reCheckTree(){
		// With an empty database nothing is computed, avoiding division by zero, and the label
		// keeps its old text.
		if(dabase.count()>0){
			int siz = MoverTree.getItemPaths(dabase,false).size();
			// Share of database items not returned by getItemPaths: 200 items with 50 returned
			// give 150/200 = 0.75, shown as "75%" (the cast truncates, so 0.999 shows 99%).
			double c = (double)(dabase.count()-siz)/dabase.count();
			cntLabel.setText(""+ (int) (c*100) +"%");
			cntLabel.setToolTipText(MoverTree.getTooltip());
		}
	}
	/**
	 * This method initializes saveMoveButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSaveMoveButton() {
		if (saveMoveButton == null) {
			saveMoveButton = new JButton();
			saveMoveButton.setBounds(new Rectangle(301, 6, 27, 27));
			saveMoveButton.setIcon(new ImageIcon(this.getClass().getResource("/gui/Save16.gif")));
			saveMoveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					boolean succes = MoverTree.saveTree(homeDir);
					// The image root in prefs changes only after the tree was saved.
					if(succes){						
						prefs.setImageRoot(destField.getText());
						JOptionPane.showMessageDialog(null,"Tree saved succesfully"); 
					}
					else
						JOptionPane.showMessageDialog(null,"Failed to save the tree.","Warning", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
		return saveMoveButton;
	}
	/**
	 * This method initializes MoverTree
	 * 	
	 * @return data.EditableTree	
	 */
	private EditableTree getMoverTree() {
		if (MoverTree == null) {
			// The tree is built from moverTags, which exists here because getFileSortPanel adds
			// getFileMoveScroller before getMoverTree.
			MoverTree = new EditableTree(moverTags);
			MoverTree.setBounds(new Rectangle(4, 25, 292, 123));
		}
		return MoverTree;
	}
	/**
	 * This method initializes fileMoveScroller	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getFileMoveScroller() {
		if (fileMoveScroller == null) {
			fileMoveScroller = new JScrollPane();
			fileMoveScroller.setBounds(new Rectangle(5, 182, 239, 109));
			fileMoveScroller.setViewportView(getMoverTags());
		}
		return fileMoveScroller;
	}
	/**
	 * This method initializes moverTags	
	 * 	
	 * @return TagList	
	 */
	private TagList getMoverTags() {
		if (moverTags == null) {
			// A second TagList on the same database, separate from the lookup tab's mainList.
			moverTags = new TagList(dabase);
		}
		return moverTags;
	}
	/**
	 * This method initializes imEntListScroller	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getImEntListScroller() {
		if (imEntListScroller == null) {
			imEntListScroller = new JScrollPane();
			imEntListScroller.setBounds(new Rectangle(5, 391, 335, 159));
			// The popup must exist before the list, because the list's right-click handler enables
			// its items and shows it.
			createPopup();
			imEntListScroller.setViewportView(getImEntList());
		}
		return imEntListScroller;
	}    
	/**
	 * This method initializes ImEntList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getImEntList() {
		if (ImEntList == null) {
			ImEntList = new JList() {
				private static final long serialVersionUID = 2059189816865999850L;
				// Runs when code calls setSelectedIndex, as the right-click handler below does; it
				// labels the Add button "Add" for state 0 and "Edit" otherwise, and shows the
				// image's stored tags when prefs allow.
				public void setSelectedIndex(int index) {
					super.setSelectedIndex(index);
					// An index beyond the entries makes getEntry fail here, since it is read
					// without a check.
					if(improc.getEntry(index).getState() != 0){
						addButton.setText("Edit");
					}else{
						addButton.setText("Add");
					}

					if(prefs.tagsShown())
						tagListDuo.setSecondary(dabase.getcrcTag(improc.getItemCRC(index)));
					int[]indexes = getSelectedIndices();
					// Same massBox rule as above: checked and locked for a multiple selection.
					massBox.setSelected(indexes.length > 1);
					massBox.setEnabled(indexes.length <= 1);
				}
				// Only the massBox rule applies here; the button text and tags stay as they were.
				public void setSelectedIndices(int[] indices) {
					super.setSelectedIndices(indices);
					massBox.setSelected(indices.length > 1);
					massBox.setEnabled(indices.length <= 1);
				}
				// The tooltip comes from the CareTaker for the row nearest the mouse.
				public String getToolTipText(MouseEvent e) {
					return improc.getToolTip(locationToIndex(e.getPoint()));
				}
			};
			// Sharing the CareTaker's model keeps list rows and CareTaker indices in step.
			ImEntList.setModel(improc.getListModel());
			ImEntList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			ImEntList.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					// Right button: the row under the mouse becomes the selection only if it isn't
					// already selected, so right-clicking inside a multiple selection keeps it.
					if (e.getButton() == MouseEvent.BUTTON3){
						int row = ImEntList.locationToIndex(e.getPoint());
						// locationToIndex gives -1 only for an empty list.
						if(row == -1)
							return;
						if (!ImEntList.isSelectedIndex(row))
							ImEntList.setSelectedIndex(row);
						
						// "Show animation" is enabled only for animated images and "Remove from
						// DB" only for entries in state 2.
						animItem.setEnabled(improc.isAnimated(row));
						fromDBitem.setEnabled(improc.getEntry(row).getState() == 2);
						
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
				public void mouseClicked(java.awt.event.MouseEvent e) {
					try{
						// Only left clicks on a non-empty selection show an image.
						if(ImEntList.isSelectionEmpty() || e.getButton() != MouseEvent.BUTTON1)
							return;

						// getSelectedIndex gives the lowest selected row, not the clicked one; for
						// old [2, 5] and a ctrl-click on 7 the new selection [2, 5, 7] minus the
						// old leaves [7], so 7 is shown instead of 2.
						int[] indexes=ImEntList.getSelectedIndices();	
						//With a multiple selection the selected index isn't the newly clicked one,
						//so figure out if there's a new one
						ArrayList<Integer>newSelection = new ArrayList<Integer>();
						//put indexes in list
						int toShow = ImEntList.getSelectedIndex();
						for(int element:indexes)
							newSelection.add(element);
						//let's hope the image that should be loaded is new
						if(oldSelection.size() < newSelection.size()){
							//get the difference
							newSelection.removeAll(oldSelection);
							//store the only element left
							if(newSelection.size() == 1)
								toShow=newSelection.get(0);
						}

						// Saved for every click, so the comparison always uses the previous
						// click's selection; when a click shrinks the selection, the lowest
						// selected row is shown.
						oldSelection.clear();
						for(int element:indexes)
							oldSelection.add(element);		

						//Make sure a file is selected and not a directory
						String file = improc.getItemPath(toShow);
						// Directories in the list are not shown as images.
						if(new File(file).isFile()){
							improc.showImage(toShow,0);
							if(prefs.tagsShown())
								tagListDuo.setSecondary(dabase.getcrcTag(improc.getEntry(toShow).getCrc()));						
						}
						// Applies the massBox rule for mouse selections, which don't call the
						// overridden setSelectedIndices.
						massBox.setSelected(indexes.length > 1);
						massBox.setEnabled(indexes.length <= 1);
					}catch(Exception ex){
						System.out.println("ImEntList exception caught:"+ex);
					}
				}					
			});
		}
		return ImEntList;
	}
	/**
	 * This method initializes withinCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getWithinCheckBox() {
		if (withinCheckBox == null) {
			withinCheckBox = new JCheckBox("Search within results");
			withinCheckBox.setBounds(new Rectangle(52, 71, 166, 21));
		}
		return withinCheckBox;
	}
	/**
	 * Creates the popup menu of the image list
	 */
	public void createPopup(){
		// Only this menu is built with lightweight popups switched off; the default is restored at
		// the end so other popups are not affected.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		popup=new JPopupMenu();
		popupHandler p = new popupHandler();
		JMenuItem menuItem = new JMenuItem("Rename file(s)");
		menuItem.addActionListener(p);
		menuItem.setActionCommand("rename");		
		popup.add(menuItem);
		menuItem=new JMenuItem("Delete file(s)");
		menuItem.addActionListener(p);
		menuItem.setActionCommand("delete");
		popup.add(menuItem);
		fromDBitem=new JMenuItem("Remove file(s) from DB");
		fromDBitem.addActionListener(p);
		fromDBitem.setActionCommand("outDB");
		popup.add(fromDBitem);
		menuItem=new JMenuItem("Copy path to clipboard");
		menuItem.addActionListener(p);
		menuItem.setActionCommand("copyPath");
		popup.add(menuItem);
		menuItem=new JMenuItem("Copy file to clipboard");
		menuItem.addActionListener(p);
		menuItem.setActionCommand("copyFile");
		popup.add(menuItem);
		menuItem=new JMenuItem("Explore directory of image");
		menuItem.addActionListener(p);
		menuItem.setActionCommand("explorePath");
		popup.add(menuItem);
		menuItem=new JMenuItem("Find images with same tags");
		menuItem.addActionListener(p);
		menuItem.setActionCommand("same");
		popup.add(menuItem);
		animItem=new JMenuItem("Show animation");
		animItem.addActionListener(p);
		animItem.setActionCommand("animate");
		popup.add(animItem);
		JPopupMenu.setDefaultLightWeightPopupEnabled(true);
	}	
	/**
	 * Carries out the popup and button commands on the selected images; each command starts from
	 * the lowest selected index, and with no selection none of them runs.
	 */
	class popupHandler implements ActionListener{		
		public void actionPerformed(ActionEvent e) {
//			grab the selected image
			int index=ImEntList.getSelectedIndex();
			if(index==-1) return;
			String command=e.getActionCommand();
			if(command.equals("rename")){
				int[]indexes = ImEntList.getSelectedIndices();
				// Two or more selected files are renamed by a pattern; one file goes through
				// IOTools.renameFile(old) instead.
				if(indexes.length > 1){
					String filen= JOptionPane.showInputDialog("About to change the names of "+indexes.length+" files!!\n"+
							"What's the new filename?\n"+
							"Syntax: @=position of number followed by MINIMUM amount of digits (max. 9).\n"+
							"Example: file @3 -> file 001,file 002 etc");
					if(filen == null || filen.equals("")) return;
					// The pattern needs an "@" followed by one digit giving the minimum digits:
					// "file @3" gives file 001, file 002 and so on; only the first digit after the
					// "@" is read.
					int where = filen.indexOf("@");
					if(where == -1){
						JOptionPane.showMessageDialog(null,"No '@' in the new name, aborting","Syntax incorrect", JOptionPane.ERROR_MESSAGE);
						return;
					}
					int num = 0;
					if(where+1 < filen.length()){
						char c = filen.charAt(where+1);
						if(Character.isDigit(c)){
							num = Integer.parseInt(""+c);
						}else{ 
							JOptionPane.showMessageDialog(null,"The @ isn't followed by a digit, aborting","Syntax incorrect", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}else{
						JOptionPane.showMessageDialog(null,"The @ isn't followed by a digit, aborting","Syntax incorrect", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Numbering starts at 1 and keeps counting across all files, including names
					// that were skipped.
					int count = 1;
					ArrayList<File> files = new ArrayList<File>();
					for(int entryIndex : indexes)
						files.add(new File(improc.getItemPath(entryIndex)));
					// Files are sorted first so the numbers follow path order.
					Collections.sort(files);
					boolean same = false;
					for(int nr = 0;nr < files.size();nr++){
						File old = files.get(nr);
						File newbie = null;
						boolean writeError = false;
						// Tries numbers until a name is free or the rename fails.
						while(newbie == null && !writeError){
							String number = ""+ count;
							// Pads with leading zeros to num digits: count 7 with num 3 becomes
							// "007"; a count with more digits than num is not cut.
							while(number.length() < num)
								number = "0"+number;
							// The extension, including its dot, comes from each old name, so mixed
							// types keep their own extension.
							String ext = old.getName().substring(old.getName().lastIndexOf("."));
							// Replaces the "@" with its digit by the padded number, so "file @3"
							// with count 2 becomes "file 002".
							String newName = filen.replace("@"+num, number);
							newbie = new File(old.getParent(),newName+ext);
							// A free name is used at once; a null from renameFile stops the loop
							// as a write error.
							if(!newbie.exists()){
								newbie = IOTools.renameFile(old,newbie);
								if(newbie == null)
									writeError =  true;
							}else{
								// A taken name belonging to another selected file removes that
								// file from the list and tries the next number; if it is this
								// file's own name, the file keeps it and same records that nothing
								// moved.
								if(!old.getName().equals(newbie.getName())){
									//search in list if it's there		
									for(File other:files)
										if(other.toString().equals(newbie.toString())){
											files.remove(files.indexOf(other));
											break;
										}
									newbie = null;		
								}else{
									same = true;
								}
							}
							count++;
						}
						if(writeError){
							JOptionPane.showMessageDialog(null,"This is probably due to using invalid characters in the filename.\n" +
									"Example: / on unix","File write error!", JOptionPane.ERROR_MESSAGE);
							return;
						}else{	
							// Database items are found by CRC and pointed to the new file only
							// when the entry is in the database and the name really changed.
							if(	improc.getEntry(old.toString()).getState() == 2 && !same){
								int pos = dabase.crcMatch(improc.getEntry(old.toString()).getCrc());
								if(pos!=-1){
									dabase.getItem(pos).setFile(newbie);
									System.out.println("Changing filename in db");
								}
							}
							// Reset so the next file starts with its own same flag.
							same = false;
							// The entry is looked up by its old path, so this must happen before
							// its path is changed.
							improc.getEntry(old.toString()).setPath(newbie.toString());
							improc.refreshEntry(newbie.toString());
						}
					}
					// Saves the database once after all files and re-sorts the list for the new
					// names.
					dabase.saveData();
					improc.sortList();
				}else{
					File old = new File(improc.getItemPath(index));
					// A null result means the file wasn't renamed, and then nothing else changes.
					File newbie = IOTools.renameFile(old);
					if(newbie != null){
						// For an entry in the database its item is found by CRC, moved to the new
						// file and saved right away.
						if(improc.getEntry(index).getState() == 2){
							int pos = dabase.crcMatch(improc.getItemCRC(index));
								if(pos!=-1){
									dabase.getItem(pos).setFile(newbie);
									dabase.saveData();
									System.out.println("Changing filename in db");
								}	
						}					
						improc.getEntry(index).setPath(newbie.toString());
						improc.refreshEntry(index);
					}
				}
			}else if(command.equals("animate")){				
				// Checks the image panel's current image, not the entry at index.
				if(improc.getImagePanel().isAnimated()){
					//Shows the animation with the external 'animate' viewer
						try{
						// Passing an array runs the external "animate" program with the path as
						// one argument, so spaces in the path don't split it.
						Runtime.getRuntime().exec(new String[]{"animate", improc.getItemPath(index)});
						}catch(IOException e1){
							e1.printStackTrace();
						}
				}
			}else if(command.equals("copyPath")){
				System.out.println("Clipboard contains path");
				StringSelection dat = new StringSelection(improc.getItemPath(index));
				// The StringSelection serves as both the clipboard contents and its owner.
				getToolkit().getSystemClipboard().setContents(dat,dat);
				JOptionPane.showMessageDialog(null,"Path copied to clipboard, paste with Ctrl+v","Message",JOptionPane.INFORMATION_MESSAGE);  
			}else if(command.equals("copyFile")){
				// Puts the file itself on the clipboard through FileTransferable.
				FileTransferable.copyToClipboard(new File(improc.getItemPath(index)));
			}else if(command.equals("delete")){
				int[] indexes = ImEntList.getSelectedIndices();	
				ArrayList<File> files = new ArrayList<File>();
				int answer;
				// Two or more files are listed in a scrollable text area for confirmation;
				// otherwise only the lowest selected file is offered.
				if(indexes.length > 1){
					String fils = "Delete the following files?\n";
					for(int idx:indexes){
						fils+=improc.getItemPath(idx)+"\n";
						files.add(new File(improc.getItemPath(idx)));						
					}
					JScrollPane p = new JScrollPane(new JTextArea(fils,10,50));
					answer = JOptionPane.showConfirmDialog(null,p,"Remove from DB?", JOptionPane.YES_NO_OPTION);
				}else{
					String file = improc.getItemPath(index);
					answer=JOptionPane.showConfirmDialog(null,"Delete "+file+" ?","Delete file",JOptionPane.YES_NO_OPTION); 
					files.add(new File(file));
				}
				if(answer==JOptionPane.YES_OPTION){
					for(File f:files){
						// Each file is deleted on its own, and a failure shows a message but
						// doesn't stop the others.
						boolean success=f.delete();
						if(!success){
							JOptionPane.showMessageDialog(null,"Delete failed","Result",JOptionPane.ERROR_MESSAGE);
						}else{ 
							// The entry is read before removeThumb so its state and CRC are still
							// available for the database removal.
							ImageEntry ie = improc.getEntry(f.toString());
							if(ie.getState() == 2){
								int dbPos = dabase.crcMatch(ie.getCrc());
								if(dbPos!=-1){
									dabase.removeItem(dbPos);	
									System.out.println("Item removed from db");
								}
							}			
							// The thumbnail is removed by path, so list indices after it shift
							// down by one.
							improc.removeThumb(f.toString());
							// Tab index 2 is the Find tab.
							if(jTabbedPane.getSelectedIndex()==2){ //delete paths too if we have 'find' open
								String after="||";
								String further="||";
								String before="||";
								if(improc.amountThumbs()> index+1){
									after=improc.getItemPath(index+1);
								}
								if(index-1>=0){
									before=improc.getItemPath(index-1);
								}
								if(index-2>=0){
									further=improc.getItemPath(index-2);
								}
								// Entries on either side of the lowest selected index are compared
								// with "||", which is also the default for a missing neighbour.
								String current=improc.getItemPath(index);
								// When both neighbours of index are "||", two entries are removed
								// at index, the second removal taking the entry that moved up.
								if(before.equals("||")&& after.equals("||")){
									improc.removeThumb(index);
									improc.removeThumb(index);
								}
								// When the entry at index and the one two places back are "||",
								// the entries at index and index-1 are removed.
								if(current.equals("||")&& further.equals("||")){
									improc.removeThumb(index);
									improc.removeThumb(index-1);
								}

							}else{ //else update total list count
								// Outside the Find tab only the image count is refreshed.
								nrImLabel.setText(improc.amountThumbs()+" images");
							}
						}
					}				
				}
			}else if(command.equals("outDB")){
				int[] indexes = ImEntList.getSelectedIndices();		
				int answer = -1;
				// The dialog lists one file plainly or several in a scrollable area; answer stays
				// -1 otherwise and nothing is removed.
				if(indexes.length == 1){
					String file = improc.getItemPath(indexes[0]);
					answer = JOptionPane.showConfirmDialog(null,"Remove "+file+" from DB?","Remove from DB?", JOptionPane.YES_NO_OPTION);  					
				}else if(indexes.length > 1){
					String files = "Remove the following files from DB?\n";
					for(int idx:indexes){
						files+=improc.getItemPath(idx)+"\n";
					}
					JScrollPane p = new JScrollPane(new JTextArea(files,10,50));
					answer = JOptionPane.showConfirmDialog(null,p,"Remove from DB?", JOptionPane.YES_NO_OPTION);
				}
				if(answer == JOptionPane.YES_OPTION){
					for(int entryIndex:indexes){
						// Only entries in state 2 are looked up by CRC, and each removal is
						// followed by recheckEntry so the list shows the new state.
						if(improc.getEntry(entryIndex).getState() == 2){
							int dbPos = dabase.crcMatch(improc.getItemCRC(entryIndex));
							if(dbPos!=-1){
								dabase.removeItem(dbPos);
								improc.recheckEntry(entryIndex);
								System.out.println("Item removed from db");
							}	
						}				
					}
				}
			}else if(command.equals("same")){
				// Replaces both search lists with the current image's tags from the secondary
				// list, then runs the lookup with no exclusions.
				inModel.clear();
				exModel.clear();
				inModel.addAll(tagListDuo.getSecondaries());
				excludeList.setListData(exModel.toArray());
				includeList.setListData(inModel.toArray());
				// Switching to the lookup tab also fires the change listener, which focuses the
				// search field and reloads tags.
				jTabbedPane.setSelectedIndex(1);
				// Uses the same search and thumbnail rebuild as the refresh button.
				int cnt = mainList.showSubList(inModel.toArray(new String[0]),null);
				imageLabel.setText(""+cnt);
				improc.makeThumbs(mainList.getPathsCRC(),true,true);
			}else if(command.equals("explorePath")){
				try{
					// Opens the folder containing the lowest selected image in the system file
					// browser.
					Desktop.getDesktop().open(new File(improc.getItemPath(index)).getParentFile());
				}
				catch(IOException ex){
					JOptionPane.showMessageDialog(null,"Failed to open filebrowser");
				}
			}
		}
	}

}
