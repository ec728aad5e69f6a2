/*
 * Wraps one file in a list that the system clipboard hands out only under the Java file-list
 * flavor; copyToClipboard builds one and sets it as the clipboard contents with no owner to
 * notify.
 */
package data;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;

/**
 * Puts files on the clipboard as a file list, so they can be pasted in a file browser.
 */
public class FileTransferable implements Transferable {
	ArrayList<File> files = new ArrayList<File>();

	public FileTransferable(File file) {
		files.add(file);
	}

	public static void copyToClipboard(File file) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new FileTransferable(file), null);
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {DataFlavor.javaFileListFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// The live list is returned, which is the java.util.List type that javaFileListFlavor
		// readers expect.
		return files;
	}
}
