/*
 * Modal Swing dialogs for choosing directories and for picking strings from a searchable list.
 * showFoldersDialog builds a list of folders, opening showFolderDialog for each pick and using
 * IOTools.getSubFolders to expand a folder into its subdirectories. Each dialog is modal, so
 * setVisible blocks until a button handler disposes it. Each of the two static flags is set to
 * true before its dialog opens and cleared only by the confirming button, and the method reads it
 * after setVisible returns. showListDialog sorts the items case-insensitively and shows them in a
 * JList with a search field inside a confirm dialog.
 */
package tools;

import gui.JFileTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class GUITools extends JDialog {

	private static final long serialVersionUID = 7165917584765476169L;
	
	/**
	 * Result flag of showFolderDialog; it is reset to true on every call and cleared only by Open.
	 */
	static boolean cancelledFolder;
	/**
	 * Result flag of showFoldersDialog; it is reset to true on every call and cleared only by
	 * Done.
	 */
	static boolean cancelledFolders;
	
	/**
	 * Returns null when the dialog is closed any way other than Done, otherwise the collected
	 * list, which may be empty. link and linkName are passed on to every folder chooser it opens.
	 */
	public static ArrayList<File> showFoldersDialog(String message, String link, String linkName) {
		// Set before the dialog opens, so closing the window or pressing Cancel leaves it true.
		cancelledFolders = true;
		final JDialog dialog = new JDialog();
		// The list that is returned; the JList is refreshed from it with setListData after every
		// change.
		final ArrayList<File> paths = new ArrayList<File>();

		dialog.setModal(true);
		dialog.setLayout(new BorderLayout());
		dialog.setSize(500,250);
		dialog.setTitle("Select directories");
		
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		dialog.setContentPane(contentPane);
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		JLabel text = new JLabel(message);
		
		final JList list = new JList();
		
		JScrollPane scroll = new JScrollPane(list);
		scroll.setMinimumSize(new Dimension(200,200));
		topPanel.add(text, BorderLayout.NORTH);
		topPanel.add(scroll, BorderLayout.CENTER);
		contentPane.add(topPanel, BorderLayout.NORTH);
		
		class buttonHandler implements ActionListener {
			// deal with buttons
			@Override
			public void actionPerformed(ActionEvent e) {
				final String comm = e.getActionCommand();
			
				
				if (comm.equals("add")){
					final String folderPath = showFolderDialog(link,linkName);
					// showFolderDialog returns the literal "" on cancel, so a cancelled pick adds
					// nothing.
					if (folderPath != null && folderPath != ""){
						paths.add(new File(folderPath));
						list.setListData(paths.toArray(new File[0]));
						list.ensureIndexIsVisible(paths.size()-1);
					}
				} else if (comm.equals("addsubs")){
					final String folderPath = showFolderDialog(link,linkName);
					if (folderPath != null && folderPath != ""){
						final ArrayList<File> found = IOTools.getSubFolders(new File(folderPath));
						// The chosen folder is added to its own subfolders before sorting;
						// choosing /a with child /a/b gives [/a, /a/b]. Duplicates are not
						// checked, so adding a folder twice lists it twice.
						found.add(new File(folderPath));
						Collections.sort(found);
						paths.addAll(found);
						list.setListData(paths.toArray(new File[0]));
						list.ensureIndexIsVisible(paths.size()-1);
					}
				} else if (comm.equals("remove")){
					final int[] selected = list.getSelectedIndices();
					// Removes from the highest selected index down, so earlier removals do not
					// shift indices still pending; a selection of {1,3} removes 3 and then 1.
					for (int i = selected.length-1; i >=0;i--) paths.remove(selected[i]);
					list.setListData(paths.toArray(new File[0]));
				}else if (comm.equals("cancel")){
					dialog.dispose();
				} else if (comm.equals("done")){
					cancelledFolders = false;
					dialog.dispose();
				}
					
			}
		}
		final buttonHandler bHandler = new buttonHandler();
		
		final JButton AddSingle = new JButton("Add");
		AddSingle.setMaximumSize(new Dimension(70,23));
		AddSingle.addActionListener(bHandler);
		AddSingle.setActionCommand("add");
		
		final JButton AddSubs = new JButton("Add [include subdirectories]");
		AddSubs.setMaximumSize(new Dimension(70,23));
		AddSubs.addActionListener(bHandler);
		AddSubs.setActionCommand("addsubs");
		
		final JButton done = new JButton("Done");
		// A second handler instance; the handler keeps no state, so it acts the same as bHandler.
		done.addActionListener(new buttonHandler());
		done.setActionCommand("done");
		
		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(bHandler);
		cancel.setActionCommand("cancel");
		
		final JButton remove = new JButton("Remove selected item");
		remove.addActionListener(bHandler);
		remove.setActionCommand("remove");
		remove.setSize(new Dimension(50, 20));
		
		final JPanel bP2 = new JPanel();
		bP2.add(AddSingle);
		bP2.add(AddSubs);
		bP2.add(remove);
		topPanel.add(bP2, BorderLayout.SOUTH);
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(cancel);
		buttonPanel.add(done);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		dialog.setLocationRelativeTo(null);
		// Blocks here because the dialog is modal, and resumes once a handler disposes it.
		dialog.setVisible(true);
		
		if (cancelledFolders) return null;
		else return paths;
	}
	
	/**
	 * Returns the tree's current path if Open is pressed, otherwise the empty string. quickLink
	 * and linkName go to JFileTree.addLink.
	 */
	public static String showFolderDialog(String quickLink, String linkName){
		cancelledFolder = true;
		final JDialog dialog = new JDialog();
		final JFileTree tree = new JFileTree();
		tree.addLink(quickLink, linkName);
		final JButton open = new JButton("Open");
		final JButton newFolder = new JButton("Create New");
		dialog.setModal(true);
		dialog.setLayout(new BorderLayout());
		dialog.setSize(350,350);
		dialog.setTitle("Select Directory");
		
		class buttonHandler implements ActionListener {
			// deal with buttons
			@Override
			public void actionPerformed(ActionEvent e) {
				final String com = e.getActionCommand();
				if (com.equals("open")){
					cancelledFolder = false;
					dialog.dispose();
				} else if (com.equals("create")){
					String name = JOptionPane.showInputDialog(null, "Name of the new directory?", "", JOptionPane.INFORMATION_MESSAGE);
					
					if (name != null && !name.equals("")) {
						
						// Created under the folder currently selected in the tree; mkdirs also
						// makes missing parents and returns false if the folder already exists or
						// cannot be made.
						final File newDir = new File(tree.getPath()+File.separator+name);
						if (newDir.mkdirs()){
							tree.addChild(newDir);
						} else JOptionPane.showMessageDialog(null,"Directory creation failed!","Failed",JOptionPane.ERROR_MESSAGE);
					}
				}	
			}
		}
		
	
		open.addActionListener(new buttonHandler());
		open.setActionCommand("open");
		
		newFolder.addActionListener(new buttonHandler());
		newFolder.setActionCommand("create");
		newFolder.setMaximumSize(new Dimension(50,22));
		
		dialog.add(tree, BorderLayout.CENTER);
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(open, BorderLayout.EAST);
		buttonPanel.add(newFolder, BorderLayout.WEST);
		dialog.add(buttonPanel, BorderLayout.SOUTH);
		
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		// Closing the window without Open leaves the flag true and yields "".
		if (cancelledFolder) return "";
		return tree.getPath();
		
	}
	
	/**
	 * Shows a searchable list for quick selection.
	 * 
	 * @param message message to the user
	 * @param items list of items to be displayed
	 * @param multiSelect is multiple selections allowed
	 * 
	 * @return items user selected
	 */
	public static Object[] showListDialog(String message,final ArrayList<String> items, final boolean multiSelect) {
		// Sorting a copy leaves the caller's list in its order; search indices refer to this copy,
		// which matches the JList order.
		final ArrayList<String> temp =  new ArrayList<String>();
		temp.addAll(items);
		Collections.sort(temp, String.CASE_INSENSITIVE_ORDER);
		final JList list = new JList(temp.toArray());
		final JTextField search = new JTextField();
		search.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// With items [banana, canal] and text "na", neither starts with it but both
				// contain it, so canal at index 1 is chosen. Empty text matches the first item,
				// since every string starts with "".
				final String tag = search.getText().toLowerCase();
				int contain = -1;

				for (int i = 0; i < temp.size();i++){
					final String item = temp.get(i).toLowerCase();
					if (item.startsWith(tag)){
						contain = i;
						break;
					}
					else if (item.contains(tag)) {contain =  i;}
				}
				// select and scroll to the first item that starts with the text,
				// otherwise to the last one that contains it (if any)
				if (contain != -1) {
					list.setSelectedIndex(contain);
					list.ensureIndexIsVisible(contain);
				}
			}
		});
		final JPanel holder = new JPanel();
		holder.setLayout(new BorderLayout());
		holder.add(new JScrollPane(list), BorderLayout.CENTER);
		holder.add(search, BorderLayout.NORTH);
		if (multiSelect) list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		search.requestFocus();
		
		final int result = JOptionPane.showConfirmDialog(null,
				holder,
				message,
				JOptionPane.OK_CANCEL_OPTION);
		
		// Cancel or closing the dialog gives an empty array, never null; OK gives the selection,
		// which is empty if nothing was selected.
		if (result != JOptionPane.OK_OPTION) return new Object[0];
		else return list.getSelectedValues();
	}
}
