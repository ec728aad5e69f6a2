/*
 * Builds the application's menu bar (File, View, Tools, About) and turns menu actions into calls
 * on the CareTaker, the Preferences and the tag database. Each menu and item is created lazily by
 * its getter and cached in a field, and the constructor calls the top-level getters in order, so
 * every item exists once construction ends. Check boxes take their start state from Preferences
 * and push it to the CareTaker as they are built; their listeners write any later change back to
 * both. The frontEnd field is assigned only in setFramed, so that call must come before Multi
 * Frame or Exit is used.
 */
package gui;

import data.BaseData;
import data.Preferences;

import ralviLix.CareTaker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import threads.DBimporter;

import tools.GUITools;
import tools.IOTools;

public class ProgBar extends JMenuBar {

	private static final long serialVersionUID = -904369139456557568L;
	//Menus
    Preferences prefs = null;
    CareTaker improc = null;
    FrontEnd frontEnd;
    private JMenu fileMenu = null;
    private JMenu viewMenu = null;
    private JMenu aboutMenu = null;
    private JMenu dirMenu = null;
    private JMenu recMenu = null;
    private JMenu resMenu = null;
    private JMenu toolsMenu = null;
    private JMenu thumbImageMenu = null;
    //items
    private JMenuItem exitMenuItem = null;
    private JMenuItem showMenuItem = null;
    private JMenuItem withMenuItem = null;
    private JMenuItem nosubMenuItem = null;
    private JMenuItem newWithMenuItem = null;
    private JMenuItem importItem = null;
    private JMenuItem LQthImage = null;
    private JMenuItem HQthImage = null;
    private JMenuItem MQthImage = null;
    private JMenuItem removeTagItem = null;
    private JMenuItem renameTagItem = null;
    private JMenuItem replaceTagItem = null;
    private JMenuItem commentTagItem = null;

    private JCheckBoxMenuItem showTTitem = null;
    private JMenuItem infoMenuItem = null;
    private JCheckBoxMenuItem framedItem = null;
    private JCheckBoxMenuItem tagsMenuItem = null;
    private JCheckBoxMenuItem ExifMenuItem = null;
    // Control-buttons
    private ButtonGroup resButs = new ButtonGroup();
    private JRadioButtonMenuItem jRadioResizeWind = null;
    
