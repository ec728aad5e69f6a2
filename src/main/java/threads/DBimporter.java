package threads;

import data.BaseData;
import data.DBentry2;

import ralviLix.CareTaker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import tools.IOTools;
import tools.MathTools;

/**
 * Merges another database into the current one. It scans a directory for images and matches each
 * file to entries by CRC32 of its contents.
 */
public class DBimporter implements PropertyChangeListener {
	private ProgressMonitor progressMonitor;
	private Task task;
	private BaseData dbImp; // the database to import
	private BaseData dbNative; // the current used database

	class Task extends SwingWorker<Void, Void> {

		public Void doInBackground() {
			setProgress(0);
			// first get a list of images in the given directory, calculate
			// their crc values and compare lists with the given crc list
			// from the database
			
			ArrayList<File> images = IOTools.getImageFiles(new File(dir), true);
			setProgress(10);
			ArrayList<Long> crcs = new ArrayList<Long>();
			for (File f : images) {
				crcs.add(MathTools.getCRC32(f.toString()));
				// Progress runs from 10 to 90 while CRCs are computed. Example: 25 of 100 images
				// gives 10 + 20 = 30.
				double fraction = (double) crcs.size() / (double) images.size() * 80.0;
				setProgress(10+(int) fraction);
			}
			ArrayList<Long> imp_crcs = dbImp.getCRCS();
			setProgress(90);
			System.out.println("Got CRCS:" + crcs.size());
			System.out.println("Get CRCS:" + imp_crcs.size());
			// The counters are reset so done() reports only this run. pos is the index into
			// images, which runs parallel to crcs.
			pos = 0;
			counter = 0;
			ignored = 0;
			for (Long crc : crcs) {
				int imp_index = imp_crcs.indexOf(crc);
				if (imp_index >= 0) { // a corresponding image is found in the
										// database to be imported
					int native_index = dbNative.crcMatch(crc);
					if (native_index >= 0) { // check if tags need to be added
						// combine the two tag lists
						ArrayList<String> tmp = new ArrayList<String>();
						for (String tagName : dbNative.getItemTags(native_index)) {
							tmp.add(tagName.toLowerCase());
						}
						// quickly rule out the obvious
						if (tmp.size() == dbImp.getItem(imp_index).getTags().size()) {
							for (String tagName : dbImp.getItemTags(imp_index)) {
								tmp.remove(tagName.toLowerCase());
							}// when a string is in the tmp ArraList it gets removed
							if(tmp.size()!=0){ //tags didn't match, append them
								// paths and indexes stay parallel. done() pairs them to add
								// thumbs.
								paths.add(images.get(pos).toString());
								indexes.add(native_index);
								dbNative.appendItemTags(native_index, dbImp.getItemTags(imp_index));
							}
							else{ //not stored, same number of tags and all names in the first 2 loops have been removed
								ignored++;
							}
						} else { // tags don't match, add it to the to-be-added list
							paths.add(images.get(pos).toString());
							indexes.add(native_index);
							dbNative.appendItemTags(native_index, dbImp.getItemTags(imp_index));
						}
					} else { // doesnt exist, but needs to be added
						counter++;
						dbNative.addItem(dbImp.getItem(imp_index));
						// map the imported tag indexes onto the native tag list
						DBentry2 entry = dbImp.getItem(imp_index);
						// Tag indexes of the imported entry point into dbImp's tag list. Each is
						// replaced by the index of the same name in dbNative, and names not yet
						// present are appended. Example: "cat" at native index 7 becomes 7, and a
						// new name gets tagCount() - 1.
						for (int i = 0; i < entry.getTags().size(); i++) {
							String imptag = dbImp.getTagList().get(
									entry.getTags().get(i));
							int nativeTagIndex = dbNative.getTagList().indexOf(imptag);
							if (nativeTagIndex == -1) { // doesnt exist
								dbNative.getTagList().add(imptag);
								int newTagIndex = dbNative.tagCount() - 1;
								entry.getTags().set(i, (short) newTagIndex);
							} else {
								entry.getTags().set(i, (short) nativeTagIndex);
							}
						}
						// now set new path
						dbNative.getItem(dbNative.count() - 1).setFile(
								images.get(pos));
					}
				} // else it's not in the dbImp file, who cares
				pos++;
			}
			dbNative.saveData();
			System.out.println("Database saved.");
			return null;
		}

		/**
		 * Executed in event dispatching thread
		 */
		public void done() {
			progressMonitor.close();
			if (isCancelled())
				return;
			System.out.println("tis gedon2");
			// compose message and inform user of the amount of records added
			// and the amount of images that have new tags
			String txt = "New Images added: " + counter
					+ "\nDuplicate images ignored: " + ignored
					+ "\nImages of which old and new tags have been combined: "
					+ paths.size();
			if (paths.size() > 0)
				txt += "\n\nThe images of which the tags have been combined, " +
						"have been \nadded to the imagelist to allow editing of tags.";
			JOptionPane.showMessageDialog(null, txt);
			// The viewer is cleared so it shows only the entries whose tags were combined.
			proc.clearAll();
			// add correct image to the dataprocessor to be put in the thumbviewer
			for (int i = 0; i < paths.size(); i++) {
				proc.addThumb(paths.get(i),
						dbNative.getItem(indexes.get(i)).getCRC());
			}
		}
	}
	private String dir = "";
	CareTaker proc;
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<Integer> indexes = new ArrayList<Integer>();
	private int pos = 0;
	private int counter = 0;
	private int ignored = 0;

	public DBimporter(BaseData dbImp, BaseData dbNative, CareTaker proc, String dir) {
		this.dbImp = dbImp;
		this.dbNative = dbNative;
		this.proc = proc;
		this.dir = dir;
	}

	public void start() {
		progressMonitor = new ProgressMonitor(null, "Importing Database", "", 0,
				100);
		progressMonitor.setProgress(0);
		task = new Task();
		task.addPropertyChangeListener(this);
		task.execute();
	}


	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			if (progressMonitor.isCanceled()) {
				System.out.println("Cancelled");
				task.cancel(true);
				progressMonitor.close();
				return;
			}
			int progress = (Integer) evt.getNewValue();
			progressMonitor.setProgress(progress);
			String message = "";
			// Bands: up to 10 is the file listing, below 90 is the CRC pass, the rest is the
			// comparison.
			if(progress<=10){
				message = "Looking for images...";
			}else if(progress<90){
			 message = "Calculating CRC32 of images...";
			}else{
				message = "Comparing databases...";
			}
			progressMonitor.setNote(message);
		}
	}
}
