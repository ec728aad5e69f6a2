package threads;

import data.BaseData;
import data.DBentry2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import tools.GUITools;
import tools.IOTools;
import tools.MathTools;

/**
 * Walks every database entry on a SwingWorker thread. It repairs the stored CRC, the image size
 * and the tags, and collects the CRCs of entries whose file is gone. The missing entries are
 * resolved later in done(), on the event thread, where dialogs can be shown.
 */
public class DBcleaner implements PropertyChangeListener {
	private ProgressMonitor progressMonitor;
	private Task task;
	private BaseData db;

	class Task extends SwingWorker<Void, Void> {

		public Void doInBackground() {
			setProgress(0);
			int cnt = 0;
			ArrayList<String> tags = new ArrayList<String>();
			tags.addAll(db.getTagList());
			for (DBentry2 ent : db.data) {
				// After a cancel the entries are left as they are.
				if (isCancelled())
					return null;
				// The fraction is scaled to 99, not 100, because ProgressMonitor closes itself
				// once progress reaches its maximum. Example: entry 50 of 200 gives 24.75, shown
				// as 24.
				double pct = ((double) cnt / db.count()) * 99;
				setProgress((int) pct);
				// look if files exist, if not start cleanup procedure
				String fP = ent.getFullPath();
				File f = new File(fP);
				if (!f.exists()){ // file missing
					// Only the CRC is kept, not the index, because done() removes items and so
					// shifts indexes. Each entry is found again by crcMatch.
					missing.add(ent.getCRC());
				}
				// look if there are stored errorous crc values, if there are
				// correct it
				if (ent.getCRC() == -1) {
					long crc = MathTools.getCRC32(fP);
					ent.setCRC(crc);
					report.append("Corrected CRC32 of " + ent.getFullPath()+ "\n");
				}
				// look if there are 0 sizes, if there are correct it
				if (ent.getImSize().height == 0 || ent.getImSize().width == 0) {
					MagickImage imgSkel = new MagickImage();
					try {
						imgSkel.pingImage(new ImageInfo(ent.getFullPath()));
						ent.setImSize(imgSkel.getDimension());
					} catch (MagickException e) {
						System.out
								.println("DBcleaner.java - Error when checking dimension of image");
						e.printStackTrace();
					}
					report.append("Corrected the resolution of "
							+ ent.getFullPath()+ "\n");
				}
				// look for corrupt tags: the ids of the names "" and " "; each position is looked up
				// after the one before it is removed
				int emptyTagIndex = ent.getTags().indexOf((short) db.getTagList().indexOf(""));
				if (emptyTagIndex != -1){
					ent.getTags().remove(emptyTagIndex);
					report.append("Removed a bad tag from "
							+ ent.getFullPath()+ "\n");
				}
				int spaceTagIndex = ent.getTags().indexOf((short) db.getTagList().indexOf(" "));
				if (spaceTagIndex != -1){
					ent.getTags().remove(spaceTagIndex);
					report.append("Removed a bad tag from "
							+ ent.getFullPath()+ "\n");
				}

				// rebuild the tag list, so it doesnt contain unused tags
				for (short tagIndex : ent.getTags()) {
					// Every tag index that some entry still uses is blanked out. Names left
					// non-blank after the loop are used by no entry. Each index must be below the
					// size of the tag list.
					tags.set(tagIndex, "");
				}
				cnt++;
			}
			// remove(Object) drops one occurrence per call, so it is repeated until no blank names
			// remain.
			while(tags.remove("")){}
			tags.trimToSize();
			// This loops over the local copy, so removeTag does not change the list being
			// iterated.
			for (String tag : tags){
				db.removeTag(tag);
				report.append("Removed " + tag
						+ " from the taglist because it was no longer used.");
			}
			System.out.println("Saving database");
			return null;
		}

