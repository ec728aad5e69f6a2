/*
 * Drives the image database application through its Swing window, test by test, and checks what it
 * lists and shows. Each test first writes image files and often a saved database to disk, then
 * starts the frame, so whatever startup reads is already in place. It then works menus, list rows,
 * thumbnails, text fields and buttons, mostly on the event thread, and checks list rows, labels,
 * menu states and viewer fields. Results that fill in later are polled with waitFor rather than
 * asserted at once.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.Test;

import data.BaseData;
import data.DBentry;
import tools.IOTools;
import tools.MathTools;

public class ViewTest extends Ui {
	/**
	 * Copies a list model's elements in index order into an ArrayList, so that a Swing list can be
	 * compared with Arrays.asList in a single assertEquals.
	 */
	static ArrayList<Object> items(ListModel model) {
		ArrayList<Object> items = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); i++)
			items.add(model.getElementAt(i));
		return items;
	}

	/** J2: an old imData.dat is converted to imData.db2 at the start. */
	@Test
	public void oldDatabaseConverted() throws Exception {
		Ui.imda().mkdirs();
		ArrayList<DBentry> old = new ArrayList<DBentry>();
		// The CRC is given as the string "12345" and must come back as the number 12345 after
		// conversion.
		old.add(new DBentry("/pics/", "a.jpg", ".jpg", "12345", "", new Dimension(30, 20)));
		old.get(0).setTagList(new ArrayList<String>(Arrays.asList("cat", "dog")));
		old.add(new DBentry("/pics/", "b.jpg", ".jpg", "678", "", new Dimension(5, 6)));
		old.get(1).addTag("dog");
		// The old list is saved as the only element of an object array. Startup comes after this
		// so that the conversion finds the file.
		IOTools.saveObjects(new File(Ui.imda(), "imData.dat").toString(), new Object[] {old});
		frame = Ui.start();
		BaseData db = Ui.savedDB();
		assertEquals(2, db.count());
		assertEquals("/pics/a.jpg", db.getItem(0).getFullPath());
		assertEquals(12345, db.getItem(0).getCRC());
		assertEquals(new Dimension(30, 20), db.getItem(0).getImSize());
		assertEquals(Arrays.asList("cat", "dog"), db.getItemTags(0));
		assertEquals(678, db.getItem(1).getCRC());
		assertEquals(Arrays.asList("dog"), db.getItemTags(1));
	}

	/** J3, J4: a folder with or without its subfolders, kept in Recent; cancelling changes nothing. */
	@Test
	public void getImagesAndRecent() throws Exception {
		Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		Ui.image(new File(pics, "sub/c.jpg"), 20, 20, Color.GREEN);
		Ui.image(new File(Ui.home, "other/d.jpg"), 20, 20, Color.GREEN);
		frame = Ui.start();
		Ui.list(frame, "pics", 2);
		// The file in sub/ is missing here because only the folder itself was searched; with
		// subfolders the count becomes 3.
		assertEquals(Arrays.asList("N - a.jpg", "N - b.png"), Ui.rows(frame));
		assertEquals("2 images", Ui.panel(frame).nrImLabel.getText());
		// The size comes from reading a.jpg, which was drawn at 40 by 30.
		assertEquals(new Dimension(40, 30), Ui.improc(frame).getEntry(0).getImSize());
		Ui.later(Ui.menu(frame, "File", "Get images", "Search in Directory+subdir"));
		Ui.chooseFolder("pics");
		Ui.waitFor(() -> Ui.improc(frame).amountThumbs() == 3 && Ui.checked(Ui.improc(frame)));
		Ui.later(Ui.menu(frame, "File", "Get images", "Search in Directory"));
		javax.swing.JDialog chooser = Ui.dialog("Open");
		// Closing the Open chooser through its window-closing event cancels the search, and the
		// next assertion checks that the three thumbnails are left as they were.
		Ui.edt(() -> chooser.dispatchEvent(new WindowEvent(chooser, WindowEvent.WINDOW_CLOSING)));
		Ui.waitFor(() -> !chooser.isShowing());
		assertEquals(3, Ui.improc(frame).amountThumbs());
		Ui.list(frame, "other", 1);
		JMenu recent = (JMenu) Ui.menu(frame, "File", "Recent");
		// Three searches ran, but pics is listed only once, in its latest [+Sub] mode, with the
		// newest folder first; the cancelled search added nothing.
		assertEquals(2, recent.getItemCount());
		assertEquals("[No sub] " + new File(Ui.home, "other"), recent.getItem(0).getText());
		assertEquals("[+Sub] " + pics, recent.getItem(1).getText());
		Ui.click(recent.getItem(1));
		Ui.waitFor(() -> Ui.improc(frame).amountThumbs() == 3);
		// Choosing a Recent entry runs it again and moves it to the top of the menu.
		assertEquals("[+Sub] " + pics, recent.getItem(0).getText());
	}

	/** J5: only the images not yet in the database are listed, from the chosen folders. */
	@Test
	public void untaggedOnly() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		Ui.image(new File(pics, "c.png"), 30, 30, Color.GREEN);
		BaseData db = Ui.newDB();
		// a.jpg is stored under its own path, so the untagged search should skip it and leave
		// b.png and c.png.
		Ui.add(db, a, a.toString(), "cat");
		db.saveData();
		frame = Ui.start();
		Ui.later(Ui.menu(frame, "File", "Get images", "Search in Directories (untagged only)"));
		Ui.later(Ui.button(Ui.dialog("Done"), "Add"));
		Ui.chooseFolder("pics");
		Ui.answer("Done");
		Ui.waitFor(() -> "2 images".equals(Ui.panel(frame).nrImLabel.getText()) && Ui.checked(Ui.improc(frame)));
		// The rows are compared as sets because their order is not part of what is checked.
		assertEquals(new HashSet<String>(Arrays.asList("N - b.png", "N - c.png")), new HashSet<String>(Ui.rows(frame)));
	}

	/** J6: a row or a thumbnail shows the image; a moved file is shown from its database path. */
	@Test
	public void showImageFromRowOrThumbnail() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		File b = Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		File stored = new File(Ui.home, "store/a.jpg");
		stored.getParentFile().mkdirs();
		// The copy in store/ has the same bytes as a.jpg, and only the copy is in the database.
		Files.copy(a.toPath(), stored.toPath());
		BaseData db = Ui.newDB();
		Ui.add(db, stored, stored.toString(), "cat");
		db.saveData();
		frame = Ui.start();
		Ui.list(frame, "pics", 2);
		JPanel viewer = Ui.improc(frame).getImagePanel();
		Ui.clickRow(frame, 1);
		assertEquals(b.toString(), Ui.field(viewer, "path"));
		JPanel thumbs = Ui.improc(frame).getThumbPanel();
		// A ctrl-click at (5,5) hits the first thumbnail and adds it to the selection, so rows 0
		// and 1 are both selected; the same click again toggles it off and leaves row 1.
		Ui.edt(() -> thumbs.dispatchEvent(new MouseEvent(thumbs, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.CTRL_DOWN_MASK, 5, 5, 1, false)));
		assertEquals(2, Ui.panel(frame).ImEntList.getSelectedIndices().length);
		Ui.edt(() -> thumbs.dispatchEvent(new MouseEvent(thumbs, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.CTRL_DOWN_MASK, 5, 5, 1, false)));
		assertEquals(1, Ui.panel(frame).ImEntList.getSelectedIndex());
		// Once a.jpg is deleted, a plain click on its thumbnail must show the stored copy, and the
		// list entry takes that path as well.
		assertTrue(a.delete());
		Ui.edt(() -> thumbs.dispatchEvent(new MouseEvent(thumbs, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		assertEquals(stored.toString(), Ui.field(viewer, "path"));
		assertEquals(stored.toString(), Ui.improc(frame).getItemPath(0));
	}

	/** J7: the scale sets the size the viewer renders; fit to window keeps it inside the viewer. */
	@Test
	public void imageScale() throws Exception {
		Ui.image(new File(pics, "big.png"), 1600, 800, Color.RED);
		frame = Ui.start();
		Ui.list(frame, "pics", 1);
		JPanel viewer = Ui.improc(frame).getImagePanel();
		Component canvas = ((java.awt.Container) Ui.field(viewer, "imageViewer")).getComponent(0);
		Ui.click(Ui.menu(frame, "View", "Image Scale", "50%"));
		Ui.clickRow(frame, 0);
		// At 50% the 1600 by 800 image is drawn at 800 by 400.
		Ui.waitFor(() -> canvas.getPreferredSize().equals(new Dimension(800, 400)));
		Ui.click(Ui.menu(frame, "View", "Image Scale", "Fit image to window"));
		// The fitted width is the viewer width less 5. The image is twice as wide as it is high,
		// so the height is about half the viewer width; for example, a viewer 605 wide gives a
		// width of 600 and an expected height of 605/2-2 = 300, with a tolerance of 2.
		Ui.waitFor(() -> canvas.getPreferredSize().width == viewer.getWidth() - 5);
		assertEquals(viewer.getWidth() / 2 - 2, canvas.getPreferredSize().height, 2);
	}

	/** A JPEG whose APP1 segment holds Make and ExifVersion. */
	static File exifJpeg(File f) throws Exception {
		// Draws a plain JPEG, then rewrites the same file with an APP1 segment inserted after the
		// first two bytes, which are the JPEG start marker.
		Ui.image(f, 30, 30, Color.YELLOW);
		byte[] jpeg = Files.readAllBytes(f.toPath());
		byte[] tiff = {'M', 'M', 0, 42, 0, 0, 0, 8,
				0, 2, 0x01, 0x0F, 0, 2, 0, 0, 0, 8, 0, 0, 0, 56, (byte) 0x87, 0x69, 0, 4, 0, 0, 0, 1, 0, 0, 0, 38, 0, 0, 0, 0,
				0, 1, (byte) 0x90, 0, 0, 7, 0, 0, 0, 4, '0', '2', '3', '0', 0, 0, 0, 0,
				'T', 'e', 's', 't', 'C', 'a', 'm', 0};
		RandomAccessFile out = new RandomAccessFile(f, "rw");
		out.write(jpeg, 0, 2);
		// The segment length counts its own 2 length bytes plus the 6 bytes of Exif and its two
		// zeros, which gives tiff.length + 8. Only the low byte is written, so the block must stay
		// under 248 bytes.
		out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, 0, (byte) (tiff.length + 8), 'E', 'x', 'i', 'f', 0, 0});
		out.write(tiff);
		// The rest of the original JPEG follows the inserted segment unchanged.
		out.write(jpeg, 2, jpeg.length - 2);
		out.close();
		return f;
	}

	/** J8: with EXIF shown, an image with EXIF opens the EXIF table, one without hides it. */
	@Test
	public void exifWindow() throws Exception {
		exifJpeg(new File(pics, "a.jpg"));
		Ui.image(new File(pics, "b.png"), 30, 30, Color.BLUE);
		frame = Ui.start();
		Ui.list(frame, "pics", 2);
		Ui.click(Ui.menu(frame, "View", "Show EXIF info (if any)"));
		Ui.clickRow(frame, 0);
		JFrame win = (JFrame) Ui.field(Ui.improc(frame).getImagePanel(), "win");
		assertTrue(win.isShowing());
		JTable table = Ui.find(win.getContentPane(), JTable.class, t -> true);
		HashSet<String> rows = new HashSet<String>();
		// Each table row is read as name=value, so that the check can look for the camera make
		// without depending on the row order.
		for (int i = 0; i < table.getRowCount(); i++)
			rows.add(table.getValueAt(i, 0) + "=" + table.getValueAt(i, 1));
		assertTrue(rows.toString(), rows.contains("Make=TestCam"));
		// b.png is a PNG with no EXIF, so selecting it must hide the window.
		Ui.clickRow(frame, 1);
		assertFalse(win.isShowing());
	}

	/** J9, J10: the chosen image's tags fill the chosen list; a row's tooltip describes its file. */
	@Test
	public void tagsOfChosenImageAndTooltip() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		BaseData db = Ui.newDB();
		Ui.add(db, a, a.toString(), "sun", "cat");
		db.saveData();
		frame = Ui.start();
		Ui.list(frame, "pics", 2);
		Ui.click(Ui.menu(frame, "View", "Show tags of chosen image"));
		Ui.clickRow(frame, 0);
		JList chosen = (JList) Ui.field(Ui.panel(frame), "tag2List");
		// The tags were stored as sun, cat and are expected in sorted order; an image with no tags
		// empties the list.
		assertEquals(Arrays.asList("cat", "sun"), items(chosen.getModel()));
		Ui.clickRow(frame, 1);
		assertEquals(0, chosen.getModel().getSize());
		JList list = Ui.panel(frame).ImEntList;
		java.awt.Rectangle r = list.getCellBounds(0, 0);
		// The tooltip is requested at a point 2 pixels inside the first cell, which holds a.jpg,
		// and it must name the file's name, folder, size and CRC32.
		String tip = list.getToolTipText(new MouseEvent(list, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
		assertTrue(tip, tip.contains("<b>Filename:</b>a.jpg") && tip.contains("<b>Path:</b>" + pics)
				&& tip.contains("<b>Resolution:</b>40x30") && tip.contains("<b>CRC32:</b>" + MathTools.getCRC32(a.toString())));
	}

	/** J13: the small button cycles through the chosen tags and lists the tags most used with each. */
	@Test
	public void relatedTags() throws Exception {
		BaseData db = Ui.newDB();
		String[][] tags = {{"sun", "sea", "sand"}, {"sun", "sea"}, {"sun", "sky"}, {"sea"}};
		for (int i = 0; i < tags.length; i++) {
			// The loop index serves as each item's CRC, and every item is 1 by 1.
			db.addItem("/p/" + i + ".jpg", i, "", new Dimension(1, 1));
			db.setItemTags(i, new ArrayList<String>(Arrays.asList(tags[i])));
		}
		db.saveData();
		frame = Ui.start();
		MainPanel panel = Ui.panel(frame);
		JTextField addField = (JTextField) Ui.field(panel, "addField");
		for (String tag : new String[] {"sun", "sea"})
			Ui.edt(() -> {
				addField.setText(tag);
				addField.postActionEvent();
			});
		AbstractButton related = (AbstractButton) Ui.field(panel, "subTagsButton");
		JList smart = (JList) Ui.field(panel, "smartTagsList");
		// Sun appears with sea in two images and with sand and sky in one each, so sea comes first
		// and the tie between sand and sky is compared as a set.
		Ui.click(related);
		assertEquals("sun", ((JLabel) Ui.field(panel, "stagLabel")).getText());
		assertEquals("sea", smart.getModel().getElementAt(0));
		assertEquals(new HashSet<Object>(Arrays.asList("sea", "sand", "sky")), new HashSet<Object>(items(smart.getModel())));
		Ui.click(related);
		assertEquals("sea", ((JLabel) Ui.field(panel, "stagLabel")).getText());
		// Sea appears with sun twice and with sand once, giving sun then sand.
		assertEquals(Arrays.asList("sun", "sand"), items(smart.getModel()));
		Ui.edt(() -> {
			smart.setSelectedIndex(1);
			// A click on the selected second entry, sand, adds it to the chosen tags after sun and
			// sea.
			smart.dispatchEvent(new MouseEvent(smart, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 20, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(Arrays.asList("sun", "sea", "sand"), items(((JList) Ui.field(panel, "tag2List")).getModel()));
	}

	/**
	 * J14, J30: Tag Lookup includes and excludes tags, - with no tag selected adds none; the popup
	 * looks up images with the same tags.
	 */
	@Test
	public void tagLookup() throws Exception {
		String[][] images = {{"a.jpg", "cat", "dog"}, {"b.jpg", "cat"}, {"c.jpg", "cat", "bird"}, {"d.jpg", "dog"}};
		BaseData db = Ui.newDB();
		for (String[] image : images) {
			// Each image gets a height one greater than the last, so no two files have the same
			// contents.
			File f = Ui.image(new File(pics, image[0]), 10, 10 + db.count(), Color.ORANGE);
			Ui.add(db, f, f.toString(), Arrays.copyOfRange(image, 1, image.length));
		}
		db.saveData();
		frame = Ui.start();
		MainPanel panel = Ui.panel(frame);
		Ui.edt(() -> Ui.find(panel, JTabbedPane.class, t -> true).setSelectedIndex(1));
		JTextField search = (JTextField) Ui.field(panel, "searchField");
		for (String[] choice : new String[][] {{"ca", "inB"}, {"bi", "exB"}})
			Ui.edt(() -> {
				search.setText(choice[0]);
				// Setting the text and then sending a key release imitates typing, so the matching
				// tags are refreshed before the include or exclude button is pressed.
				search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
				((AbstractButton) Ui.field(panel, choice[1])).doClick();
			});
		Ui.click((AbstractButton) Ui.field(panel, "exB")); // no tag is selected now: nothing is added
		assertEquals(Arrays.asList("cat"), items(((JList) Ui.field(panel, "includeList")).getModel()));
		assertEquals(Arrays.asList("bird"), items(((JList) Ui.field(panel, "excludeList")).getModel()));
		// The images with cat and without bird are a.jpg and b.jpg, so the count is 2.
		assertEquals("2", ((JLabel) Ui.field(panel, "imageLabel")).getText());
		Ui.click((AbstractButton) Ui.field(panel, "refB"));
		Ui.waitFor(() -> Ui.rows(frame).equals(Arrays.asList("Y - a.jpg", "Y - b.jpg")));

		Ui.edt(() -> Ui.find(panel, JTabbedPane.class, t -> true).setSelectedIndex(0));
		Ui.click(Ui.menu(frame, "View", "Show tags of chosen image"));
		Ui.clickRow(frame, 0);
		// a.jpg has cat and dog, which only a.jpg has together, so the lookup finds one image and
		// switches to the lookup tab.
		Ui.popup(frame, "Find images with same tags");
		Ui.waitFor(() -> Ui.rows(frame).size() == 1);
		assertEquals(1, Ui.find(panel, JTabbedPane.class, t -> true).getSelectedIndex());
		assertEquals(Arrays.asList("cat", "dog"), items(((JList) Ui.field(panel, "includeList")).getModel()));
		assertEquals(new File(pics, "a.jpg").toString(), Ui.improc(frame).getItemPath(0));
	}

	/**
	 * J15: resolution search in the database, then within the results; an empty field counts as 0.
	 * A search by height alone, and within results that hold an image of no known size.
	 */
	@Test
	public void findByResolution() throws Exception {
		int[][] sizes = {{10, 10}, {20, 30}, {40, 40}};
		BaseData db = Ui.newDB();
		for (int[] size : sizes) {
			File f = Ui.image(new File(pics, size[0] + ".png"), size[0], size[1], Color.PINK);
			Ui.add(db, f, f.toString());
			// The recorded size is set explicitly to the drawn size.
			db.getItem(db.count() - 1).setImSize(size[0], size[1]);
		}
		File broken = new File(pics, "broken.png");
		Files.write(broken.toPath(), "no image".getBytes());
		Ui.add(db, broken, broken.toString());
		// broken.png is not a readable image, but the database gives it the size 10 by 30, which
		// the height-only search below must still find.
		db.getItem(db.count() - 1).setImSize(10, 30);
		db.saveData();
		frame = Ui.start();
		MainPanel panel = Ui.panel(frame);
		JTextField w = (JTextField) Ui.field(panel, "WField");
		JTextField h = (JTextField) Ui.field(panel, "HField");
		Ui.edt(() -> {
			w.setText("20");
			((javax.swing.JComboBox) Ui.field(panel, "WBox")).setSelectedItem(">=");
		});
		Ui.click(Ui.button(panel, "Find"));
		// The empty height field is turned into 0 by the search, and widths of at least 20 match
		// 20.png and 40.png.
		assertEquals("0", h.getText());
		assertEquals("Found: 2 matches", ((JLabel) Ui.field(panel, "ResLab")).getText());
		Ui.waitFor(() -> Ui.checked(Ui.improc(frame)));
		assertEquals(Arrays.asList("Y - 20.png", "Y - 40.png"), Ui.rows(frame));
		Ui.edt(() -> {
			w.setText("40");
			((javax.swing.JComboBox) Ui.field(panel, "WBox")).setSelectedItem("<");
			h.setText("30");
			((javax.swing.JComboBox) Ui.field(panel, "HBox")).setSelectedItem("=");
			((AbstractButton) Ui.field(panel, "withinCheckBox")).setSelected(true);
		});
		Ui.click(Ui.button(panel, "Find"));
		// Within the previous results, width below 40 with height exactly 30 leaves only 20 by 30.
		assertEquals("Found: 1 matches", ((JLabel) Ui.field(panel, "ResLab")).getText());
		assertEquals(new File(pics, "20.png").toString(), Ui.improc(frame).getItemPath(0));
		Ui.edt(() -> {
			((javax.swing.JComboBox) Ui.field(panel, "WBox")).setSelectedItem("");
			((AbstractButton) Ui.field(panel, "withinCheckBox")).setSelected(false);
		});
		// With the width comparison cleared and the whole database searched again, height 30
		// matches 20.png and broken.png.
		Ui.click(Ui.button(panel, "Find"));
		assertEquals("Found: 2 matches", ((JLabel) Ui.field(panel, "ResLab")).getText());
		Ui.waitFor(() -> Ui.rows(frame).equals(Arrays.asList("Y - 20.png", "Y - broken.png")) && Ui.improc(frame).getEntry(0).getImSize() != null);
		Ui.edt(() -> {
			w.setText("15");
			((javax.swing.JComboBox) Ui.field(panel, "WBox")).setSelectedItem("<");
			((AbstractButton) Ui.field(panel, "withinCheckBox")).setSelected(true);
		});
		// Within those two, only broken.png, whose width is 10, is narrower than 15.
		Ui.click(Ui.button(panel, "Find"));
		assertEquals(Arrays.asList("Y - broken.png"), Ui.rows(frame));
	}

	/** J31: closing the window saves the preferences and the next start restores them. */
	@Test
	public void preferencesRestored() throws Exception {
		Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		frame = Ui.start();
		Ui.list(frame, "pics", 1);
		Ui.click(Ui.menu(frame, "View", "Image Scale", "75%"));
		Ui.click(Ui.menu(frame, "View", "Show tags of chosen image"));
		Ui.click(Ui.menu(frame, "View", "Display Tooltip on thumb"));
		Ui.edt(() -> frame.setBounds(10, 20, 900, 700));
		Ui.edt(() -> {
			// The window's closing listeners are called directly so that the preferences are saved
			// while the frame is still open.
			for (WindowListener l : frame.getWindowListeners())
				l.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		});
		Ui.closeAll();
		frame = Ui.start();
		assertTrue(Ui.menu(frame, "View", "Image Scale", "75%").isSelected());
		assertTrue(Ui.menu(frame, "View", "Show tags of chosen image").isSelected());
		assertTrue(Ui.menu(frame, "View", "Display Tooltip on thumb").isSelected());
		assertFalse(Ui.menu(frame, "View", "Show EXIF info (if any)").isSelected());
		assertEquals(0.75, (Double) Ui.field(Ui.improc(frame).getImagePanel(), "ratio"), 0);
		assertEquals(new java.awt.Rectangle(10, 20, 900, 700), frame.getBounds());
		// The earlier folder listing without subfolders is restored as the first Recent entry.
		assertEquals("[No sub] " + pics, ((javax.swing.JMenu) Ui.menu(frame, "File", "Recent")).getItem(0).getText());
	}

	/** J32: About > Info shows its dialog. */
	@Test
	public void aboutInfo() throws Exception {
		frame = Ui.start();
		Ui.later(Ui.menu(frame, "About", "Info"));
		assertTrue(Ui.message().startsWith("ImDa v1.1.4"));
	}
}
