package ralviLix;

import data.BaseData;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import threads.ColorProc;

import tools.GUITools;
import tools.IOTools;
import tools.MathTools;

/**
 * Has functions which search for duplicate images,
 * has both CRC checking and Look&Feel checking.
 * */
public class DuplicateSearch {
	
	CareTaker proc = null;
	
	int	count	= 0;
	int high;
	/**
	 * The default margin also serves as the suggested value in the prompt.
	 */
	double margin = 0.08;

	ArrayList<Double> red = new ArrayList<Double>();
	ArrayList<Double> green = new ArrayList<Double>();
	ArrayList<Double> blue = new ArrayList<Double>();
	
	ArrayList<Double> redD = new ArrayList<Double>();
	ArrayList<Double> greenD = new ArrayList<Double>();
	ArrayList<Double> blueD = new ArrayList<Double>();
	String imageRoot = "";
	
public DuplicateSearch(CareTaker proc, String root) {
		this.proc = proc;
		imageRoot = root;
	}

	double[][] dbls;
	ArrayList<String> checked=new ArrayList<String>();
	
	
	/*
	 * Function which finds identical images.
	 * First checks for the same size files, then for the crc32's.
	 * 
	 * Runs the thumbnailing on a single core meanwhile.
	 * */
	public String CRCsearch(BaseData dabase) {
		ArrayList<File> srcList=new ArrayList<File>();
		ArrayList<File> ff = GUITools.showFoldersDialog("Where to look for duplicates?", imageRoot ,"Image Sort Directory");
		// null means the dialog was cancelled, and "" means no image files were found.
		if (ff==null) return null;
		for (File f: ff){
			srcList.addAll(IOTools.getImageFiles(f, false));
		}
			
		for (File f:srcList) System.out.println(f.toString());
		if (srcList.size()>0) {
			// Thumbnailing runs on one thread while CRCs are computed here. dualCore is restored
			// at the end, but only when files were found.
			proc.singleCore();
			proc.clearAll();
			long start=System.currentTimeMillis();
			ArrayList<Long> sizes= new ArrayList<Long>();
			ArrayList<Long> CRCs=new ArrayList<Long>();

			ArrayList<String> tmp=new ArrayList<String>();
			StringBuffer buf= new StringBuffer();
			int dups=0;
			int ims=srcList.size();
			for (File file:srcList){
				sizes.add(file.length());
			}
			// the handled element is always removed, so the first one is taken each time
			for (int i=0;i<sizes.size();){
				long size=sizes.get(i);
				sizes.remove(i);
				tmp.clear();
				// A file whose size is unique cannot have an identical copy, so no CRC is computed
				// for it.
				if (sizes.contains(size)) {
					tmp.add(srcList.get(i).getAbsolutePath());
					srcList.remove(i);
					while (sizes.contains(size)) {//look in the files which have the same size
						int pos=sizes.indexOf(size);
						tmp.add(srcList.get(pos).getAbsolutePath());
						srcList.remove(pos);
						sizes.remove(pos);
					}
					/*	
					 * at this step tmp has different filepaths with the same size			
					 */
					CRCs.clear();
					for (String path:tmp){
						CRCs.add(MathTools.getCRC32(path));
					}
					// CRCs and tmp are parallel lists, and every removal is made from both at the
					// same index.
					while (CRCs.size()!=0) {
						long crc=CRCs.get(0);
						CRCs.remove(0);//refers to first element of remaining tmp
						if (CRCs.contains(crc)) {
							proc.addThumb(tmp.get(0), crc);
							buf.append(tmp.get(0)+"\n");
							tmp.remove(0);
							while (CRCs.contains(crc)) {
								// Counts every copy except the first, so 3 identical files add 2.
								dups++;
								int dupIndex=CRCs.indexOf(crc);
								proc.addThumb(tmp.get(dupIndex), crc);
								buf.append(tmp.get(dupIndex)+"\n");
								tmp.remove(dupIndex);
								CRCs.remove(dupIndex);
							}
							// A separator follows each group of identical files.
							proc.addThumb("||", -1);//separator entry between groups
							buf.append("\n\n");
						}else{
							tmp.remove(0);
						}
					}
				}else{
					srcList.remove(i);
				}
			}
			long runTime=System.currentTimeMillis()-start;		
			JOptionPane.showMessageDialog(null, 
					"Checked "+ims+" image(s), of which "+dups+ " are duplicates. ("+ runTime +"ms)"
					, "Result",
					JOptionPane.INFORMATION_MESSAGE);
			proc.dualCore();
			return buf.toString();
		}
		return "";
	}
	
	/*
	 * The same thing but now uses the ColorProc to do look and feel calculation instead of crc32s
	 * to see if the same image is downsized or not identical.
	 * */
	public void compare() {	
		ArrayList<String> paths= new ArrayList<String>();
		boolean old=false;
		
		if (checked.size()>0){
			int answer=JOptionPane.showConfirmDialog(null, "Same folders as last time (different margin)?" , "Check or recheck?", JOptionPane.YES_NO_OPTION);
			// Yes reuses the earlier folders and dbls and only changes the margin.
			old=(answer==JOptionPane.YES_OPTION);
		}
		if (!old){
			ArrayList<File> ff = GUITools.showFoldersDialog("Where to look for duplicates?", imageRoot ,"Image Sort Directory");	
			if (ff==null) return;
			for (File a: ff){
				paths.addAll(IOTools.getImageStrings(a,false));
			}
			for (String s:paths){
				System.out.println(s);
			}
		}
		if (paths.size()==0 && !old) return;
		
		String input=JOptionPane.showInputDialog(
				null,
				"Which margin is allowed?\n Bigger margin -> more images are considered duplicates\nValue between 0 and 4.0 recommended.",  margin);
		if (input!=null) {
			// An empty answer keeps the previous margin, and so does text that is not a number.
			if (!input.equals("")){
				try {
					margin=Double.parseDouble(input);
				} catch (NumberFormatException e) {
					System.out.println("Not a margin: "+input);
				}
			}
			if (!old){
				dbls=null;
				checked.clear();
				// dbls and checked are rebuilt only for a new folder set.
				dbls=new double[paths.size()+1][6];
				checked.addAll(paths);
			}
			proc.clearAll();
			ColorProc cproc = new ColorProc(dbls,checked, margin, old, proc);
			cproc.start();

		}
	}	
}
