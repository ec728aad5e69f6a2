/*
 * Shows a tree of tag names under a root node whose text is a directory path, lets the user
 * reorder, add and remove nodes, and turns the tree into file moves. Selecting a node filters the
 * tag list by the tags on its path. getItemPaths walks the tree with goDeep and keeps the paths
 * that hold known tags. It then deals every image of the data set into one bucket per path by its
 * tags, starting from bucket 0, which holds them all. Images already in their target directory are
 * dropped, the leftovers' tags are counted for getTooltip, and with move set the buckets go to a
 * FileMover, while saveTree and loadTree store the root node with the directory for leftover
 * images.
 */
package data;

import gui.TagList;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import threads.FileMover;

import tools.IOTools;

public class EditableTree extends JPanel {

	private static final long serialVersionUID = 7971613886237362421L;
	/**
	 * Its text is the directory that every target path is built under; see setRoot and
	 * getItemPaths.
	 */
	protected DefaultMutableTreeNode rootNode;

	protected DefaultTreeModel treeModel;

	protected JTree tree;

	/**
	 * Buckets of "index:fullpath" entries filled by getItemPaths: bucket 0 keeps the images no
	 * tree path claims, and bucket i holds the images for the i-th kept tree path.
	 */
	ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

	int tobemoved = 0;

	/**
	 * Up to six leftover tags with their counts, built by getItemPaths and shown by getTooltip.
	 */
	String mostCommon = "";

	/**
	 * Directory that receives images no tree path claims; while it is empty, leftovers are not
	 * moved.
	 */
	String unaffected = "";

	/**
	 * Last selection seen, so that reload can restore it after the model is rebuilt.
	 */
	TreePath latestSelection = null;

	TagList tagList = null;

	public EditableTree(TagList tagList) {

		setLayout(new BorderLayout());
		this.tagList = tagList;

		rootNode = new DefaultMutableTreeNode("Image sort root directory");

		treeModel = new DefaultTreeModel(rootNode);

		tree = new JTree(treeModel);

		tree.setEditable(false);

		// Only one node can be selected, which the move, add and remove methods rely on since they
		// act on getSelectedNode.
		tree.getSelectionModel()
				.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.setShowsRootHandles(true);

		treeEvent();

		JScrollPane scrollPane = new JScrollPane(tree);

		add(scrollPane, BorderLayout.CENTER);

	}