    public ProgBar(Preferences prefs, CareTaker improc){
    	super();
    	this.prefs = prefs;
    	this.improc = improc;
    	this.add(getFileMenu());
      	this.add(getViewMenu());
        this.add(getToolsMenu());
    	this.add(getAboutMenu());
    }
    /**
     * This method initializes fileMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = new JMenu();
            fileMenu.setText("File");
            fileMenu.add(getDirMenu());
            // Lightweight popups are switched off only while the Recent submenu is built and
            // switched back on straight after, so popup menus created in that window are
            // heavyweight and later ones keep the default.
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
            fileMenu.add(getRecMenu());
            JPopupMenu.setDefaultLightWeightPopupEnabled(true);
            fileMenu.add(new JSeparator());
            fileMenu.add(getImportItem());
            fileMenu.add(new JSeparator());
            fileMenu.add(getFramedItem());
            fileMenu.add(new JSeparator());
            fileMenu.add(getExitMenuItem());
        }
        return fileMenu;
    }
    /**
     * This method initializes recent menu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getRecMenu() {
        if (recMenu == null) {
        	recMenu = new JMenu("Recent");
        	getRecents();
        }
        return recMenu;
    }
    
    /**
     * Rebuilds the Recent submenu from the two parallel lists in Preferences, where index i pairs
     * a folder with its include-subfolders flag; both lists must be the same length or get(i)
     * fails.
     */
    private void getRecents(){
        recMenu.removeAll();
   	 	ArrayList <File> recents = prefs.getRecentF();
   	 	ArrayList <Boolean> recentsB = prefs.getRecentB();
   	 	for (int i=0;i<recents.size();i++){
   	 		JMenuItem item = new JMenuItem();
   	 		boolean subs = recentsB.get(i);
   	 		String name = "[No sub] ";
   	 		if (subs) name = "[+Sub] ";
   	 		item.setText(name+recents.get(i).getAbsolutePath());
   	 		final File dir = recents.get(i);
   	 		// On click, the folder is scanned again with its stored flag, then its entry is moved
   	 		// to the front of both lists and the menu is rebuilt, so the most recently used folder
   	 		// is listed first.
   	 		item.addActionListener(new java.awt.event.ActionListener() {
   		 		public void actionPerformed(java.awt.event.ActionEvent e) {
					ArrayList <String> srcList = IOTools.getImageStrings(dir,subs);
					improc.makeThumbs(srcList,false,true);
					// indexOf finds the first equal File, so if a folder appears twice only its
					// first entry is moved.
					int index = recents.indexOf(dir);
					recents.remove(index);
					recentsB.remove(index);
					recents.add(0,dir);
					recentsB.add(0,subs);
					getRecents();
                }
   	 		});
   	 		recMenu.add(item);
   	 	}
    }
    /**
     * This method initializes jMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getToolsMenu() {
        if (toolsMenu == null) {
            toolsMenu = new JMenu();
            toolsMenu.setText("Tools");
            toolsMenu.add(getThumbImageMenu());
           	removeTagItem = new JMenuItem("Remove tags from db");
           	removeTagItem.addActionListener(new tagHandler());
           	removeTagItem.setActionCommand("remove");
           	renameTagItem = new JMenuItem("Rename tag in db");
           	renameTagItem.addActionListener(new tagHandler());
           	renameTagItem.setActionCommand("rename");
           	replaceTagItem = new JMenuItem("Replace tag in db");
           	replaceTagItem.addActionListener(new tagHandler());
           	replaceTagItem.setActionCommand("replace");
           	commentTagItem = new JMenuItem("Alter tag comment");
           	commentTagItem.addActionListener(new tagHandler());
           	commentTagItem.setActionCommand("comment");
           	toolsMenu.addSeparator();
           	toolsMenu.add(removeTagItem);
           	toolsMenu.add(renameTagItem);
           	toolsMenu.add(replaceTagItem);
           	toolsMenu.add(commentTagItem);
           	
        }
        return toolsMenu;
    }
    
    /**
     * One handler class serves all four tag items and branches on the action command set in
     * getToolsMenu; whatever the branch, the database is saved afterwards.
     */
    class tagHandler implements ActionListener{

