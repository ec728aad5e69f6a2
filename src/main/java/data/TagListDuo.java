/*
 * Keeps two linked Swing lists of tags: the primary list holds the available tags in
 * case-insensitive order, and the secondary list holds the chosen ones. A click on either list
 * moves its selected tag to the other, and a click on the primary list also clears the given text
 * field. updateTags rebuilds the primary list from the shared tags list and empties the secondary
 * one, and setSecondary and the swap methods then move entries between the two.
 */
package data;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;

public class TagListDuo {
	ArrayList<String> tags = new ArrayList<String>();
	DefaultListModel primar = new DefaultListModel();
	DefaultListModel secon = new DefaultListModel();
	JList primaryHolder = null;
	JList secondaryHolder = null;

	public TagListDuo(JList first, JList second, final JTextField addField,
			ArrayList<String> tags) {
		primaryHolder = first;
		secondaryHolder = second;
		primaryHolder.setModel(primar);
		primaryHolder.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				swapSelectionPS();
				addField.setText("");
			}
		});
		secondaryHolder.setModel(secon);
		secondaryHolder.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				swapSelectionSP();
			}
		});
		this.tags = tags;
		updateTags();
	}

	public void updateTags() {
		primar.clear();
		secon.clear();
		ArrayList<String> sorted = new ArrayList<String>(tags);
		Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		for (String g : sorted) {
			primar.addElement(g);
		}
	}

	public ArrayList<String> getSecondaries() {
		ArrayList<String> items = new ArrayList<String>();
		for (int a = 0; a < secon.size(); a++)
			items.add((String) secon.get(a));
		return items;
	}

	/**
	 * Resets both lists and moves the given tags into the secondary one; the caller's list is
	 * sorted in place.
	 */
	public void setSecondary(ArrayList<String> list) {
		updateTags();
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		for (String g : list) {
			secon.addElement(g);
			primar.removeElement(g);
		}
	}

	public void swapSelectionPS() {
		if (primaryHolder.isSelectionEmpty())
			return;
		secon.addElement(primaryHolder.getSelectedValue());
		primar.remove(primaryHolder.getSelectedIndex());
	}

	/**
	 * Puts the tag back into the primary list before the first entry that is not below it ignoring
	 * case, which keeps the order; "banana" goes between "apple" and "Cherry". A tag already in
	 * the primary list stays in the secondary one.
	 */
	public void swapSelectionSP() {
		if (!secondaryHolder.isSelectionEmpty()) {
			String it = (String) secondaryHolder.getSelectedValue();
			if (!primar.contains(it)) {
				int index = primar.size();
				for (int a = 0; a < primar.size(); a++) {
					String b1 = ((String) primar.get(a)).toLowerCase();
					String b2 = it.toLowerCase();
					if (b2.compareTo(b1) <= 0) {
						index = a;
						break;
					}
				}
				primar.add(index, it);
				secon.removeElement(it);
			}
		}
	}

	public void externalSwap(String tag) {
		primar.removeElement(tag);
		if (!secon.contains(tag))
			secon.addElement(tag);
	}

	public String getSecondaryElement(int index) {
		if (index < secon.size())
			return (String) secon.getElementAt(index);
		else
			return "";
	}

	/**
	 * Returns "" when the tag went into the secondary list, and the tag itself when it is empty, a
	 * single space or already chosen.
	 */
	public String addIfNew(String tag) {
		if (tag.equals("") || tag.equals(" "))
			return tag;
		else {
			primar.removeElement(tag);
			if (!secon.contains(tag)) {
				secon.addElement(tag);
				return "";
			} else
				return tag;
		}
	}
	
	/**
	 * Selects the first tag that starts with the typed text in matching case, failing that the
	 * first that starts with it ignoring case, then the first that contains it ignoring case;
	 * "cat" in [Blackcat, dog] selects Blackcat.
	 */
	public void showItem(String tag) {
		String lowTag = tag.toLowerCase();
		int index = -1, lowCase = -1, contain = -1;
		for (int c = 0; c < primar.size(); c++) {
			String it = (String) primar.get(c);
			if (it.startsWith(tag)) {
				index = c;
				break;
			}
			if (it.toLowerCase().startsWith(lowTag) && lowCase == -1) {
				lowCase = c;
			}
			if (it.toLowerCase().contains(lowTag) && contain == -1) {
				contain = c;
			}
		}
		if (index == -1)
			index = lowCase;
		if (index == -1)
			index = contain;
		primaryHolder.setSelectedIndex(index);
		primaryHolder.ensureIndexIsVisible(index);
	}
}
