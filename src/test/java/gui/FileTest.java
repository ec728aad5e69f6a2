/*
 * Drives the running program through the Ui helpers to check batch rename, multi-frame viewing,
 * database import, the File Sort move and its cancel, and clipboard copies. Each test writes
 * images and, where needed, a saved database into the scratch home, then starts the frame. Clicks
 * that open a modal dialog use Ui.later, so the test thread can answer that dialog; results are
 * read back from list rows, files on disk and a freshly loaded database.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import data.BaseData;
import data.EditableTree;
import ralviLix.CareTaker;

public class FileTest extends Ui {
	/** J27: a batch rename with a pattern renames the files and the DB path, and re-sorts the list. */
	@Test
	public void batchRenameResortsList() throws Exception {
		// The names sort as alpha, beta, mid, zeta, so rows 1 and 3 below are beta.jpg and
		// zeta.jpg.
		for (String name : new String[] {"alpha.gif", "beta.jpg", "mid.png", "zeta.jpg"})
			Ui.image(new File(pics, name), 20, 20, Color.GREEN);
		frame = Ui.start();
		Ui.list(frame, "pics", 4);
		// Only beta.jpg is stored in the database, which gives it the Y mark and a DB path that
		// the rename must update.
		Ui.tag(frame, 1, "b");
		Ui.selectRows(frame, 1, 3);
		Ui.popup(frame, "Rename file(s)");
		// With this pattern the first selected file, beta.jpg, becomes aaa 01.jpg and zeta.jpg
		// becomes aaa 02.jpg, as the checks below expect.
		Ui.type("aaa @2");
		Ui.waitFor(() -> new File(pics, "aaa 02.jpg").exists());
		// The renamed files sort to the top because aaa comes before alpha at the second letter;
		// the Y mark stays with beta's entry.
		assertEquals(Arrays.asList("Y - aaa 01.jpg", "N - aaa 02.jpg", "N - alpha.gif", "N - mid.png"), Ui.rows(frame));
		assertTrue(!new File(pics, "beta.jpg").exists() && !new File(pics, "zeta.jpg").exists());
		assertEquals(new File(pics, "aaa 01.jpg").toString(), Ui.savedDB().getItem(0).getFullPath());
		assertEquals(new File(pics, "aaa 02.jpg").toString(), Ui.improc(frame).getItemPath(1));
	}

	/** J11: in multi-frame mode the image window shows the viewer; back in one window it is there. */
	@Test
	public void multiFrameShowsImageWindow() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 60, 40, Color.RED);
		frame = Ui.start();
		Ui.list(frame, "pics", 1);
		CareTaker improc = Ui.improc(frame);
		Ui.click(Ui.menu(frame, "File", "Multi Frame"));
		Ui.clickRow(frame, 0);
		JPanel viewer = improc.getImagePanel();
		Ui.waitFor(() -> viewer.isShowing());
		JFrame imageWindow = (JFrame) SwingUtilities.getWindowAncestor(viewer);
		// In multi-frame mode the viewer sits in its own window, titled with the image path.
		assertNotSame(frame, imageWindow);
		assertEquals(a.toString(), imageWindow.getTitle());
		assertEquals(a.toString(), Ui.field(viewer, "path"));
		assertTrue(Ui.field(viewer, "MaImag") != null);
		Ui.click(Ui.menu(frame, "File", "Multi Frame"));
		assertSame(frame, SwingUtilities.getWindowAncestor(viewer));
		assertTrue(viewer.isShowing());
	}

	/** J20: importing a database adds new images with their tags and combines tags by name. */
	@Test
	public void importCombinesTagsByName() throws Exception {
		File b = Ui.image(new File(pics, "b.jpg"), 20, 20, Color.BLUE);
		File c = Ui.image(new File(pics, "c.jpg"), 20, 30, Color.CYAN);
		Ui.image(new File(pics, "d.jpg"), 30, 20, Color.GRAY);
		// The imported database lists b and c under paths in /old that don't exist, with the real
		// files' CRCs from Ui.add.
		File impFile = new File(Ui.home, "other.db2");
		BaseData imp = new BaseData(impFile.toString());
		imp.getTagList().addAll(Arrays.asList("zebra", "sun"));
		// The own database holds b with cat and dog, so b's moon is expected to be joined to those
		// tags; c is new, and d.jpg is in neither database.
		Ui.add(imp, b, "/old/b.jpg", "moon");
		Ui.add(imp, c, "/old/c.jpg", "sun", "zebra");
		imp.saveData();
		BaseData own = Ui.newDB();
		Ui.add(own, b, b.toString(), "cat", "dog");
		// sun is already a tag name here, so the imported sun is expected to merge with it rather
		// than be added twice.
		own.getTagList().add("sun");
		own.saveData();
		frame = Ui.start();
		Ui.later(Ui.menu(frame, "File", "Import DB"));
		JFileChooser chooser = Ui.find(Ui.dialog("Open"), JFileChooser.class, f -> true);
		Ui.edt(() -> {
			chooser.setSelectedFile(impFile);
			chooser.approveSelection();
		});
		// The import then asks for a folder; the checks below expect c to be stored with its path
		// in pics.
		Ui.chooseFolder("pics");
		String report = Ui.message();
		assertTrue(report, report.contains("New Images added: 1\nDuplicate images ignored: 0\n"
				+ "Images of which old and new tags have been combined: 1"));
		BaseData db = Ui.savedDB();
		assertEquals(2, db.count());
		assertEquals(Arrays.asList("cat", "dog", "moon"), db.getItemTags(0));
		assertEquals(c.toString(), db.getItem(1).getFullPath());
		assertEquals(Arrays.asList("sun", "zebra"), db.getItemTags(1));
		Ui.waitFor(() -> Ui.improc(frame).amountThumbs() == 1);
		assertEquals(b.toString(), Ui.improc(frame).getItemPath(0));
	}

	/**
	 * J19: a tag tree built on the File Sort tab, its coverage, the move, and the saved tree. A move
	 * without a sort root only warns; a top-level path after a three-deep one draws from all images.
	 */
	@Test
	public void fileSortTreeMovesFiles() throws Exception {
		// Each row is a file name followed by its tags; c.jpg has none.
		String[][] images = {{"a.jpg", "cat"}, {"b.jpg", "dog", "black", "small"}, {"c.jpg"}, {"d.jpg", "bird"}, {"e.jpg", "fish"}};
		BaseData own = Ui.newDB();
		for (String[] image : images) {
			// The height grows with the count, so every file has different bytes and a different
			// CRC.
			File f = Ui.image(new File(pics, image[0]), 10, 10 + own.count(), Color.ORANGE);
			Ui.add(own, f, f.toString(), Arrays.copyOfRange(image, 1, image.length));
		}
		own.saveData();
		new File(Ui.home, "sorted").mkdirs();
		new File(Ui.home, "rest").mkdirs();
		frame = Ui.start();
		MainPanel panel = Ui.panel(frame);
		JPanel tab = (JPanel) Ui.field(panel, "fileSortPanel");
		Ui.edt(() -> Ui.find(panel, JTabbedPane.class, t -> true).setSelectedIndex(4));
		Ui.later(Ui.button(tab, "Move"));
		assertEquals("Destination folder not selected", Ui.message());
		// dirButton sets the sort root, and unafButton sets the folder for files that no tree path
		// takes, as the reload at the end shows.
		Ui.later((AbstractButton) Ui.field(panel, "dirButton"));
		Ui.chooseFolder("sorted");
		Ui.later((AbstractButton) Ui.field(panel, "unafButton"));
		Ui.chooseFolder("rest");
		EditableTree editable = panel.MoverTree;
		JTree tree = Ui.find(editable, JTree.class, t -> true);
		JList tags = (JList) Ui.field(panel, "moverTags");
		Ui.edt(() -> {
			tree.setSelectionRow(0);
			tags.setSelectedIndices(new int[] {2, 3}); // cat, dog of bird, black, cat, dog, fish, small
		});
		// With the root selected, Add puts cat and dog under it; Add typed then adds bird the same
		// way.
		Ui.click(Ui.button(tab, "Add"));
		Ui.edt(() -> {
			tree.setSelectionRow(0);
			((JTextField) Ui.field(panel, "otherField")).setText("bird");
		});
		Ui.click(Ui.button(tab, "Add typed"));
		Ui.edt(() -> {
			tree.setSelectionRow(2); // dog: the list shows the tags used with it
			tags.setSelectedIndex(0);
		});
		Ui.click(Ui.button(tab, "Add"));
		Ui.edt(() -> ((JTextField) Ui.field(panel, "otherField")).setText("small"));
		Ui.click(Ui.button(tab, "Add typed")); // under black, which Add selected
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals("[cat, dog, bird]", Arrays.toString(new Object[] {root.getChildAt(0), root.getChildAt(1), root.getChildAt(2)}));
		assertEquals("[black]", Arrays.toString(new Object[] {((DefaultMutableTreeNode) root.getChildAt(1)).getFirstChild()}));
		JLabel cover = (JLabel) Ui.field(panel, "cntLabel");
		// a, b and d each fit a tree path and c and e don't, so 3 of 5 gives 60%; c has no tags,
		// so only fish is named.
		assertEquals("60%", cover.getText());
		assertEquals("Most common tags of the not included files are: fish(1)", cover.getToolTipText());
		Ui.later(Ui.button(tab, "Move"));
		assertTrue(Ui.message().contains("Moving succeeded"));
		File sorted = new File(Ui.home, "sorted");
		File rest = new File(Ui.home, "rest");
		// b goes to the deepest path its tags fit, dog/black/small; c and e go to the rest folder.
		File[] places = {new File(sorted, "cat/a.jpg"), new File(sorted, "dog/black/small/b.jpg"), new File(rest, "c.jpg"),
				new File(sorted, "bird/d.jpg"), new File(rest, "e.jpg")};
		BaseData db = Ui.savedDB();
		for (int i = 0; i < places.length; i++) {
			assertTrue(places[i].toString(), places[i].exists());
			assertEquals(places[i].toString(), db.getItem(i).getFullPath());
		}
		Ui.later((AbstractButton) Ui.field(panel, "saveMoveButton"));
		assertEquals("Tree saved succesfully", Ui.message());
		Ui.edt(() -> frame.dispose());
		frame = Ui.start();
		EditableTree loaded = Ui.panel(frame).MoverTree;
		assertEquals(sorted.toString(), loaded.getRootText());
		assertEquals(rest.toString(), loaded.getUnaffectedPath());
		// The leaves are cat, small and bird: three.
		assertEquals(3, ((DefaultMutableTreeNode) Ui.find(loaded, JTree.class, t -> true).getModel().getRoot()).getLeafCount());
	}

	/** J19: Cancel in the progress dialog stops the move; the files left are not moved. */
	@Test
	public void fileSortMoveStopsOnCancel() throws Exception {
		BaseData own = Ui.newDB();
		for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
			File f = Ui.image(new File(pics, name), 10, 10 + own.count(), Color.ORANGE);
			Ui.add(own, f, f.toString(), "cat");
		}
		own.saveData();
		// a.jpg and b.jpg already exist in sorted/cat, so moving them there raises a question for
		// each, answered with Cancel.
		File cat = new File(Ui.home, "sorted/cat");
		Ui.image(new File(cat, "a.jpg"), 5, 5, Color.RED);
		Ui.image(new File(cat, "b.jpg"), 5, 5, Color.RED);
		frame = Ui.start();
		MainPanel panel = Ui.panel(frame);
		Ui.later((AbstractButton) Ui.field(panel, "dirButton"));
		Ui.chooseFolder("sorted");
		Ui.edt(() -> {
			Ui.find(panel.MoverTree, JTree.class, t -> true).setSelectionRow(0);
			((JList) Ui.field(panel, "moverTags")).setSelectedIndex(0);
		});
		JPanel tab = (JPanel) Ui.field(panel, "fileSortPanel");
		Ui.click(Ui.button(tab, "Add"));
		Ui.later(Ui.button(tab, "Move"));
		Thread.sleep(700); // the progress dialog shows once half a second has gone
		Ui.answer("Cancel"); // keeps a.jpg where it is
		JDialog[] progress = new JDialog[1];
		// The progress dialog is told apart from other dialogs by its JProgressBar.
		Ui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && Ui.find((JDialog) w, JProgressBar.class, b -> true) != null)
					progress[0] = (JDialog) w;
			return progress[0] != null;
		});
		Ui.later(Ui.button(progress[0], "Cancel"));
		Ui.waitFor(() -> !progress[0].isShowing());
		Ui.answer("Cancel"); // keeps b.jpg too
		Ui.message();
		// c.jpg, the one file without a clash, stays in pics and never reaches sorted/cat.
		assertTrue(new File(pics, "c.jpg").exists());
		assertTrue(!new File(cat, "c.jpg").exists());
	}

	/** J25: the copy button puts the path on the clipboard, the popup item the file itself. */
	@Test
	public void copyPathAndFile() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 20, 20, Color.RED);
		frame = Ui.start();
		Ui.list(frame, "pics", 1);
		Ui.clickRow(frame, 0);
		// The copy button also shows a message, which has to be closed before the clipboard is
		// read.
		Ui.later((AbstractButton) Ui.field(Ui.panel(frame), "copyButton"));
		Ui.message();
		assertEquals(a.toString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		Ui.popup(frame, "Copy file to clipboard");
		// The popup item runs later on the event thread, so the test waits until the file-list
		// flavor shows up.
		Ui.waitFor(() -> Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.javaFileListFlavor));
		// The clipboard gives back a list of files, which equals a one-element list holding a.
		assertEquals(Arrays.asList(a), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.javaFileListFlavor));
	}
}
