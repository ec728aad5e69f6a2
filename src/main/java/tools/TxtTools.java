package tools;

import java.util.ArrayList;

public class TxtTools  {
		
		
		/**
		 * Splits text into an ArrayList using the given separator
		 * 
		 * @param items text to split
		 * @param separator regular expression used to split the text
		 */
		public static ArrayList<String> StringToAList(String items, String separator) {
			final ArrayList<String> temp = new ArrayList<String>();
			// separator is a regular expression, so "." or "|" must be escaped; trailing empty
			// strings are dropped by split.
			for (String part : items.split(separator)) {
				temp.add(part);
			}
			return temp;
		}
}
