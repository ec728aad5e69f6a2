package gui;

import data.BaseData;
import data.DBentry;
import data.Preferences;

import ralviLix.CareTaker;
import ralviLix.ThumbPanel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileSystemView;

import tools.IOTools;

public class FrontEnd extends JFrame {

	private CareTaker improc; //interface to calculations
	private ThumbPanel thumbPanel = null;
	private String sep = System.getProperty("file.separator");
	/**
	 * homeDir ends with a separator, so file names are appended directly, as in
	 * homeDir+"imData.dat".
	 */
	private String homeDir = FileSystemView.getFileSystemView().getDefaultDirectory()+sep+"Imda"+sep;
	private BaseData dabase = null;
	private Preferences prefs = new Preferences(homeDir); //This saves settings to the home directory
	private ProgBar menuBar = null;
	private boolean multiframe = false; 
	
	private static final long serialVersionUID = -2340358712190750537L;
	public JSplitPane jSplitPane = null;
	private JSplitPane topSplitPane = null;
	private MainPanel mainPanel = null;
	private JScrollPane thumbScroll = null;
	
	public FrontEnd(){
		super();
		initialize();
	}//Constructor

	private void initialize() { 
		System.out.println("Mem1:"+Runtime.getRuntime().totalMemory());
		//Check that the .so file is available
		String[] paths = System.getProperty("java.library.path").split(System.getProperty("path.separator"));
		// Every library path entry goes on its own line so the error dialog can list all the
		// places searched.
		String where = ""; //add all the places to look for libJMagick.so on a failure
		for (String dir:paths)
			where += dir+"\n";
		String libName = "";
		System.out.println("OS:"+System.getProperty("os.name"));
		// Only an exact "Linux" match looks for the .so; every other OS name looks for
		// jmagick.dll.
		if (System.getProperty("os.name").equals("Linux"))
			//You need to have the lib*.so version of libJmagick in the lib directory of ImDa!
			libName = "libJMagick.so"; //Redhat and such
		else {
			libName = "jmagick.dll"; //Windows.  Need to test Mac
			//Need correct dll lib in the system directory (c:\windows\system or system32 or on the classpath somewhere (eg, in the dir of the jar file)

		}
		boolean found = false;
		// The loop does not stop at the first hit, so every directory holding the library is
		// printed.
		for (String element:paths){			
			File libFile = new File(element+sep+libName);
			if (libFile.exists()){
				System.out.println("Found the library ("+libName+") in:"+element);
				found = true;
			}
		}
		if (!found){
			where = libName + " should be in one of the following places:\n"+where;
			//This only prints out if the library files are missing, in which case we stop
			JOptionPane.showMessageDialog(null, new JTextArea(where,5,10), "Can't find "+libName, JOptionPane.ERROR_MESSAGE);
			// Stops before any window or panel is built when the library is in none of the paths.
			System.exit(0);
		}
		this.setTitle("ImDa");
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				//save prefs when the application is closed
				if (!multiframe){
					prefs.setFrameRect(getBounds());
					int divider = jSplitPane.getDividerLocation();
					prefs.setDividerLocation(divider);
				}
				prefs.savePrefs();
				System.out.println("Closing");
			}
		});
		// The windowClosing listener runs before the exit, so prefs are saved on close.
		this.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		
		//Check to see if basic directories exist
		System.out.println("HOMEDIR="+homeDir);
		File homeFile = new File(homeDir);
		if (!homeFile.exists()){
			System.out.println(".dat folder doesnt exist, trying to make it...");
			if (!homeFile.mkdir()){
				JOptionPane.showMessageDialog(null, "Failed to create the user directory\n"+homeDir);
			}			
		}
		// Made once the folder exists, so the database is kept inside it from the first start.
		dabase = new BaseData(homeDir);
		
		
		//Load image dabase
		boolean read = dabase.loadData(); //read the new database format.
		// Tag check
		ArrayList<String> tags = new ArrayList<String>();
		tags.addAll(dabase.getTagList());
		// Scans a copy, but writes the replacement into the database's own list at the same index.
		// One dialog appears per null tag.
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i) == null) {
				System.out.println("null found at " + i);
				dabase.getTagList().set(i, "BROKEN");
				JOptionPane.showMessageDialog(null, "A tag in the database is corrupt, it has been replaced.\n" +
						"Do a search for BROKEN in the 'Tag Lookup' tab to see which images use it.\n" +
						"Then use the Tools->Rename tag to give it a proper name\n");
			}
		}
		// The old imData.dat is only converted when the new format could not be read.
		if (!read)
			convertDBs();
		
		// CareTaker must exist before MainPanel, which takes it, and setListandLabel needs
		// MainPanel's list and label.
		improc = new CareTaker(dabase,prefs);
		mainPanel = new MainPanel(homeDir,prefs, dabase,improc);
		improc.setListandLabel(mainPanel.ImEntList, mainPanel.nrImLabel);
		improc.setScale(prefs.getRatio());
		// This local hides the field; the field is only set by setFraming below.
		boolean multiframe = prefs.isFramed();
		improc.setFramed(multiframe, getLocation());

		//Create menu, passing in a reference to itself so it can set the browse mode
		menuBar = new ProgBar(prefs,improc);
		menuBar.setFramed(multiframe,this);
		this.setJMenuBar(menuBar);
		
		setFraming(multiframe);
		System.out.println("Mem2:"+Runtime.getRuntime().totalMemory());
	}

	
	//When the user decides they want thumbs/image in the main window, or in several
	public void setFraming(boolean multiframe){ 
		this.multiframe = multiframe;
		if (!multiframe){
			//only 1 window
			setResizable(true);
			this.mainPanel.setMinimumSize(new Dimension(347,555));

			//Set the window size
			Rectangle d = prefs.getFrameRect();
			// A stored height of 100 or less counts as unset and falls back to 1080x745.
			if (d!=null && d.getHeight()>100) //Check if the height is more than the minimum
				setBounds(d);
			else
				this.setSize(new Dimension(1080,745));
		
			improc.getThumbPanel().setFrame(this);
			// The split panes are built once and reused when switching back from multi-frame mode.
			this.setContentPane(getJSplitPane());
			topSplitPane.setLeftComponent(mainPanel);
			topSplitPane.setRightComponent(improc.getImagePanel());
			topSplitPane.getRightComponent().setMinimumSize(new Dimension(100,100));
			// getThumbPanel wraps the thumb panel in a new scroll pane on every call.
			jSplitPane.setBottomComponent(getThumbPanel());
		}
		else{
			//multiple windows
			System.out.println("Multi Frame");
			// Stores the single-window bounds before shrinking to 350x600. Closing in multi-frame
			// mode does not overwrite them, nor does a start in multi-frame mode, before the
			// window has any bounds.
			if (isVisible())
				prefs.setFrameRect(this.getBounds());
			this.setResizable(false);
			this.mainPanel.setMinimumSize(new Dimension(347,555));
			this.setSize(new Dimension(350,600));
			setContentPane(mainPanel);
			improc.showImage(mainPanel.ImEntList.getSelectedIndex(),0);
			improc.showThumbs();
		}
	}

	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// The vertical divider position is restored from prefs.
			jSplitPane.setDividerLocation(prefs.getDividerLocation());
			jSplitPane.setTopComponent(getTopSplitPane());
			jSplitPane.setDividerSize(8);
		}
		return jSplitPane;
	}

	private JScrollPane getThumbPanel() {
		//This is for the scrolling of the thumbnails
		thumbPanel = improc.getThumbPanel();
		thumbScroll = new JScrollPane(thumbPanel);
		thumbScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		thumbScroll.getVerticalScrollBar().setUnitIncrement(16);
		return thumbScroll;
	}

	private JSplitPane getTopSplitPane() {
		if (topSplitPane == null) {
			topSplitPane = new JSplitPane();
			// 347 matches the minimum width given to mainPanel. setEnabled(false) keeps the user
			// from dragging it.
			topSplitPane.setDividerLocation(347);
			topSplitPane.setDividerSize(5);
			topSplitPane.setEnabled(false);
		}
		return topSplitPane;
	}

	public static void main(String[] args) {
		System.out.println("Main entered");
		FrontEnd application = new FrontEnd();
		application.setVisible(true);
	}
	
	
	/**
	 *  Converts the old database (imData.dat) to the new format.
	 */
	public void convertDBs(){
		// A null result means there is no old database, and nothing is converted.
		Object[] objects = IOTools.loadObjects(homeDir+"imData.dat",1);
		if (objects==null)
			return;
		// The first stored object must be the list of DBentry.
		ArrayList<DBentry> entries = (ArrayList)objects[0];		
		for (DBentry ent : entries){
			// The old CRC is a decimal string; a non-numeric value throws NumberFormatException.
			long CRC = Long.parseLong(ent.getCRC());
			dabase.addItem(ent.getFullPath(),CRC,"",ent.getImSize());
			// addItem appends, so the new item is at count()-1.
			dabase.setItemTags(dabase.count()-1, ent.getTags());
		}
		System.out.println("Mem3:"+Runtime.getRuntime().totalMemory());
		int chr = 0;
		for (String tag : dabase.getTagList())
			chr += tag.length();
				
 		// Saving in the new format lets loadData succeed on the next start, so conversion runs
 		// once.
 		dabase.saveData();
	}

}
