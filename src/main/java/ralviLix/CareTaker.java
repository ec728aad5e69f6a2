package ralviLix;

import data.BaseData;
import data.ImageEntry;
import data.Preferences;

import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;

import threads.CRCworker;
import threads.MagickThumber;
import threads.Queue;

import tools.IOTools;
import tools.MathTools;

/*
* this is where all the action takes place.
* controls threads
* */

public class CareTaker{

	/*
	 * Compares image entries by their path from the first separator on.
	 * */
	class EntryComparator implements Comparator<ImageEntry> {

		public int compare(ImageEntry arg0, ImageEntry arg1) {
			String sep=System.getProperty("file.separator");
			// Each path must contain the file separator, since the comparison starts at its first
			// occurrence and ignores any prefix before it, such as a drive letter.
			String name0=arg0.getPath().substring(arg0.getPath().indexOf(sep));
			String name1=arg1.getPath().substring(arg1.getPath().indexOf(sep));
			
			return name0.compareTo(name1);
		}
	}

	ThumbPanel thumbViewer=new ThumbPanel(this);

	MagickFrame Viewer=new MagickFrame();
	Preferences prefs;

	private ProgressMonitor progressMonitor;

	private JFrame thumbFrame=null;
	private JFrame imageFrame=null;

	JList imEntList=null;
	JLabel imageLabel=null;
	DefaultListModel imageEntryList = new DefaultListModel();

	CRCworker crcworker=null;
	MagickThumber thumber1,thumber2;
	Queue crcQueue,thumbQueue;

	BaseData db;

	String thumbTitle="";

	private int wi_max=128;//width and height of initial loaded thumbnails
	private int he_max=128;

	private ArrayList<ImageEntry> images=new ArrayList<ImageEntry>();
	long start=0;
	boolean framed;
	boolean newOnly=false;
	int checked=0;

	public CareTaker(BaseData db,Preferences prefs) {
		this.db=db;
		this.prefs=prefs;
		crcQueue= new Queue();
		thumbQueue= new Queue();
		
		crcworker=new CRCworker(crcQueue,this);
		crcworker.start();
		
		thumber1=new MagickThumber(thumbQueue,this,wi_max,he_max,"nr1");
		thumber1.start();
		if (Runtime.getRuntime().availableProcessors()>1){
			System.out.println("Dual core");
			thumber2=new MagickThumber(thumbQueue,this,wi_max,he_max,"nr2");
			thumber2.start();
		}else{
			System.out.println("Single core");
		}
	}

	public ThumbPanel getThumbPanel(){
		return thumbViewer;
	}

	public void setThumbTitle(String title){
		// The title is the default jpeg name in makeThumbImage, so "a, b" becomes "a_b".
		thumbTitle=title.replaceAll(", ","_");
	}

	/*
	 * setup thumbViewing frame if needed (multiple windows wanted)
	 * or dispose old frame.
	 * */
	public void setFramed(boolean multiFrame,Point p) {
		framed=multiFrame;
		if (framed) {
			thumbFrame=new JFrame("Thumbnails");
			thumbViewer.setFrame(thumbFrame);
			thumbFrame.setSize(thumbViewer.getWidth(),thumbViewer.getHeight()+12);
			// Falls back to a fixed size when the viewer has no width yet: 128*9/2 = 576 wide and
			// 128+40 = 168 high.
			if (thumbFrame.getWidth()<10) thumbFrame.setSize(wi_max*9/2,he_max+40);

			thumbFrame.setLocation(new Point(p.x,p.y+600));
			JScrollPane thumbScroll = new JScrollPane(thumbViewer);
			thumbScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			thumbScroll.getVerticalScrollBar().setUnitIncrement(16);
			thumbFrame.setContentPane(thumbScroll);
			imageFrame=new JFrame();
			imageFrame.setSize(800,600);
			imageFrame.setContentPane(Viewer);
		}else{
			if (thumbFrame!=null){
				thumbFrame.dispose();
			}
			thumbFrame=null;
			if (imageFrame!=null){
				imageFrame.dispose();
			}
			imageFrame=null;
		}
	}

	/*
	 * Returns the image viewer.
	 * */
	public MagickFrame getImagePanel() {
		return Viewer;
	}

	public void setListandLabel(JList l,JLabel g) {
		imEntList=l;
		imageLabel=g;
	}

