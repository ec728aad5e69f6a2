package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;

import data.BaseData;
import ralviLix.CareTaker;
import tools.MathTools;

/**
 * Test helper: starts the program in a scratch home folder, finds its components and answers its
 * dialogs the way a user would.
 */
public class Ui {
	public static File home;
	/** The program that a test started, and the folder for its images in the home folder. */
	FrontEnd frame;
	File pics;

	@Before
	public void setUp() throws Exception {
		newHome();
		pics = new File(home, "pics");
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/** A new empty home folder, set as user.home, so ~/Imda is a scratch one. */
	public static File newHome() throws Exception {
		home = Files.createTempDirectory("imda").toFile();
		System.setProperty("user.home", home.toString());
		return home;
	}

	public static File imda() {
		return new File(home, "Imda");
	}

	public static ArrayList<String> rows(FrontEnd frame) {
		ArrayList<String> rows = new ArrayList<String>();
		JList list = Ui.panel(frame).ImEntList;
		for (int i = 0; i < list.getModel().getSize(); i++)
			rows.add((String) list.getModel().getElementAt(i));
		return rows;
	}

	/** A new database in ~/Imda, for the program to find at its start once it is saved. */
	public static BaseData newDB() {
		imda().mkdirs();
		return new BaseData(imda() + File.separator);
	}

	public static BaseData savedDB() {
		BaseData db = new BaseData(Ui.imda() + File.separator);
		db.loadData();
		return db;
	}

	/** An entry of a database, with its CRC and size read from the file. */
	public static void add(BaseData db, File f, String path, String... tags) {
		db.addItem(path, MathTools.getCRC32(f.toString()), "", new Dimension(20, 20));
		db.setItemTags(db.count() - 1, new ArrayList<String>(Arrays.asList(tags)));
	}

	public static FrontEnd start() throws Exception {
		final FrontEnd[] frame = new FrontEnd[1];
		edt(() -> {
			frame[0] = new FrontEnd();
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	public static void closeAll() throws Exception {
		for (Window w : Window.getWindows())
			edt(() -> w.dispose());
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks without waiting, for actions that show a modal dialog. */
	public static void later(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	public static void click(AbstractButton b) throws Exception {
		edt(b::doClick);
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
			if (type.isInstance(c) && p.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** The menu item at the end of a path of menu texts, such as "File", "Get images", "Exit". */
	public static JMenuItem menu(FrontEnd frame, String... path) {
		Container at = frame.getJMenuBar();
		for (String text : path)
			at = find(at, JMenuItem.class, m -> text.equals(m.getText()));
		return (JMenuItem) at;
	}

	public static MainPanel panel(FrontEnd frame) {
		return (MainPanel) field(frame, "mainPanel");
	}

	public static CareTaker improc(FrontEnd frame) {
		return (CareTaker) field(frame, "improc");
	}

	public static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
		edt(() -> { });
	}

	/** Waits for a showing dialog that holds the given button, or text. */
	public static JDialog dialog(String buttonText) throws Exception {
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && button((JDialog) w, buttonText) != null)
					found[0] = (JDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers the dialog that has this button by clicking it. */
	public static void answer(String buttonText) throws Exception {
		JDialog d = dialog(buttonText);
		later(button(d, buttonText));
		waitFor(() -> !d.isShowing());
	}

	/** Returns the text of the showing message dialog and presses its OK. */
	public static String message() throws Exception {
		JDialog d = dialog("OK");
		JOptionPane pane = find(d, JOptionPane.class, p -> true);
		Object text = pane.getMessage();
		if (text instanceof JScrollPane)
			text = ((JTextArea) ((JScrollPane) text).getViewport().getView()).getText();
		answer("OK");
		return text.toString();
	}

	/** Types into the input dialog's field and presses OK. */
	public static void type(String text) throws Exception {
		JDialog d = dialog("OK");
		edt(() -> find(d, JTextField.class, t -> true).setText(text));
		answer("OK");
	}

	/** Answers the folder dialog with the folder of this name in the home folder. */
	public static void chooseFolder(String name) throws Exception {
		JDialog d = dialog("Open");
		JTree tree = find(d, JTree.class, t -> true);
		edt(() -> {
			DefaultMutableTreeNode homeNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
			tree.expandPath(new TreePath(homeNode.getPath()));
			for (int i = 0; i < homeNode.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) homeNode.getChildAt(i);
				if (name.equals(child.getUserObject()))
					tree.setSelectionPath(new TreePath(child.getPath()));
			}
		});
		answer("Open");
	}

	public static File image(File f, int w, int h, Color c) throws Exception {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w / 4, h / 4);
		g.dispose();
		f.getParentFile().mkdirs();
		ImageIO.write(im, f.getName().substring(f.getName().lastIndexOf('.') + 1), f);
		return f;
	}

	/** Lists a home subfolder through File > Get images > Search in Directory, waits for its CRCs. */
	public static void list(FrontEnd frame, String name, int count) throws Exception {
		later(menu(frame, "File", "Get images", "Search in Directory"));
		chooseFolder(name);
		CareTaker improc = improc(frame);
		waitFor(() -> improc.amountThumbs() == count && checked(improc));
		Thread.sleep(300); // the CRC worker sets the state just after the CRC
	}

	/** Chooses the tags for a row on the Add tab and presses Add. */
	public static void tag(FrontEnd frame, int row, String... tags) throws Exception {
		clickRow(frame, row);
		JTextField addField = (JTextField) field(panel(frame), "addField");
		for (String tag : tags)
			edt(() -> {
				addField.setText(tag);
				addField.postActionEvent();
			});
		click((AbstractButton) field(panel(frame), "addButton"));
	}

	/** Picks these values in the showing list dialog and presses OK. */
	public static void pick(String... values) throws Exception {
		JDialog d = dialog("Cancel");
		JList list = find(d, JList.class, l -> true);
		edt(() -> {
			for (String value : values)
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (value.equals(list.getModel().getElementAt(i)))
						list.addSelectionInterval(i, i);
		});
		answer("OK");
	}

	/** Right-clicks a row of the image list, which readies and shows its popup menu. */
	public static void rightClick(FrontEnd frame, int row) throws Exception {
		JList list = panel(frame).ImEntList;
		edt(() -> {
			Rectangle r = list.getCellBounds(row, row);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		});
	}

	/** Starts an item of the image list's popup menu. */
	public static void popup(FrontEnd frame, String text) {
		later(find((JPopupMenu) field(panel(frame), "popup"), JMenuItem.class, m -> text.equals(m.getText())));
	}

	public static void selectRows(FrontEnd frame, int... rows) throws Exception {
		edt(() -> panel(frame).ImEntList.setSelectedIndices(rows));
	}

	/** Clicks a row of the image list, as the user does. */
	public static void clickRow(FrontEnd frame, int row) throws Exception {
		JList list = panel(frame).ImEntList;
		edt(() -> {
			Rectangle r = list.getCellBounds(row, row);
			list.setSelectedIndex(row);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** True when every listed image has its thumbnail and its CRC. */
	public static boolean checked(CareTaker improc) {
		for (int i = 0; i < improc.amountThumbs(); i++)
			if (improc.getEntry(i).getThumb() == null || improc.getEntry(i).getCrc() == -1)
				return false;
		return true;
	}
}
