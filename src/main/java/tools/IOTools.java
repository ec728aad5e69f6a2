package tools;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

public class IOTools {
 	
	
	public static enum COMPARISON {lower,lowerORequal,equal,higherORequal,higher};
	
	
	/**
	 * Return image file paths from a directory
	 * 
	 * @param f root directory
	 * @return ArrayList of Strings containing paths
	 */
	public static ArrayList<String> getImageStrings(final File f, final boolean recursive){
		final ArrayList<File> files = getImageFiles(f, recursive);
		final ArrayList<String> strings = new ArrayList<String>();
		
		for (File file: files) strings.add(file.getAbsolutePath());
		return strings;
	}
	
	/**
	 * Return image files from a directory; hidden files are skipped
	 * 
	 * @param f root directory
	 * @return ArrayList of files
	 */
	public static ArrayList<File> getImageFiles(final File f, final boolean recursive){
		System.out.println("Looking for images in "+f.toString()+" recursive="+recursive);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				final String lowerName = name.toLowerCase();
				
				final File candidate = new File(dir.toString()+System.getProperty("file.separator")+name);
				// Extensions match case-insensitively; directories pass only when recursive, so
				// visitDir can descend; hidden entries are rejected either way.
				if ( lowerName.endsWith(".jpg") ||
						lowerName.endsWith(".jpeg") ||
						lowerName.endsWith(".png") ||
						lowerName.endsWith(".gif") ||
						lowerName.endsWith(".bmp") ||
						lowerName.endsWith(".psd") ||
						lowerName.endsWith(".tiff") ||
						lowerName.endsWith(".svg") ||
						(candidate.isDirectory() && recursive)) 
					if (!candidate.isHidden()) return true;
				return false;
			}
		};
		final ArrayList<File> images = new ArrayList<File>();
		visitDir(f, images, filter);
		
		return images;
	}
	
	/**
	 * Return all subfolders of a directory, recursively.
	 * Folders whose canonical path differs from the absolute path
	 * (e.g. links) are skipped.
	 */
	public static ArrayList<File> getSubFolders(final File f){
		System.out.println("Looking for folders in "+f.toString());
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {				
				// Every directory passes, hidden ones included.
				final File candidate = new File(dir.toString()+System.getProperty("file.separator")+name);
				return candidate.isDirectory();
			}
		};
		final ArrayList<File> dirs = new ArrayList<File>();
		findSubs(f, dirs, filter);
		
		return dirs;
	}
	
	/**
	 * Searches dir recursively and uses a filter
	 * to only add the accepted files to dest
	 *
	 * @param dir
	 * @param dest
	 */
	
	public static void visitDir(final File dir, final ArrayList<File> dest, final FilenameFilter filt){
		// listFiles returns null when dir is not a readable directory; that is treated as empty.
		final File[] children = dir.listFiles(filt);
		if (children == null) return;
		for (File child : children) {
			if (child.isDirectory()) {
				try {
					// Descends only when canonical and absolute paths match, so symbolic links are
					// not followed and linked folders cannot cause endless recursion.
					if (child.getCanonicalPath().equals(child.getAbsolutePath())) {
						// A subtree that runs out of memory is abandoned; entries already gathered
						// stay in dest.
						try {
							visitDir(child,dest,filt);
						} catch (OutOfMemoryError err) {System.out.println("out of mem");}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Only accepted non-directories are collected; directories are never added.
				dest.add(child);
			}        	
		}

	}
	
	/**
	 * only collects the folders, recursively
	 * 
	 * @param dir
	 * @param dest
	 * @param filt
	 */
	public static void findSubs(final File dir, final ArrayList<File> dest, final FilenameFilter filt){
		final File[] children = dir.listFiles(filt);
		if (children == null) return;
		for (File child : children) {
			if (child.isDirectory()) {
				try {
					if (child.getCanonicalPath().equals(child.getAbsolutePath())) {
						try {
							// A folder is added before its own subfolders, so dest ends up in
							// pre-order.
							dest.add(child);
							findSubs(child,dest,filt);
						} catch (OutOfMemoryError err) {System.out.println("out of mem");}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}       	
		}
	}
	
	/**
	 * 
	 * Writes the given files to a zip-file; duplicate entry names
	 * get a numbered suffix
	 */
	public static boolean getZipped(final String homeDir, final String title, final ArrayList<String> files) {
		// Stays true unless an IOException aborts the whole archive.
		boolean zipped = true;
		final byte[] buffer = new byte[1024*6];
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			String name,shName,ext;
		    // Appends ".zip" unless the title already contains it anywhere. homeDir is
		    // concatenated directly, so it must end with a separator: "/tmp/" and "pics" give
		    // "/tmp/pics.zip".
		    if(title.indexOf(".zip") == -1) out = new ZipOutputStream(new FileOutputStream(homeDir + title + ".zip"));
			else out = new ZipOutputStream(new FileOutputStream(homeDir + title));
			for (String file : files){
				in = new FileInputStream(file);
				// inner loop to handle exceptions with same file names
				boolean success = false;
				int cnt = 1;
				name = new File(file).getName();
				// Each file name must contain a dot, otherwise lastIndexOf returns -1 and
				// substring throws.
				shName = name.substring(0,name.lastIndexOf("."));
				ext = name.substring(name.lastIndexOf("."));
				// putNextEntry throws ZipException on a duplicate name, so the counter is tried
				// next. A third "a.jpg" fails as "a.jpg" and "a_1.jpg", then is stored as
				// "a_2.jpg".
				while (!success){					
					try {out.putNextEntry(new ZipEntry(name));
						success = true;} 
					catch (ZipException e) {name =  shName+"_"+cnt+ext; 
						System.out.println(e+" retry "+name);}
					cnt++;
				}
				// write the .zip
				int len;
				// read returns -1 at end of file; data is copied in 6 KB chunks.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				// .zip done, prepare for next entry
				out.closeEntry();
				in.close();

			}
			out.close();
		} catch (IOException e1) {System.out.println(e1); zipped = false;
			// A failure leaves the current file and the archive open, so both are closed here.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e2) {System.out.println(e2);}
		}
		return zipped;
	}
	
	
	/**
	 * 
	 * Writes a String to the system clipboard.
	 * 
	 * @param writeMe the String object that is copied
	 */
	public static void writeToClipboard(final String writeMe) {
		final Clipboard systemClipboard = Toolkit.getDefaultToolkit()
		.getSystemClipboard();
		final Transferable transferableText = new StringSelection(writeMe);
		// No owner, so nothing is notified when other content replaces this text.
		systemClipboard.setContents(transferableText, null);
	}

	
	/**
	 * Shows dialog for file rename
	 * 
	 * @param original
	 * @return the renamed file, or null if cancelled or failed
	 */
	public static File renameFile(File original){
		// Passing the file's own parent makes editFilePath always prompt for a new name.
		return editFilePath(original, original.getParent(),true);
	}
	
	public static File moveFile(File original, String destPath, boolean retry){
		return editFilePath(original, destPath,retry);
	}
	
	/**
	 * Tries to rename one file to another, no popups if it fails
	 * or if other file exists already
	 * 
	 * @param original
	 * @param newbie
	 * @return
	 */
	public static File renameFile(File original, File newbie){
		// Never overwrites: null if the target exists or renameTo fails.
		if (newbie == null || newbie.exists()) return null;
		else if (original.renameTo(newbie)) return newbie;
		else return null;
	}
	
	/**
	 * Moves or renames a file; asks the user for a new name
	 * when renaming, or when the target exists and retry is set.
	 * 
	 * @param original
	 * @return the new file, or null if the user cancels or renaming fails
	 */
	public static File editFilePath(File original, String destPath, boolean retry){

		boolean goOn = true;
		
		String destName = original.getName();
		File newbie = new File(destPath,destName);
		// The name must contain a dot; ext keeps it, e.g. ".jpg".
		final String ext = destName.substring(destName.lastIndexOf("."));
		String message = "Name is already in use, please try again";
		
		// Renaming in place always prompts; a move prompts only when the target exists and retry
		// is set, otherwise it is attempted directly.
		if (destPath.equals(original.getParent())) message = "Edit name";
		else if (!newbie.exists() || !retry) goOn = false;
		
		while (goOn) {
	
			// The prompt shows the name without extension, and ext is appended again, so the
			// extension cannot be changed.
			destName = destName.substring(0,destName.lastIndexOf("."));
			final String newF = JOptionPane.showInputDialog(null, message, destName);
			// Cancelled or empty input ends with null and no rename.
			if (newF == null || newF.equals("")){
				goOn = false;
				newbie = null;
			} else {
				newbie = new File(destPath,newF+ext);
				if (!newbie.exists()) goOn = false;
				else {
					destName = newbie.getName();
					message = "Name is already in use or invalid, please try again";
				}

			}
		}
		boolean success = false;
		if (newbie != null) success = original.renameTo(newbie);
		if (success) return newbie;
		return null;
	}

	
	
	
	// Generic methods for I/O operations
	
		/**
	 * Saves supplied objects with outputstreams into a binary file in the order inputted
	 * 
	 * @param path to new binary file
	 * @param data objects to be saved
	 */
	public static boolean saveObjects(final String path, final Object[] data) {
		boolean succes = true;
		try (FileOutputStream fout = new FileOutputStream(path);
				ObjectOutputStream oos = new ObjectOutputStream (fout)) {
			// Objects are written in array order; loadObjects must read the same count in the same
			// order.
			for (Object element : data) oos.writeObject(element);
		} catch (Exception e) {
			e.printStackTrace();
			succes = false;
		}
		return succes;
    }


	public static Object[] loadObjects(final String path, final int numberOfObjects) {
		int cnt = 0;
		final Object[] objects = new Object[numberOfObjects];
		try (FileInputStream fin = new FileInputStream(path);
				ObjectInputStream ois = new ObjectInputStream(fin)) {
			// Reads exactly numberOfObjects. On IOException or ClassNotFoundException the
			// remaining slots stay null and the partial array is still returned; only a missing
			// file gives null.
			while (cnt < numberOfObjects) {
				objects[cnt] = ois.readObject();		
				cnt++;
			}
		} catch (FileNotFoundException notFound) {
			System.out.println("IOTools.loadData:"+path+" not found.");
			return null;
		} catch (IOException e) {
			System.out.println("IOTools.loadData:"+e+"when trying to read "+path+".");
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return objects;
	}
	
	/**
	 * Prompts until a free name is chosen and returns only the name, not the path; null on cancel
	 * or empty input. If "/x/a.png" exists and "b" is entered, "/x/b.png" is checked next.
	 */
	public static String getValidFileName(String path){
		boolean goOn = true;
		String name;
		final String ext = path.substring(path.lastIndexOf("."));
		File dest = new File(path);
		while (goOn){
			if (!dest.exists()) return dest.getName();
			else {
				name = dest.getName().substring(0,dest.getName().lastIndexOf("."));
				final String newF = JOptionPane.showInputDialog(null, "Name is already in use, please try again", name);
				if (newF == null) return null;
				else if (newF.equals("")) return null;
				else {dest = new File(dest.getParent(),newF+ext);}
			}			
		}
		return null;
	}

	public static boolean writeTxtFile(final ArrayList<String> content, final String path,
			String name, final String extension, boolean addDate) {
		
		final Calendar cal = new GregorianCalendar();
		final int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0, hence +1; parts are not zero-padded.
		final int month = (cal.get(Calendar.MONTH)+1);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		
		final String date = day+"_"+month+"_"+year;
		
		if (addDate) name = name + "_" + date;
		try{
		  // Create file 
		  BufferedWriter out = new BufferedWriter(new FileWriter(path+name+extension));
		  // Lines always end with "\n", whatever the platform.
		  for (String entry : content) out.write(entry+"\n");
		  out.close();
		  return true;
		} catch (IOException e){return false;}
	}
	
	
}