		/**
		 * Executed in event dispatching thread
		 */
		public void done() {
			System.out.println("in done");
			progressMonitor.close();
			// After a cancel, no missing entry is resolved and done() saves nothing.
			if (isCancelled())
				return;
			int cnt = 0;
			for (long crc : missing) { // look for crc values having no
										// corresponding file and try to correct
										// the file location
				int index = db.crcMatch(crc);
				DBentry2 ent = db.getItem(index);
				String fP = ent.getFullPath();
				String text = changeName(fP, ent.getCRC());
				if (text != null) { // found it somewhere
					System.out.println("Path change");
					report.append("Changed path of " + fP + "\n");
					ent.setFile(new File(text));
					fP = text;
				} else { // delete this sucker
					db.removeItem(index);
					report.append(fP + " removed from db\n");
				}
				cnt++;
				// Saves after every 10 resolved entries, so at most 10 changes are unsaved while
				// the dialogs are open. There is one more save after the loop.
				if (cnt == 10) {
					db.saveData();
					cnt = 0;
				}
			}
			db.saveData();
			String what = report.toString();
			// An empty report shows a fixed message instead of a blank area.
			if (what.equals(""))
				what = "Nothing to report.";
			JTextArea area = new JTextArea(what);
			area.setRows(10);
			area.setColumns(50);
			area.setLineWrap(true);
			JOptionPane.showMessageDialog(null, new JScrollPane(area),
					"Database Cleanup report", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private ArrayList<Long> missing = new ArrayList<Long>();
	private ArrayList<File> oldPaths = new ArrayList<File>();
	private ArrayList<Long> oldCRCs = new ArrayList<Long>();
	StringBuffer report = new StringBuffer();
	String imageRoot; //  where to start the look for the image path
	FilenameFilter filter;

	public DBcleaner(BaseData db, String imageRoot) {
		this.db = db;
		this.imageRoot = imageRoot;
	}

	public void start() {
		progressMonitor = new ProgressMonitor(null, "Cleaning Database", "", 0,
				100);
		progressMonitor.setProgress(0);
		// Make filefilter to use in combination with the folderchoser
		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File sub = new File(dir.toString()+System.getProperty("file.separator")+name);
				return sub.isDirectory();
			}
		};
		task = new Task();
		task.addPropertyChangeListener(this);
		task.execute();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			if (progressMonitor.isCanceled()) {
				System.out.println("Cancelled");
				// A cancel is noticed only when a progress event arrives.
				task.cancel(true);
				progressMonitor.close();
				return;
			}
			int progress = (Integer) evt.getNewValue();
			progressMonitor.setProgress(progress);
			String message = "";
			progressMonitor.setNote(message);
		}
	}

	/**
	 * Gives the user the opportunity to chose a new path or remove the item.
	 * @param path
	 * @param crc - the CRC32 of the missing file
	 * @return value for local string path
	 */
	public String changeName(String path, long crc) {
		String text = null;
		// first look with previously chosen file paths
		if (oldPaths.size() > 0) {
			File old = new File(path);
			for (File f : oldPaths) {
				if (f.getName().equals(old.getName())) {
					long fileCrc = MathTools.getCRC32(f.toString());
					if (fileCrc == crc) {
						return f.toString();
					}
				}
			}
			//Or even look between the crc values
			if(oldCRCs.size()>0){
				// oldCRCs runs parallel to oldPaths, but it is filled only after a full search. An
				// early return by name leaves it empty, hence the size check.
				int idx = oldCRCs.indexOf(crc);
				if(idx!=-1) return oldPaths.get(idx).toString();
			}
		}
		Object[] options = { "Look for it", "Remove from db" };
		int choice = JOptionPane.showOptionDialog(null, "Can't find: \n" + path,
				"File Missing", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (choice == JOptionPane.YES_OPTION) { // look for it
			boolean goOn = true;
			while (goOn) {
				String dirPath = GUITools.showFolderDialog(imageRoot,
						"Image Sort Directory");
				// An empty folder choice skips the search and shows the folder dialog again.
				if (!dirPath.equals("")) {
					File[] dirs = new File(dirPath).listFiles(filter);
					boolean recurs = false;
					if (dirs.length > 0) { // there are sub dirs, see if the
											// user wants to make a recursive
											// search
						int sub = JOptionPane.showConfirmDialog(null,
								"Look in subfolders aswell?");
						if (sub == JOptionPane.YES_OPTION)
							recurs = true;
					}
					ArrayList<File> paths = IOTools.getImageFiles(
							new File(dirPath), recurs);
					// The cache is replaced by this folder's files, not added to.
					oldPaths.clear();
					oldCRCs.clear();
					oldPaths.addAll(paths);
					File old =  new File(path);
					// Same-named files are checked first, so at most a few CRCs are computed
					// before the full scan.
					for(File f : paths){
						if(f.getName().equals(old.getName())){
							long fileCrc = MathTools.getCRC32(f.toString());
							if(fileCrc==crc){
								text = f.toString();
								return text;
							}
						}
					}
					ArrayList<Long> crcs = MathTools.getCRC32s(paths);
					oldCRCs.addAll(crcs);
					int index = crcs.indexOf(crc);
					if (index != -1) {
						text = paths.get(index).toString();
						goOn = false;
					} else {
						int answer = JOptionPane.showConfirmDialog(null,
								"File not found, try again? (no=remove from db)",
								"Can't find file", JOptionPane.YES_NO_OPTION);
						// Any answer other than No, including closing the dialog, repeats the
						// search.
						if (answer == JOptionPane.NO_OPTION) {
							goOn = false;
							text = null;
						}
					}
				}
			}
		} else if (choice == JOptionPane.NO_OPTION) {
			// Closing the option dialog returns -1, which also leaves text null, so the entry is
			// removed.
			text = null; // remove from db;
		}
		return text;
	}
}
