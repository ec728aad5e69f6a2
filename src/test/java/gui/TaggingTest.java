package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;

import javax.swing.JTabbedPane;

import org.junit.Test;

import data.BaseData;

public class TaggingTest extends Ui {
	/** J1: the main window opens with its tabs and ~/Imda is made. */
	@Test
	public void startMakesWindowAndFolder() throws Exception {
		frame = Ui.start();
		JTabbedPane tabs = Ui.find(frame.getContentPane(), JTabbedPane.class, t -> true);
		String[] titles = new String[tabs.getTabCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = tabs.getTitleAt(i);
		assertEquals(Arrays.asList("Add", "Tag Lookup", "Find", "DB info", "File Sort"), Arrays.asList(titles));
		assertTrue(Ui.imda().isDirectory());
	}

	/** J12 on a first start: chosen tags are stored with the image and saved in ~/Imda. */
	@Test
	public void addTagsOnFirstStart() throws Exception {
		Ui.image(new File(pics, "a.jpg"), 40, 30, Color.RED);
		File b = Ui.image(new File(pics, "b.png"), 30, 40, Color.BLUE);
		frame = Ui.start();
		Ui.list(frame, "pics", 2);
		Ui.tag(frame, 1, "sky", "blue");
		assertEquals("Y - b.png", Ui.panel(frame).ImEntList.getModel().getElementAt(1));
		BaseData db = new BaseData(Ui.imda() + File.separator);
		assertTrue(db.loadData());
		assertEquals(1, db.count());
		assertEquals(b.toString(), db.getItem(0).getFullPath());
		assertEquals(Arrays.asList("sky", "blue"), db.getItemTags(0));
	}
}