		@SuppressWarnings("unused")
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (command.equals("rename")){
				Object [] values = GUITools.showListDialog("Select a tag to rename",
						improc.getDB().getTagList(), false);
				String message = "New name for the tag?";
				// The dialog allows a single choice, so the loop runs at most once per selection;
				// when renameTag refuses the name, i-- repeats the prompt with a changed message
				// until a free name is given.
				for (int i=0;i<values.length;i++){
					String newName = JOptionPane.showInputDialog(null,message,values[0]);
					if (!improc.getDB().renameTag((String)values[0], newName)){
						i--;
						message = "Name already used, please try again.";
					}
				}
			}else if (command.equals("remove")){
				// Multiple selection is allowed here, and each chosen tag is removed on its own.
				Object [] values = GUITools.showListDialog("Select tags to remove",
						improc.getDB().getTagList(), true);
				for (Object a : values){
					System.out.println(a);
					improc.getDB().removeTag((String)a);
				}
			}else if (command.equals("replace")){
				Object [] values = GUITools.showListDialog("Select a tag to replace",
						improc.getDB().getTagList(), false);
				if (values.length>0){
					String old = (String)values[0];
					// Two single-choice dialogs in a row: the first picks the tag to drop, the
					// second the tag that takes its place; cancelling or choosing nothing in
					// either step does nothing.
					values = GUITools.showListDialog("Select a tag to replace "+old+" with.",
							improc.getDB().getTagList(), false);
					if (values.length>0){
						improc.getDB().replaceTag(old,(String)values[0]);
					}
				}
			}else if (command.equals("comment")){
				Object [] values = GUITools.showListDialog("Add a comment to?",
						improc.getDB().getTagList(), false);
				if (values.length>0){
					String tag = (String)values[0];
					String old = improc.getDB().getCommentToTag(tag);
					// The current comment is offered as the default text; a null result (dialog
					// cancelled) leaves the comment as it was.
					String comment = JOptionPane.showInputDialog(null,"Comment for "+tag+"?",old);
					if (comment!=null) improc.getDB().addCommentToTag(tag, comment);
				}
			}
			improc.getDB().saveData();
		}
    }
    
    /**
     * This method initializes jMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getThumbImageMenu() {
        if (thumbImageMenu == null) {
        	thumbImageMenu = new JMenu("Make Thumb Image");
        	thumbImageMenu.add(getLQthImage());
        	thumbImageMenu.add(getMQthImage());
        	thumbImageMenu.add(getHQthImage());
        }
        return thumbImageMenu;
    }
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getShowTTItem() {
        if (showTTitem == null) {
        	showTTitem = new JCheckBoxMenuItem("Display Tooltip on thumb");
        	// The start state is copied from Preferences and pushed to the CareTaker at once, so
        	// the tooltip setting holds before the user touches the item.
        	showTTitem.setSelected(prefs.thumbTTShown());
        	improc.setShowThumbTT(showTTitem.isSelected());
        	showTTitem.addActionListener(new java.awt.event.ActionListener() {
        		public void actionPerformed(java.awt.event.ActionEvent e) {
        			// Preferences and the CareTaker are written only when the value differs from
        			// the stored one.
        			if (prefs.thumbTTShown()!=showTTitem.isSelected()){
        				prefs.setShowThumbTT(showTTitem.isSelected());
        				improc.setShowThumbTT(showTTitem.isSelected());
        			}
        		}
        	});
        }
        return showTTitem;
    }
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getHQthImage() {
        if (HQthImage == null) {
        	HQthImage = new JMenuItem("High (95%)");
   	 		HQthImage.addActionListener(new java.awt.event.ActionListener() {
   		 		public void actionPerformed(java.awt.event.ActionEvent e) {
   	  				// The float is the quality passed for the thumbnail image and matches the
   	  				// label: 0.95 for High, 0.85 for Medium and 0.7 for Low.
   	  				improc.makeThumbImage(0.95f);
                }
   	        });
        }
        return HQthImage;
    }
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getMQthImage() {
        if (MQthImage == null) {
        	MQthImage = new JMenuItem("Medium (85%)");
   	 		MQthImage.addActionListener(new java.awt.event.ActionListener() {
   		 		public void actionPerformed(java.awt.event.ActionEvent e) {
   	  				improc.makeThumbImage(0.85f);
                }
   	        });
        }
        return MQthImage;
    }
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getLQthImage() {
        if (LQthImage == null) {
            LQthImage = new JMenuItem();
            LQthImage.setText("Low (70%)");
   	 		LQthImage.addActionListener(new java.awt.event.ActionListener() {
   		 		public void actionPerformed(java.awt.event.ActionEvent e) {
   	  				improc.makeThumbImage(0.7f);
                }
   	        });
        }
        return LQthImage;
    }
 
	/**
	 * Brings the Multi Frame check box and the Show thumbnails item in line with the current mode
	 * and stores the frame that later actions use. setSelected does not fire the check box's
	 * ActionListener, so calling this does not switch the mode again. It relies on showMenuItem,
	 * which getViewMenu creates in the constructor.
	 */
	public void setFramed(boolean framed, FrontEnd frontEnd){
 	 	showMenuItem.setVisible(framed);
 	 	framedItem.setSelected(framed);
 	 	this.frontEnd = frontEnd;
	}
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getFramedItem() {
        if (framedItem == null) {
        	framedItem = new JCheckBoxMenuItem("Multi Frame");
        	framedItem.addActionListener(new java.awt.event.ActionListener() {
        		public void actionPerformed(java.awt.event.ActionEvent e) {
        			boolean b = framedItem.isSelected();
        			if (b) System.out.println("Multiwanted");
        			else System.out.println("Singlewanted");
        			// The CareTaker gets the main window's position before the front end switches
        			// its framing, then the choice is saved, and Show thumbnails is shown only in
        			// multi-frame mode.
        			improc.setFramed(b, frontEnd.getLocation());
        			frontEnd.setFraming(b);
        			prefs.setFramed(b);
        			showMenuItem.setVisible(b);
        		}
        	});
        }
        return framedItem;
    }
	/**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getShowMenuItem() {
        if (showMenuItem == null) {
            showMenuItem = new JMenuItem();
            showMenuItem.setText("Show thumbnails");
            // Hidden at first; setFramed and the Multi Frame listener make it visible only in
            // multi-frame mode.
            showMenuItem.setVisible(false);
            showMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                	improc.showThumbs();
                }
            });
        }
        return showMenuItem;
    }
    /**
     * This method initializes jMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getDirMenu() {
        if (dirMenu == null) {
            dirMenu = new JMenu();
            dirMenu.setText("Get images");
            withMenuItem = new JMenuItem("Search in Directory+subdir");
            withMenuItem.addActionListener(new listingHandler());
            // Commands starting with "both" ask for a single folder, and their endings set the
            // subfolder flag read by listingHandler; "new" asks for several folders.
            withMenuItem.setActionCommand("both_subs");
            nosubMenuItem = new JMenuItem("Search in Directory");
            nosubMenuItem.addActionListener(new listingHandler());
            nosubMenuItem.setActionCommand("both_nosubs");
            newWithMenuItem = new JMenuItem("Search in Directories (untagged only)");
            newWithMenuItem.addActionListener(new listingHandler());
            newWithMenuItem.setActionCommand("new");
            dirMenu.add(nosubMenuItem);
            dirMenu.add(withMenuItem);
            dirMenu.addSeparator();
            dirMenu.add(newWithMenuItem);
        }
        return dirMenu;
    }
    
    class listingHandler implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			ArrayList <String> srcList = new ArrayList <String>();
			if(e.getActionCommand().startsWith("both")) {
				// "both_subs" ends in "subs" but not in "nosubs", so subs is true; "both_nosubs"
				// gives false.
				boolean subs = !e.getActionCommand().endsWith("nosubs");
		  	 	String path = GUITools.showFolderDialog(prefs.getImageRoot(), "Image Sort Directory");
		  	 	// An empty path is taken to mean no folder was chosen, and nothing happens.
		  	 	if (!path.equals("")){
		  	 		File dir = new File(path);
		  	 		// The folder is added to the recent list and the Recent menu is rebuilt before
		  	 		// scanning, so the entry is there even while thumbnails are still being made.
		  	 		prefs.addRecent(dir,subs);
		  	 		getRecents();
					srcList = IOTools.getImageStrings(dir,subs);
					improc.makeThumbs(srcList,false,true);
		  	 	}
			}else if (e.getActionCommand().equals("new")){
				// Each chosen folder is scanned without subfolders, and all image paths go to the
				// CareTaker in one combined list.
				ArrayList <File> dirs = GUITools.showFoldersDialog("Where to look for new images?", prefs.getImageRoot(),"Image Sort Directory");
				for (File f : dirs){
					srcList.addAll(IOTools.getImageStrings(f,false));
				}
				improc.addNewImages(srcList);
			}
		}
    }
    /**
     * This method initializes viewMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getViewMenu() {
        if (viewMenu == null) {
            viewMenu = new JMenu();
            viewMenu.setText("View");
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
            viewMenu.add(getResMenu());
            JPopupMenu.setDefaultLightWeightPopupEnabled(true);
            viewMenu.add(getTagsMenuItem());
            viewMenu.add(getExifMenuItem());
            viewMenu.addSeparator();
            viewMenu.add(getShowMenuItem());
            viewMenu.add(getShowTTItem());
        }
        return viewMenu;
    }
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getTagsMenuItem() {
        if (tagsMenuItem == null) {
        	tagsMenuItem = new JCheckBoxMenuItem();
        	tagsMenuItem.setText("Show tags of chosen image");
        	tagsMenuItem.setSelected(prefs.tagsShown());
        	// A ChangeListener also fires on rollover and arming, not only on a change of
        	// selection, so the comparison keeps Preferences from being written when nothing
        	// changed.
        	tagsMenuItem.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent e) {
        			if (prefs.tagsShown()!=tagsMenuItem.isSelected()){
        				prefs.setShowTags(tagsMenuItem.isSelected());
        			}
                }
            });
        }
        return tagsMenuItem;
    }
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getExifMenuItem() {
        if (ExifMenuItem == null) {
        	ExifMenuItem = new JCheckBoxMenuItem();
        	ExifMenuItem.setSelected(prefs.isExifShown());
        	// The CareTaker gets the stored EXIF setting at build time; the ItemListener then
        	// follows each later change of selection.
        	improc.showExif(prefs.isExifShown());
        	ExifMenuItem.setText("Show EXIF info (if any)");
        	ExifMenuItem.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
           			improc.showExif(ExifMenuItem.isSelected());
           			prefs.setExif(ExifMenuItem.isSelected());
                }
            });
        }
        return ExifMenuItem;
    }


	/**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
            exitMenuItem = new JMenuItem();
            exitMenuItem.setText("Exit");
            exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                	// Window bounds and the split-pane divider are stored only in single-frame
                	// mode, since the main window's layout is saved only then; Preferences are
                	// saved before the process exits.
                	if (!framedItem.isSelected()){
	                	prefs.setFrameRect(frontEnd.getBounds());
	                	prefs.setDividerLocation(frontEnd.jSplitPane.getDividerLocation());
                	}
                	prefs.savePrefs();
                	System.exit(0);
               }
            });
        }
        return exitMenuItem;
    }
    /**
     * This method initializes jMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getResMenu() {
        if (resMenu == null) {
        	resMenu = new JMenu("Image Scale");
        	jRadioResizeWind = new JRadioButtonMenuItem("Fit image to window");
            jRadioResizeWind.addActionListener(new scaleHandler());
            // The command string carries the scale ratio, and scaleHandler parses it straight
            // back; 0.0 stands for fit to window.
            jRadioResizeWind.setActionCommand("0.0");
            if (prefs.getRatio()==0.0) jRadioResizeWind.setSelected(true);
            resButs.add(jRadioResizeWind);
            resMenu.add(jRadioResizeWind);
            resMenu.addSeparator();
            // Makes five items: 25, 50, 75, 100 and 125 percent, with commands "0.25", "0.5",
            // "0.75", "1.0" and "1.25".
            for (int percent=25;percent<=125;percent+=25){
            	JRadioButtonMenuItem item = new JRadioButtonMenuItem(percent+"%");
            	item.addActionListener(new scaleHandler());
            	double ratio = percent/100.0;
            	item.setActionCommand(""+ratio);
            	// Exact double comparison; if the stored ratio matches none of these values, no
            	// item starts selected. The ButtonGroup keeps at most one selected.
            	if (ratio==prefs.getRatio()) item.setSelected(true);
                resButs.add(item);
                resMenu.add(item);
            }
        }
        return resMenu;
    }
    
    class scaleHandler implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
       	 	double ratio = Double.parseDouble(e.getActionCommand());
       	 	improc.setScale(ratio);
      		prefs.setRatio(ratio);
    	}
    }
    /**
     * This method initializes importItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getImportItem() {
        if (importItem == null) {
            importItem = new JMenuItem();
            importItem.setText("Import DB");
            importItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
            		JFileChooser fc = new JFileChooser();
            		class MyFilter extends FileFilter {
            		    public boolean accept(File file) {
            		        String filename = file.getName();
            		        // Directories are accepted too so the chooser can move through
            		        // folders; only files ending in ".db2" are listed besides them.
            		        if (filename.endsWith(".db2")||file.isDirectory()) return true;
            		        return false;
            		    }
            		    public String getDescription() {
            		        return "ImDa database";
            		    }
            		}
            		fc.addChoosableFileFilter(new MyFilter());
            		int choice = fc.showDialog(null, "Open");
            		// Any result other than cancel goes on to ask for the image folder, and the
            		// import starts only if a folder path was returned.
            		if (choice != JFileChooser.CANCEL_OPTION){
            	 		String path = GUITools.showFolderDialog(prefs.getImageRoot(), "Image Sort Directory");
                   	 	if (!path.equals("")){
                   	 		BaseData impDB = new BaseData(fc.getSelectedFile().toString());
                   	 		// The importer gets the opened database, the current database, the
                   	 		// CareTaker and the chosen image folder, and is launched with start().
                   	 		DBimporter importer = new DBimporter(impDB,improc.getDB(),improc,path);
                   	 		importer.start();
                   	 	}
            		}
                }
            });
        }
        return importItem;
    }
    /**
     * This method initializes jMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getAboutMenu() {
        if (aboutMenu == null) {
            aboutMenu = new JMenu();
            aboutMenu.setText("About");
            aboutMenu.add(getInfoMenuItem());
        }
        return aboutMenu;
    }
    /**
     * This method initializes jMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getInfoMenuItem() {
        if (infoMenuItem == null) {
            infoMenuItem = new JMenuItem();
            infoMenuItem.setText("Info");
            infoMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                	String message ="ImDa v1.1.4\n (c) Jan Example \n info@imda.example\n3.2008";
                	JOptionPane.showMessageDialog(null,message,"Info",JOptionPane.INFORMATION_MESSAGE);
                }
	        });
        }
        return infoMenuItem;
    }
}
