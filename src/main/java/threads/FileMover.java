package threads;

import data.BaseData;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;

import tools.IOTools;

/**
 * Accepts itemsets of the format:
 * 	First field: destination of path
 * 	Following fields: strings starting with the database index of the entry
 * 	followed by ':', whose files need to be moved
 */

public class FileMover extends Thread {
	BaseData db;
	ArrayList<String[]> items = new ArrayList<String[]>();
	StringBuffer report;
	/**
	 * Total number of files across all items, used as the progress maximum.
	 */
	int count = 0;

	public FileMover(BaseData db) {
		this.db = db;
	}

	public void addItem(String[] item) {
		items.add(item);
		// The first field is the destination, so an item moves length - 1 files.
		count += (item.length - 1);
	}

	public int getItemCount(){
		return items.size();
	}
	
	public void run() {
		ProgressMonitor progressMonitor = new ProgressMonitor(null,
				"Moving files", "", 0, count);
		int pro = 0;
		StringBuffer log = new StringBuffer();
		while (items.size() > 0 && !progressMonitor.isCanceled()) { // there are still items to move
			String[] item = items.get(0); // the top most item
			String newPath = item[0] + File.separator;// the first fields is in all cases the destination path
			for (int part = 1; part < item.length; part++) {
				// The index is the text before the first ':'. A missing ':' or non-digits throws
				// here.
				int index = Integer.parseInt(item[part].substring(0, item[part].indexOf(":")));
				File ori = db.getItem(index).getFile();
				File dest = new File(newPath + ori.getName());
				boolean goOn = true;
				while (goOn) {
					// An existing file is never overwritten; the user is asked for another name
					// instead.
					if (!dest.exists()) { // okay no file with that name there
						log.append("Moving:" + ori.toString() + "\n");
						log.append("To:" + dest.toString() + "\n");

						// check if path exists
						File parent = dest.getParentFile();
						if (!parent.exists()) {
							parent.mkdirs(); // if doesn't create it
						}
						// renameTo returns false on failure, for example across file systems. The
						// database path is updated only on success.
						if (ori.renameTo(dest)) {
							db.getItem(index).setFile(dest); //update the db
							log.append("Moving succeeded\n\n");
						} else {
							log.append("Moving failed\n\n");
						}
						goOn = false;
					} else { // a file with that name exists, ask user for new
								// fname
						String name = IOTools.getValidFileName(dest.toString());
						if (name != null) {
							dest = new File(newPath + name);
						} else { // user cancelled
							goOn = false;
							System.out.println("Moving cancelled");
						}
					}
				}
				progressMonitor.setProgress(pro++);
				progressMonitor.setNote(pro + " of " + count);
				if (progressMonitor.isCanceled()) {
					// A cancel saves the moves done so far and stops moving.
					db.saveData();
					break;
				}
			}

			// Items are consumed from the front, so the list is empty once run() finishes, unless
			// it was cancelled.
			items.remove(0);
		}
		db.saveData();
		progressMonitor.setProgress(count);
		System.out.println("File mover finished");
		JOptionPane.showMessageDialog(null, new JScrollPane(new JTextArea(
				log.toString(), 10, 50)), "Result",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
