/*
 * Checks the duplicate finders, the DB info tab, the thumbnail sheet, the tag tools, New Only,
 * delete, zip and animation, each through the running program in a scratch home. Small helpers
 * read the clipboard, switch tabs, fill the multi-folder dialog and draw test PNGs. A click that
 * opens a modal dialog is made with Ui.later, and the test thread then answers that dialog before
 * checking disk, clipboard or the reloaded database.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.zip.ZipFile;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

import data.BaseData;
import threads.Queue;
import tools.MathTools;

public class ToolsTest extends Ui {
	static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	static void tab(FrontEnd frame, int index) throws Exception {
		// Tab indexes follow the order Add, Tag Lookup, Find, DB info, File Sort.
		Ui.edt(() -> Ui.find(Ui.panel(frame), JTabbedPane.class, t -> true).setSelectedIndex(index));
	}

	/** Chooses folders of the home folder in the showing folders dialog and presses Done. */
	static void chooseFolders(String... names) throws Exception {
		for (String name : names) {
			// Each Add in the folders dialog opens a modal folder chooser, so it is clicked with
			// later and then answered.
			Ui.later(Ui.button(Ui.dialog("Done"), "Add"));
			Ui.chooseFolder(name);
		}
		Ui.answer("Done");
	}

	/** J16: identical files in the chosen folders form a group closed by a "||" row, twice. */
	@Test
	public void findDuplicates() throws Exception {
		File x = Ui.image(new File(Ui.home, "dup1/x.bmp"), 20, 20, Color.RED);
		new File(Ui.home, "dup2").mkdirs();
		// y.bmp is a byte copy of x.bmp, while z.bmp has another color, so only x and y are
		// duplicates.
		Files.copy(x.toPath(), new File(Ui.home, "dup2/y.bmp").toPath());
		Ui.image(new File(Ui.home, "dup1/z.bmp"), 20, 20, Color.BLUE);
		frame = Ui.start();
		// Running the search twice checks that the second run lists the same group, not one added
		// to the first.
		for (int run = 0; run < 2; run++) {
			Ui.later(Ui.button(Ui.panel(frame), "Find duplicates"));
			chooseFolders("dup1", "dup2");
			String result = Ui.message();
			assertTrue(result, result.startsWith("Checked 3 image(s), of which 1 are duplicates."));
			Ui.waitFor(() -> Ui.rows(frame).equals(Arrays.asList("N - x.bmp", "N - y.bmp", "||")));
			assertEquals("", ((Queue) Ui.field(Ui.improc(frame), "thumbQueue")).halted);
		}
	}

	static File png(File f, int size, int red) throws Exception {
		// The top half takes the given red and the bottom half a fixed color, so scaled copies
		// look alike.
		BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				im.setRGB(x, y, y < size / 2 ? new Color(red, 150, 200).getRGB() : new Color(40, 60, 80).getRGB());
		// Only for the 32-pixel image with red 100 is the top-left pixel set to 101, so b.png is
		// not an exact scaled copy of a.png.
		im.setRGB(0, 0, new Color(red == 100 && size == 32 ? 101 : red, 150, 200).getRGB());
		f.getParentFile().mkdirs();
		ImageIO.write(im, "png", f);
		return f;
	}

	/**
	 * J17: a resized copy is found at the default margin, a different image is not; margin 0 finds none.
	 * The first folder holds only a GIF, which the scan leaves out.
	 */
	@Test
	public void findSimilarImages() throws Exception {
		Ui.image(new File(Ui.home, "gif/g.gif"), 60, 40, Color.YELLOW);
		png(new File(Ui.home, "sim/a.png"), 64, 100);
		// b is a at half the size; c has red 250 in its top half and should not match.
		png(new File(Ui.home, "sim/b.png"), 32, 100);
		png(new File(Ui.home, "sim/c.png"), 64, 250);
		frame = Ui.start();
		Ui.later(Ui.button(Ui.panel(frame), "Find duplicates 2"));
		chooseFolders("gif", "sim");
		Ui.answer("OK");
		assertEquals("Found one duplicate.", Ui.message());
		// The rows are compared as sets because the order of a and b in the group isn't fixed; the
		// next check pins the closing || to the end.
		assertEquals(new HashSet<String>(Arrays.asList("N - a.png", "N - b.png", "||")), new HashSet<String>(Ui.rows(frame)));
		assertEquals("||", Ui.rows(frame).get(2));
		Ui.later(Ui.button(Ui.panel(frame), "Find duplicates 2"));
		// The second run is answered Yes and then given a margin of 0, under which b is expected
		// to no longer match a.
		Ui.answer("Yes");
		Ui.type("0");
		assertEquals("No duplicates found.", Ui.message());
		assertEquals(0, Ui.rows(frame).size());
	}

	/** J18: the DB info counts, Clean DB repairs and reports, Export to CSV writes a line an image. */
	@Test
	public void databaseInfoCleanAndExport() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		File b = Ui.image(new File(pics, "b.jpg"), 30, 20, Color.BLUE);
		BaseData db = Ui.newDB();
		// a is stored with CRC -1, b gets size 0 x 0 below, and gone.jpg points at no file; Clean
		// DB must fix each.
		db.addItem(a.toString(), -1, "", new Dimension(40, 30));
		db.setItemTags(0, new ArrayList<String>(Arrays.asList("cat")));
		Ui.add(db, b, b.toString(), "dog");
		db.getItem(1).setImSize(0, 0);
		db.addItem(new File(pics, "gone.jpg").toString(), 777, "", new Dimension(5, 5));
		db.setItemTags(2, new ArrayList<String>(Arrays.asList("cat")));
		// unused is in the tag list but on no image, so the DB info counts three tags: cat, dog,
		// unused.
		db.getTagList().add("unused");
		db.saveData();
		frame = Ui.start();
		tab(frame, 3);
		assertEquals("Images in DB : 3", ((JLabel) Ui.field(Ui.panel(frame), "imdbLabel")).getText());
		assertEquals("3 unique tags in DB", ((JLabel) Ui.field(Ui.panel(frame), "tagdbLabel")).getText());
		Ui.later(Ui.button(Ui.panel(frame), "Clean DB"));
		// The missing gone.jpg raises a question, answered by dropping it from the database.
		Ui.answer("Remove from db");
		String report = Ui.message();
		assertTrue(report, report.contains("Corrected CRC32 of " + a) && report.contains("Corrected the resolution of " + b)
				&& report.contains("Removed unused from the taglist") && report.contains(new File(pics, "gone.jpg") + " removed from db"));
		BaseData saved = Ui.savedDB();
		assertEquals(2, saved.count());
		assertEquals(MathTools.getCRC32(a.toString()), saved.getItem(0).getCRC());
		// b's size is read back from the file, 30 x 20, not the 20 x 20 that Ui.add stored.
		assertEquals(new Dimension(30, 20), saved.getItem(1).getImSize());
		assertEquals(Arrays.asList("cat", "dog"), saved.getTagList());
		Ui.later(Ui.button(Ui.panel(frame), "Export to CSV"));
		assertEquals("Export to csv succeeded.", Ui.message());
		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, hence the +1; the numbers are not zero-padded, so day 5 of
		// month 3 gives database_5_3_ followed by the year.
		File csv = new File(Ui.imda(), "database_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + (cal.get(Calendar.MONTH) + 1) + "_"
				+ cal.get(Calendar.YEAR) + ".csv");
		// Each line holds path, an empty Type, CRC, tags and WxH, split by semicolons; a's 40x30
		// is the size passed to addItem.
		assertEquals(Arrays.asList("Path;Type;CRC32;Tags;Image Resolution", a + ";;" + saved.getItem(0).getCRC() + ";cat;40x30",
				b + ";;" + saved.getItem(1).getCRC() + ";dog;30x20"), Files.readAllLines(csv.toPath()));
	}

	/** J21: the thumbnail panel is saved as a JPEG in ~/Imda and its path put on the clipboard. */
	@Test
	public void makeThumbImage() throws Exception {
		Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		frame = Ui.start();
		Ui.list(frame, "pics", 2);
		Ui.later(Ui.menu(frame, "Tools", "Make Thumb Image", "Medium (85%)"));
		Ui.type("sheet");
		Ui.answer("No");
		File sheet = new File(Ui.imda(), "sheet.jpeg");
		BufferedImage im = ImageIO.read(sheet);
		// The JPEG is as wide as the used part of the thumbnail panel and as high as the whole
		// panel.
		assertEquals(Ui.improc(frame).getThumbPanel().getUsedWidth(), im.getWidth());
		assertEquals(Ui.improc(frame).getThumbPanel().getHeight(), im.getHeight());
		assertEquals(Ui.imda() + File.separator + "sheet.jpeg", clipboard());
	}

	/**
	 * J22: removing, renaming (not to a used name), replacing and commenting tags, each saved. An image
	 * that already has the new tag keeps it once.
	 */
	@Test
	public void tagTools() throws Exception {
		BaseData db = Ui.newDB();
		// Item 2 has both bird and dog, so after dog is renamed it holds bird and hound, and the
		// later replace must leave a single hound.
		String[][] tags = {{"cat", "dog"}, {"bird"}, {"bird", "dog"}};
		for (int i = 0; i < tags.length; i++) {
			db.addItem("/p/" + i + ".jpg", i, "", new Dimension(1, 1));
			db.setItemTags(i, new ArrayList<String>(Arrays.asList(tags[i])));
		}
		db.saveData();
		frame = Ui.start();
		Ui.later(Ui.menu(frame, "Tools", "Remove tags from db"));
		Ui.pick("cat");
		assertEquals(Arrays.asList("dog"), Ui.savedDB().getItemTags(0));
		Ui.later(Ui.menu(frame, "Tools", "Rename tag in db"));
		Ui.pick("dog");
		Ui.type("bird");
		// Renaming to a used name shows the input dialog again with this message, and the next
		// type answers it.
		assertEquals("Name already used, please try again.", Ui.find(Ui.dialog("OK"), JOptionPane.class, p -> true).getMessage());
		Ui.type("hound");
		assertEquals(Arrays.asList("hound"), Ui.savedDB().getItemTags(0));
		Ui.later(Ui.menu(frame, "Tools", "Replace tag in db"));
		Ui.pick("bird");
		Ui.pick("hound");
		BaseData saved = Ui.savedDB();
		// cat was removed, dog renamed and bird replaced, which leaves hound as the only tag.
		assertEquals(Arrays.asList("hound"), saved.getTagList());
		assertEquals(Arrays.asList("hound"), saved.getItemTags(1));
		assertEquals(Arrays.asList("hound"), saved.getItemTags(2));
		Ui.later(Ui.menu(frame, "Tools", "Alter tag comment"));
		Ui.pick("hound");
		Ui.type("a dog");
		assertEquals("a dog", Ui.savedDB().getCommentToTag("hound"));
		tab(frame, 4);
		tab(frame, 0);
		JList primary = (JList) Ui.field(Ui.panel(frame), "tag1List");
		// The list holds only hound, so the point 3,3 lies on its row and the tooltip is its
		// comment.
		assertEquals("a dog", primary.getToolTipText(new MouseEvent(primary, MouseEvent.MOUSE_MOVED, 0, 0, 3, 3, 0, false)));
	}

	/** J23, J26, J28: New Only, Delete, and Remove from DB. */
	@Test
	public void newOnlyDeleteAndRemoveFromDB() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		File b = Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		Ui.image(new File(pics, "c.png"), 30, 30, Color.GREEN);
		BaseData db = Ui.newDB();
		Ui.add(db, a, a.toString(), "cat");
		db.saveData();
		frame = Ui.start();
		Ui.list(frame, "pics", 3);
		assertEquals(Arrays.asList("Y - a.jpg", "N - b.png", "N - c.png"), Ui.rows(frame));
		Ui.click(Ui.button(Ui.panel(frame), "New Only"));
		assertEquals(Arrays.asList("N - b.png", "N - c.png"), Ui.rows(frame));
		assertEquals("2 images", Ui.panel(frame).nrImLabel.getText());

		Ui.tag(frame, 0, "dog");
		assertEquals(2, Ui.savedDB().count());
		// The row that tag clicked, b.png, is deleted from disk and from the database.
		Ui.later((AbstractButton) Ui.field(Ui.panel(frame), "delButton"));
		Ui.answer("Yes");
		assertFalse(b.exists());
		assertEquals(Arrays.asList("N - c.png"), Ui.rows(frame));
		assertEquals(1, Ui.savedDB().count());

		Ui.tag(frame, 0, "dog");
		assertEquals(Arrays.asList("Y - c.png"), Ui.rows(frame));
		Ui.rightClick(frame, 0);
		// Remove from DB drops c's entry, so its row turns back to N and only a is left in the
		// database.
		Ui.popup(frame, "Remove file(s) from DB");
		Ui.answer("Yes");
		assertEquals(Arrays.asList("N - c.png"), Ui.rows(frame));
		assertEquals(Arrays.asList(a.toString()), Arrays.asList(Ui.savedDB().getItem(0).getFullPath()));
	}

	/** J24: the zip holds the selected images, same names kept apart, named after the include tags. */
	@Test
	public void zipSelected() throws Exception {
		File a = Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		// sub/a.jpg has the same name as pics/a.jpg, so the two can't both keep that name in the
		// zip.
		Ui.image(new File(pics, "sub/a.jpg"), 30, 30, Color.GREEN);
		BaseData db = Ui.newDB();
		Ui.add(db, a, a.toString(), "cat");
		db.saveData();
		frame = Ui.start();
		tab(frame, 1);
		JList tags = (JList) Ui.field(Ui.panel(frame), "mainList");
		Ui.edt(() -> tags.setSelectedValue("cat", false));
		// inB makes cat an include tag, which the zip dialog then offers as the name.
		Ui.click((AbstractButton) Ui.field(Ui.panel(frame), "inB"));
		Ui.later(Ui.menu(frame, "File", "Get images", "Search in Directory+subdir"));
		Ui.chooseFolder("pics");
		Ui.waitFor(() -> Ui.improc(frame).amountThumbs() == 3 && Ui.checked(Ui.improc(frame)));
		// Rows 0 and 2 are the two a.jpg files, as the names in the zip show; the second is stored
		// as a_1.jpg.
		Ui.selectRows(frame, 0, 2);
		Ui.later((AbstractButton) Ui.field(Ui.panel(frame), "zipButton"));
		assertEquals("cat", Ui.find(Ui.dialog("OK"), JTextField.class, t -> true).getText());
		Ui.type("pack");
		Ui.answer("No");
		ZipFile zip = new ZipFile(new File(Ui.imda(), "pack.zip"));
		HashSet<String> names = new HashSet<String>();
		zip.stream().forEach(e -> names.add(e.getName()));
		zip.close();
		assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "a_1.jpg")), names);
		assertEquals(Ui.imda() + File.separator + "pack", clipboard());
	}

	static boolean running(String path) throws Exception {
		// pgrep -f matches against whole command lines and prints a line for each match, so any
		// output means an animate process for this path is running.
		Process p = Runtime.getRuntime().exec(new String[] {"pgrep", "-f", "animate " + path});
		return new BufferedReader(new InputStreamReader(p.getInputStream())).readLine() != null;
	}

	/** J29: an animated GIF in the viewer enables Show animation, which starts animate with the file. */
	@Test
	public void showAnimation() throws Exception {
		File gif = new File(pics, "anim.gif");
		pics.mkdirs();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(gif);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (Color c : new Color[] {Color.RED, Color.BLUE}) {
			BufferedImage im = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
			im.getGraphics().setColor(c);
			im.getGraphics().fillRect(0, 0, 20, 20);
			writer.writeToSequence(new IIOImage(im, null, null), null);
		}
		writer.endWriteSequence();
		out.close();
		frame = Ui.start();
		Ui.list(frame, "pics", 1);
		Ui.clickRow(frame, 0);
		Ui.rightClick(frame, 0);
		JMenuItem anim = (JMenuItem) Ui.field(Ui.panel(frame), "animItem");
		assertTrue(anim.isEnabled());
		Ui.click(anim);
		try {
			Ui.waitFor(() -> {
				try {
					// A failing pgrep counts as not yet running, so waitFor keeps polling until
					// its timeout.
					return running(gif.toString());
				} catch (Exception e) {
					return false;
				}
			});
		} finally {
			// The animate process is killed whether or not the wait succeeded, so it does not
			// outlive the test.
			Runtime.getRuntime().exec(new String[] {"pkill", "-f", "animate " + gif}).waitFor();
		}
	}
}