	/*
	 * If the animation is shown, it's animated, otherwise we don't know for sure
	 * since there is no way itterating through the images without reading :(
	 * */
	public boolean isAnimated(int row) {
		// Only the image currently loaded in the viewer has a known animation flag.
		if (Viewer.path.equals(images.get(row).getPath())) {
			return Viewer.animated;
		}
		return false;
	}

	public DefaultListModel getListModel(){
		return imageEntryList;
	}

	/*
	 * Clears all images and work queues
	 * */
	public void clearAll(){
		crcQueue.clear();
		thumbQueue.clear();

		imageEntryList.clear();
		images.clear();
		thumbViewer.repaint();
	}

	/*
	 * Disables dual cpu mode
	 * */
	public void singleCore() {
		// Must be paired with dualCore; CRCsearch switches to singleCore while it computes CRCs
		// and back afterwards.
		thumbQueue.halted="nr2";
	}

	/*
	 * Enables dual cpu mode
	 * */
	public void dualCore() {
		thumbQueue.halted="";
	}

	/*
	 * this receives a group of pictures which need to be thumbnailed
	 * */
	public int makeThumbs(ArrayList<String> paths,boolean crcs,boolean sort) {
		System.out.println("Mem start :"+Runtime.getRuntime().totalMemory());
		clearAll();
		newOnly=false;
		if (sort) Collections.sort(paths);
		for (String path:paths) {
			long crc=-1;
			if (crcs) {
				// With crcs set, each path ends in ":<crc>". Splitting at the last colon keeps
				// earlier colons in the path, so "C:\a.jpg:123" gives path "C:\a.jpg" and crc 123.
				// A non-numeric tail throws NumberFormatException. Without crcs, crc stays -1.
				crc=Long.parseLong(path.substring(path.lastIndexOf(":")+1));
				path=path.substring(0,path.lastIndexOf(":"));
			}
			ImageEntry entry= new ImageEntry(path, crc);
			images.add(entry);
			imageEntryList.addElement(entry.imEntry());
			thumbQueue.addWork(entry);
		}
		return paths.size();
	}

	/*
	 * Called from dupe finding, makes thumbs of found duplicates
	 * with their crc already set.
	 * */
	public void addThumb(String path,long crc) {
		newOnly=false;
		ImageEntry ie=new ImageEntry(path,crc);
		images.add(ie);
		imageEntryList.addElement(ie.imEntry());
		thumbQueue.addWork(ie);
	}

	/*
	 * Called when a thumb is finished.
	 * */
	public void thumbReceived(ImageEntry ie) {
		// In newOnly mode the CRC was already computed before the thumb was queued, so it is not
		// queued again.
		if (!newOnly) crcQueue.addWork(ie);
		thumbViewer.repaint();
		if (thumbViewer.unfinished){
			// Frees memory by dropping the last 30 entries, or all there are, from images and the list.
			for (int b=0;b<30&&images.size()>0;b++) removeThumb(images.size()-1);//cancelling rest of thumbs :(
			JOptionPane.showMessageDialog(null, "Not enough memory space given by the VM to display thumbs, cancelling rest.\nAlso removing some from memory to keep program usable.", "Insufficient memory", JOptionPane.ERROR_MESSAGE);
		}
		if (framed) {
			thumbFrame.repaint();
		}
	}