	public void treeEvent() {
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				latestSelection = tree.getSelectionPath();
				if (latestSelection != null) {
					String p = latestSelection.toString();
					// A path such as [root, Cats, Black] becomes "Cats, Black" and then {"Cats",
					// "Black"}. The root's own text is dropped, so the root alone gives no tags.
					p = p.substring(p.indexOf(", ") + 2, p.length() - 1);
					String[] tags = latestSelection.getPathCount() > 1 ? p.split(", ") : new String[0];
					if (tags.length == 0)
						tagList.reload();
					else
						tagList.showSubList(tags, null);
				} else
					tagList.reload();
			}
		});
	}

	public DefaultMutableTreeNode getSelectedNode() {
		// Also refreshes latestSelection, so a following reload reselects this node.
		latestSelection = tree.getSelectionPath();
		if (latestSelection != null) {
			return (DefaultMutableTreeNode) latestSelection
					.getLastPathComponent();
		} else
			return null;
	}

	/**
	 * Moves the selected node one place up among its siblings, while the first child and the root
	 * stay put; insert first detaches the node, so index old - 1 places it before its former left
	 * neighbour.
	 */
	public void selectedUp() {
		DefaultMutableTreeNode node = getSelectedNode();
		int old = -1;
		if (node != null && !node.isRoot()) {
			DefaultMutableTreeNode mom = (DefaultMutableTreeNode) node
					.getParent();
			old = mom.getIndex(node);
			if (old >= 1) {
				mom.insert(node, old - 1);
			}
		}
		reload();
		if (node == null)
			return;
		DefaultMutableTreeNode nod = (DefaultMutableTreeNode) node
				.getPreviousNode();
		// Shows the node just above as well, unless that node is deeper, such as the last child of
		// the sibling above; in that case only the node itself is scrolled to.
		if (nod != null && nod.getLevel() <= node.getLevel())
			tree.scrollPathToVisible(new TreePath(nod.getPath()));
		else
			tree.scrollPathToVisible(new TreePath(node.getPath()));

		tree.setSelectionPath(new TreePath(node.getPath()));
	}

	/**
	 * Moves the node one place down; after insert detaches it, index old + 1 lands after the
	 * former right neighbour, so children A, B, C with A selected become B, A, C.
	 */
	public void selectedDown() {
		DefaultMutableTreeNode node = getSelectedNode();
		if (node != null && !node.isRoot()) {
			DefaultMutableTreeNode mom = (DefaultMutableTreeNode) node
					.getParent();
			int old = mom.getIndex(node);
			if (old + 1 < mom.getChildCount()) {
				mom.insert(node, old + 1);
			}
		}
		reload();
		if (node == null)
			return;
		DefaultMutableTreeNode nod = (DefaultMutableTreeNode) node
				.getNextNode();
		if (nod != null && nod.getLevel() == node.getLevel())
			tree.scrollPathToVisible(new TreePath(nod.getPath()));
		else
			tree.scrollPathToVisible(new TreePath(node.getPath()));

		tree.setSelectionPath(new TreePath(node.getPath()));
	}

	public void selectedBirth(String newOne) {
		selectedBirth(newOne, -1);
	}

	/**
	 * Adds a child with the given text under the selection unless a child already has exactly that
	 * text, in which case a message is shown and nothing changes. With index -1 the child goes
	 * last and becomes the selection.
	 */
	public void selectedBirth(String newOne, int index) {
		TreePath path = tree.getSelectionPath();
		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();

		Enumeration<DefaultMutableTreeNode> enu = currentNode.children();
		while (enu.hasMoreElements()) {
			DefaultMutableTreeNode p = enu.nextElement();
			if (p.getUserObject().equals(newOne)) {
				JOptionPane.showMessageDialog(null, newOne
						+ " not added because it's already present.");

				return;
			}
		}

		DefaultMutableTreeNode child = new DefaultMutableTreeNode(newOne);

		if (index == -1)
			treeModel.insertNodeInto(child, currentNode,
					currentNode.getChildCount());

		tree.scrollPathToVisible(new TreePath(child.getPath()));

		tree.setSelectionPath(new TreePath(child.getPath()));
	}

	/**
	 * Sorts the caller's array in place ignoring case, then reselects the same parent before each
	 * add because each single add moves the selection to the new child.
	 */
	public void selectedBirth(String[] newOnes) {
		Arrays.sort(newOnes, String.CASE_INSENSITIVE_ORDER);
		DefaultMutableTreeNode node = getSelectedNode();
		if (node != null) {
			for (String b : newOnes) {
				tree.setSelectionPath(new TreePath(node.getPath()));
				selectedBirth(b, -1);
			}
		}
	}

	/**
	 * Appends the given node with its subtree as the last child of the selection; with no
	 * selection nothing is attached.
	 */
	public void selectedDonate(DefaultMutableTreeNode adopted) {
		DefaultMutableTreeNode node = getSelectedNode();
		if (node != null) {
			node.add(adopted);
		}
		reload();
	}

	/**
	 * Removes the selected node and its subtree, never the root, then scrolls to the node that
	 * followed it.
	 */
	public void selectedKill() {
		DefaultMutableTreeNode node = getSelectedNode();
		// The node after the removed subtree is taken before removal, while the node is still
		// linked into the tree.
		DefaultMutableTreeNode n = node != null ? (DefaultMutableTreeNode) node
				.getLastLeaf().getNextNode() : null;
		if (node != null && !node.isRoot()) {
			DefaultMutableTreeNode mom = (DefaultMutableTreeNode) node
					.getParent();
			mom.remove(node);
		}
		treeModel.reload();
		if (n != null)
			tree.scrollPathToVisible(new TreePath(n.getPath()));
	}

	/**
	 * Sets the root text, which getItemPaths uses as the base directory of every target.
	 */
	public void setRoot(String p) {
		rootNode.setUserObject(p);
		treeModel.reload();
	}

	public String getRootText() {
		return (String) rootNode.getUserObject();
	}

	public void setUnaffectedPath(String path) {
		unaffected = path;
	}

	public String getUnaffectedPath() {
		return unaffected;
	}

	public void reload() {
		treeModel.reload();
		if (latestSelection != null)
			tree.setSelectionPath(latestSelection);
	}

	/**
	 * Returns the "index:fullpath" entries of images no tree path claims, and with move true also
	 * queues and starts the moves. Item tag strings are read as each tag wrapped in commas, such
	 * as ",Cats,,Black,".
	 */
	public ArrayList<String> getItemPaths(BaseData dabase, boolean move) {
		result.clear();
		ArrayList<String> original = new ArrayList<String>();
		goDeep(rootNode, "", original);
		ArrayList<String> filtered = new ArrayList<String>();

		/* Keep only the tree paths that contain known tags */
		int t = 0;
		// With Foo unknown, the path Cats:Foo stays in original as Cats, separator, Foo and in
		// filtered as Cats, so its images are picked by the tag Cats. A path with no known tag is
		// removed from original, and t is stepped back.
		while (t < original.size()) {
			String filtering = "";
			for (String f : original.get(t).split(":")) {
				if (dabase.tagExists(f))
					filtering += f + ":";
			}
			if (filtering.length() > 1) {
				original.set(t, original.get(t).replace(":",
						File.separator));
				filtered.add(filtering.substring(0, filtering.length() - 1));
			} else {
				original.remove(t);
				t--;
			}
			t++;
		}
		ArrayList<ArrayList<String>> tags = new ArrayList<ArrayList<String>>();
		result.add(new ArrayList<String>());
		tags.add(new ArrayList<String>());

		// Bucket 0 starts with every item; the number before the colon ties an entry to its item,
		// and its tag string sits at the same position in tags.
		for (int a = 0; a < dabase.count(); a++) {
			result.get(0).add(a + ":" + dabase.getItem(a).getFullPath());
			try {
				tags.get(0).add(dabase.getItemTagsString(a));
			} catch (IndexOutOfBoundsException g) {
				System.out.println("Something that shouldnt be seen");
			}
		}
		String root = (String) rootNode.getUserObject();
		ArrayList<Integer> sourcesList = new ArrayList<Integer>();
		// This is a stack of source buckets. Bucket pos + 1 belongs to filtered path pos, so
		// pushing pos selects the bucket of the previous, shallower path. Example: Cats,
		// Cats:Black, Cats:Black:Small, Dogs draw from buckets 0, 1, 2 and 0 in turn.
		sourcesList.add(0);
		for (int pos = 0; pos < filtered.size(); pos++) {
			result.add(new ArrayList<String>());
			tags.add(new ArrayList<String>());
			String it = filtered.get(pos);
			String[] its = it.split(":");
			if (pos != 0) {
				int x = filtered.get(pos - 1).split(":").length;
				if (its.length > x)
					sourcesList.add(pos);
				// One bucket is popped for each level the path goes back up.
				for (int up = its.length; up < x; up++)
					sourcesList.remove(sourcesList.size() - 1);
			}

			// Items holding the path's last known tag move from the source bucket into the new
			// one, with b stepped back after each removal. An image thus stays with the first path
			// in tree order that claims it, and a child path only takes images its parent took.
			int src = sourcesList.get(sourcesList.size() - 1);
			for (int b = 0; b < tags.get(src).size(); b++) {
				String check = tags.get(src).get(b);
				String tag = "," + its[its.length - 1] + ",";
				if (check.indexOf(tag) != -1) {
					String q = result.get(src).get(b);
					result.get(result.size() - 1).add(q);
					tags.get(result.size() - 1)
							.add(tags.get(src).get(b));
					result.get(src).remove(b);
					tags.get(src).remove(b);
					b--;
				}
			}
		}
		filtered.clear();
		result.get(0).trimToSize();
		tags.get(0).trimToSize();

		/*
		 * Drop files that already sit in their target directory, and targets
		 * that end up empty.
		 */
		boolean error = false;
		// Target aa is the root plus the tree path and pairs with bucket a through original entry
		// a - 1; an empty bucket is removed together with its path, which keeps that pairing.
		for (int a = 1; a < result.size() && !error; a++) {
			String aa = root + File.separator + original.get(a - 1);
			for (int c = 0; c < result.get(a).size(); c++) {
				String g = result.get(a).get(c);
				String bb = "";

				try {
					int s = g.lastIndexOf(File.separator);
					// An entry without a separator sets error, which also ends this pass for all
					// later targets.
					if (s < 0) {
						error = true;
						break;
					}
					// bb is the item's directory: the text between the first colon, which ends the
					// index, and the last separator.
					bb = g.substring(g.indexOf(":") + 1, s);
				} catch (StringIndexOutOfBoundsException f) {
					System.out
							.println("StringIndexOutOfBoundsException caught in EditableTree line 325: "
									+ f);
				}

				if (aa.equals(bb)) {
					result.get(a).remove(c);
					c--;
				}
			}
			if (result.get(a).size() == 0) {
				original.remove(a - 1);
				result.remove(a);
				a--;
			} else
				result.get(a).trimToSize();
		}

		result.trimToSize();
		original.trimToSize();

		// counting leftovers
		Map<String, Integer> m = new HashMap<String, Integer>();
		// Counts tags across leftover images; the outer commas are cut and ",," splits the rest,
		// so ",Cats,,Black," counts Cats and Black once each.
		for (String f : tags.get(0)) {
			// An image with no tags has "" and nothing to count.
			if (f.equals(""))
				continue;
			f = f.substring(1, f.length() - 1);
			for (String element : f.split(",,")) {
				Integer freq = m.get(element);
				m.put(element, (freq == null ? 1 : freq + 1));
			}
		}
		List<String> keys = new ArrayList<String>(m.keySet());
		// Sorts by count, highest first, and the first six become text such as "Cats(5), Dogs(3)";
		// when there are no tags at all the text is "No tags".
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String left, String right) {
				return m.get(right).compareTo(m.get(left));
			}
		});
		mostCommon = "";
		for (int g = 0; g < 6 && g < keys.size(); g++)
			mostCommon += keys.get(g) + "(" + m.get(keys.get(g)) + "), ";
		if (mostCommon.length() > 2)
			mostCommon = mostCommon.substring(0, mostCommon.length() - 2);
		else
			mostCommon = "No tags";
		if (move) {
			FileMover mover = new FileMover(dabase);

			// Leftovers not already in the unaffected directory go there as one mover item,
			// directory first, and only when at least one file needs moving.
			if (!unaffected.equals("") && new File(unaffected).exists()) {
				ArrayList<String> to = new ArrayList<String>();
				to.add(unaffected);
				for (String g : result.get(0)) {
					String bb = g.substring(g.indexOf(":") + 1,
							g.lastIndexOf(File.separator));
					if (!bb.equals(unaffected))
						to.add(g);
				}
				if (to.size() > 1)
					mover.addItem(to.toArray(new String[0]));
			}
			// Each remaining target becomes one item: its full directory followed by the entries
			// of its bucket.
			for (int a = 0; a < original.size(); a++) {
				String[] todo = new String[result.get(a + 1).size() + 1];
				todo[0] = root + File.separator + original.get(a);
				for (int b = 0; b < result.get(a + 1).size(); b++) {
					todo[b + 1] = result.get(a + 1).get(b);
				}
				mover.addItem(todo);
			}
			if (mover.getItemCount() != 0)
				mover.start();
			else
				System.out.println("Nothing to do");
		} else
			System.out.println("Nothing to do");
		return result.get(0);

	}

	public void renameNode(String tag) {
		ArrayList<String> original = new ArrayList<String>();
		goDeep(rootNode, "", original);
	}

	/**
	 * Walks the subtree depth first in child order and adds each descendant's path, names joined
	 * by ":", without the starting node's own text; root, Cats, Black gives "Cats" and then
	 * "Cats:Black".
	 */
	private void goDeep(DefaultMutableTreeNode node, String members,
			ArrayList<String> data1) {

		Enumeration<DefaultMutableTreeNode> enu = node.children();
		while (enu.hasMoreElements()) {
			DefaultMutableTreeNode p = enu.nextElement();

			String d = (String) p.getUserObject();
			data1.add(members + d);

			if (p.getChildCount() > 0) {
				goDeep(p, members + d + ":", data1);
			}
		}
	}

	public String getTooltip() {
		return "Most common tags of the not included files are: " + mostCommon;
	}

	/**
	 * Writes the root node and the unaffected directory as two objects to tree.dat; path is used
	 * as a plain prefix, so it must end with its own separator.
	 */
	public boolean saveTree(String path) {
		Object[] ob = new Object[2];
		ob[0] = rootNode;
		ob[1] = unaffected;
		return IOTools.saveObjects(path + "tree.dat", ob);
	}

	/**
	 * Replaces the root node and the unaffected directory from tree.dat; when loadObjects returns
	 * null the current tree stays and false is returned.
	 */
	public boolean loadTree(String path) {
		Object[] ob = IOTools.loadObjects(path + "tree.dat", 2);
		if (ob != null) {
			rootNode = (DefaultMutableTreeNode) ob[0];
			treeModel.setRoot(rootNode);
			treeModel.reload();
			if (ob[1] != null) {
				unaffected = (String) ob[1];
			}
			return true;
		}
		return false;
	}
}