	/*
	 * Called from JList .
	 * does selection list handling:
	 *   - opens image
	 * 	 - only selects image.
	 *   - shows arbitrary image
	 * */
	public void showImage(int pos,int todo) {
		long start=System.currentTimeMillis();
		// -1 means nothing is selected; positions past the end are ignored.
		if (pos<images.size() && pos!=-1){
			String path=images.get(pos).getPath();
			if (new File(path).exists()==false){
				System.out.println("That file doesnt exist there anymore");
				// A missing file is looked up by CRC in the database, and the stored path is taken
				// instead.
				int matchIndex=db.crcMatch(images.get(pos).getCrc());
				if (matchIndex>=0){//there is a image in the database, see if it still exists.
					System.out.println("Image in database");
					path=db.getItem(matchIndex).getFullPath();
					if (!new File(path).exists()){
						System.out.println("Image in database but doesnt exist anymore");//:(
					}
				}
				// The path is written back even when the database copy is missing too.
				images.get(pos).setPath(path);//if database shows alternative path...
			}
			if (framed) {
				if (imageFrame.isVisible()==false){//if image frame isn't visible yet
					imageFrame.setVisible(true);
					Point p=prefs.getFrameRect().getLocation();
					imageFrame.setLocation(new Point(p.x+374,p.y));
				}
				imageFrame.setTitle(path);
			}
			Viewer.setImage(path);
			if (todo==2 ){
				int old[]=imEntList.getSelectedIndices();
				boolean present=false;
				int indexes[];
				int cnt=0;
				// The array is sized before filling. When deselecting, pos is skipped, so there is
				// one slot fewer. When selecting, pos is appended in the one extra slot.
				if (imEntList.isSelectedIndex(pos)){//deselect when selected
					indexes=new int[old.length-1];
				}else{//add to selection when not selected.
					indexes=new int[old.length+1];
					// This replaces the selection, but old already holds the earlier indices, and
					// setSelectedIndices restores them below.
					imEntList.setSelectedIndex(pos);
				}
				for (int a:old){
					if (a!=pos){//if not from the clicked element add to new array
						indexes[cnt]=a;
						cnt++;
					}else{
						present=true;
					}
				}
				if (present==false) {
					indexes[cnt]=pos;
				}
				imEntList.setSelectedIndices(indexes);//set the new indexes (also happen when selected, this sets one less elemnt)
			}else if (todo==1){
				imEntList.setSelectedIndex(pos);
			}
			imEntList.ensureIndexIsVisible(pos);

			thumbViewer.repaint();
		}
		System.out.println("Time needed:"+(System.currentTimeMillis()-start));
	}

	public void showThumbs() {
		if (framed) {
			thumbFrame.setVisible(true);
		}
	}

	/*
	 * feed the image viewer
	 * */
	public void setScale(double ratio) {
		Viewer.setScale(ratio);
	}

	public void removeThumb(String path){
		for (int index=0;index<images.size();index++){
			ImageEntry ie=images.get(index);
			if (ie.getPath().equals(path)){
				// One call removes every entry with this path, so no later match remains in the
				// list.
				removeThumb(index);
			}
		}
	}
	/*
	 * set state of all duplicates of a file to 0 (undetermined) when
	 * image is supposed to be removed, as otherwise we go looking for
	 * images with the same crc.
	 * */
	public void removeThumb(int index) {
		// State 2 entries share their CRC with others. Those others are reset to 0 so that none of
		// them keeps pointing to the removed entry.
		if (images.get(index).getState()==2) {
			long crc=images.get(index).getCrc();
			for (int b=0;b<images.size();b++) {
				if (images.get(b).getCrc()==crc) {
					images.get(b).setState(0);
					imageEntryList.set(b,images.get(b).imEntry());
				}
			}
		}

		String path=images.get(index).getPath();
		// All separators share the path "||", so removing by path would delete every separator.
		// For a separator, only the given index is removed.
		if (!path.equals("||")) {//value to show its a 'split' entry.
				for (int b=0;b<images.size();b++) {
					
					if ((images.get(b)).getPath().equals(path)){
						images.remove(b);
						imageEntryList.remove(b);
						// Steps back so the element shifted into position b is not skipped.
						b--;
					}
				}
		}else{
				images.remove(index);
				imageEntryList.remove(index);
		}
		if (images.size()!=1) imageLabel.setText(images.size()+" images");else imageLabel.setText("1 image");
		thumbViewer.repaint();
	}

	/*
	 * makes a jpeg image from the seen thumbnails
	 * */
	public void makeThumbImage(float quality) {
		String homeDir=db.getHomeDir();
		String text= JOptionPane.showInputDialog(null, "Name of the jpeg?",thumbTitle);
		if (text!=null) {//cancel was not pressed.
			// The dot is hidden so it does not end up in the saved jpeg. It is shown again after
			// saving, or after a failure.
			thumbViewer.setShowDot(false);
			thumbViewer.repaint();
			try {
				// Retrieve image
				BufferedImage image = new BufferedImage(thumbViewer.getUsedWidth(), thumbViewer.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g=image.createGraphics();
				// "holiday" becomes "holiday.jpeg", and "x.jpg" becomes "x.jpg.jpeg".
				if (!text.endsWith(".jpeg")) text=text+".jpeg";
				thumbViewer.paint(g);
				g.dispose();
				// homeDir is prefixed directly, so it has to end with a separator.
				File toSave=new File(homeDir+text);
				Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpeg");
				ImageWriter writer = iter.next();
				ImageWriteParam iwp = writer.getDefaultWriteParam();
				iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				// ImageWriteParam expects quality between 0.0 and 1.0, where higher means less
				// compression.
				iwp.setCompressionQuality(quality);

				FileImageOutputStream output = new FileImageOutputStream(toSave);
				writer.setOutput(output);
				IIOImage imageI = new IIOImage(image, null, null);
				// The stream is closed and the writer let go also when writing fails.
				try {
					writer.write(null, imageI, iwp);
				} finally {
					output.close();
					writer.dispose();
				}

				image.flush();
			} catch (Exception e) {
				thumbViewer.setShowDot(true);
				thumbViewer.repaint();
				JOptionPane.showMessageDialog(null, text+" creation failed", "Problem", JOptionPane.ERROR_MESSAGE);
				return;
			}
			Object[] options = {"Yes", "No"};
			int choice=JOptionPane.showOptionDialog(null, "Path:\n"+homeDir+text+"\nwritten to clipboard\n"+"Try to open a filebrowser to it?", "Image Created", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
			if (choice==JOptionPane.YES_OPTION && Desktop.isDesktopSupported()) {
				try{
					Desktop.getDesktop().open(new File(homeDir));
				}catch(IOException e) {
					JOptionPane.showMessageDialog(null, "Failed to open filebrowser");
				}
			}
			IOTools.writeToClipboard(homeDir+text);
			thumbViewer.setShowDot(true);
			thumbViewer.repaint();
		}
	}

	/**
	 * Show exif information about the next image to be shown.
	 * */
	public void showExif(boolean b) {
		Viewer.showExif(b);
	}

	public Image getThumb(int pos){
		return images.get(pos).getThumb();
	}

	public int amountThumbs() {
		return images.size();
	}

	public long getItemCRC(int pos){
		return images.get(pos).getCrc();
	}

	public String getItemPath(int pos) {
		if (pos>-1){
			return images.get(pos).getPath();
		}else{
			// -1 maps to the separator path, so callers treat it like a separator entry.
			return "||";//same value as a separator entry
		}

	}

	public ImageEntry getEntry(int pos) {
		return images.get(pos);
	}

	/*
	 * Recheck the state of an entry against the database
	 * */
	public void recheckEntry(int index) {
		ImageEntry entry=images.get(index);
		entry.setState(db.matchCRCorPath(entry.getCrc(), entry.getPath()));//state
		imageEntryList.set(index,entry.imEntry());//model
	}

	public void refreshEntry(int pos) {
		imageEntryList.set(pos,images.get(pos).imEntry());
	}

	public void refreshEntry(String path) {
		for (int pos=0;pos<images.size();pos++) {
			if (images.get(pos).getPath().equals(path)){
				imageEntryList.set(pos,images.get(pos).imEntry());
				return;
			}
		}
	}

	public ArrayList<String> getPaths() {
		ArrayList<String> paths=new ArrayList<String>();
		int[] indexes=imEntList.getSelectedIndices();
		// A single selected row counts as no selection, and then all paths are returned.
		if (indexes.length>1) {
			for (int a:indexes) {
				paths.add(images.get(a).getPath());
			}
		}else{
			for (ImageEntry a:images) {
				paths.add(a.getPath());
			}
		}
		return paths;
	}

	/**
	 * returns new amount of images
	 * */
	public int filter(int w,int h,int wComp,int hComp) {
		for (int nr=0;nr<images.size();nr++) {
			ImageEntry entry=images.get(nr);
			// Entries whose size is not known, such as separators or images still being read,
			// are kept.
			if (entry.getImSize()==null) continue;
			int wI=entry.getImSize().width;
			int hI=entry.getImSize().height;

			boolean widthOk=true;
			boolean heightOk=true;
			// A comparison mode of 0 or less leaves that dimension unchecked.
			if (wComp>0) widthOk=MathTools.compareInt(wI,w,wComp);
			if (hComp>0) heightOk=MathTools.compareInt(hI,h,hComp);

			if (widthOk==false || heightOk==false){
				removeThumb(nr);
				// Steps back because removeThumb shifted the following entries down.
				nr--;
			}
		}
		return images.size();
	}

	public String getToolTip(int index) {
		if (index<images.size() && index!=-1){
			StringBuffer txt=new StringBuffer();
			
			ImageEntry y=images.get(index);
			File f=new File(y.getPath());
			// For example, 1536000 bytes is 1500 KiB, which is over 1024, so it becomes 1.46484375
			// MiB and is shown as "1.4".
			double size=f.length();
			size=size/1024;
			String fs="KiB";
			if (size>1024) {
				size=size/1024;
				fs="MiB";
			}
			String siz=""+size;
			int dot=siz.indexOf(".");
			// Cuts the text to one decimal rather than rounding it.
			if (siz.length()-dot>2) {
				siz=siz.substring(0,dot+2);//cut off the 2+ decimals.
			}
			
			txt.append("<html>");
			txt.append("<b>Filename:</b>"+f.getName()+"<br>");
			txt.append("<b>Path:</b>"+f.getParent()+"<br>");
			// The resolution line is left out while the image size is not known.
			try{
				txt.append("<b>Resolution:</b>"+y.getImSize().width+"x"+y.getImSize().height+"<br>");
			}catch (NullPointerException e) {
			}
			txt.append("<b>CRC32:</b>"+y.getCrc()+"<br>");
			txt.append("<b>Filesize:</b>"+siz+fs+"<br>");
			txt.append("</html>");
			return txt.toString();
		}else{
			return "";
		}
	}

	public void setShowThumbTT(boolean show){
		thumbViewer.setShowThumbTT(show);
	}

	public BaseData getDB() {
		return db;
	}

	/*
	 * CRC check is done. 
	 * check database and/or list for existance.
	 * */
	public void crcReady(ImageEntry entry) {
		// Separators get state 3 without a database lookup.
		if (entry.getPath().equals("||")) {
			entry.setState(3);//different image.
		}else{
			entry.setState(db.matchCRCorPath(entry.getCrc(), entry.getPath()));}
		
		// && binds tighter than ||, so this reads (newOnly && state 0) || !newOnly.
		if (newOnly && entry.getState()==0 || !newOnly) {//if new only check & entry is new image
			// In newOnly mode, list rows and thumbs are only created once the CRC shows the image
			// is new.
			if (newOnly) {
				imageEntryList.addElement(entry.imEntry());
				thumbQueue.addWork(entry);
			}
			int pos=images.indexOf(entry);
			imageEntryList.set(pos,entry.imEntry());
			
			// Separator entries are not counted in the shown number, nor entries still waiting for
			// their check, which have no row yet.
			if (imageEntryList.size()!=1){
				int shown=imageEntryList.size();
				for (ImageEntry f:images){
					if (f.getPath().equals("||")) {//don't count log splitters
						shown--;
					}
				}
				imageLabel.setText(shown+" images");
				if (framed) thumbFrame.setTitle(shown+" thumbnails");
			}else{
				imageLabel.setText("1 image");
				if (framed) thumbFrame.setTitle("Just a single thumbnail to see");
			}
		}
		if (newOnly) {//show number scanned, progress.
			checked++;
			progressMonitor.setProgress(checked);
			progressMonitor.setNote(checked+" checked ( "+imageEntryList.size()+" found )");
			if (progressMonitor.isCanceled()) {
				// Cancelling drops the pending CRC work and its entries, which follow the rows of
				// the new images; entries already checked stay.
				crcQueue.clear();
				images.subList(imageEntryList.size(), images.size()).clear();
			}
			if (entry.getState()!=0){
				// Only state 0 entries stay in images during a newOnly scan.
				images.remove(entry);
			}
			
		}
	}
/*
 * state 0 is when path and crc do not exist in database:
 *    removing the others.
 * */
	public void keepOnlyNew() {
		for (int index=0;index<images.size();index++) {
			if (images.get(index).getState()>0){
				images.remove(index);
				imageEntryList.remove(index);
				index--;
			}
		}
		thumbViewer.repaint();
	}

	public void addNewImages(ArrayList<String> paths) {
		clearAll();
		// Entries go to the CRC queue first, and crcReady adds the new ones to the list and the
		// thumb queue.
		newOnly=true;
		progressMonitor = new ProgressMonitor(null,
				"Checking images( "+paths.size()+" to check )","",0, paths.size());
		checked=0;
		progressMonitor.setProgress(checked);
		for (String path:paths) {
			ImageEntry entry= new ImageEntry(path);
			images.add(entry);
			crcQueue.addWork(entry);
		}
	}

	public ImageEntry getEntry(String path) {
		for (int index=0;index<images.size();index++) {
			ImageEntry ie=images.get(index);
			if (ie.getPath().equals(path)){
				return ie;
			}
		}
		return null;
	}

	public void sortList(){
		Collections.sort(images,new EntryComparator());
		imageEntryList.clear();
		for (ImageEntry entry:images)
			imageEntryList.addElement(entry.imEntry());
		thumbViewer.repaint();
	}
}
