/*
 * Reads a fixed list of EXIF attributes from a MagickImage and shows them as a read-only
 * two-column Swing table of item names and values. The constructor calls setData first, which
 * fills the shared fields data and row, and only then calls initialize, which builds the content
 * pane, scroll pane and table through lazy getters. The inner table model reads data and row
 * directly on every call, so setData must have run before the table is displayed. setData
 * translates enumerated codes into text and drops every entry that is missing or unknown. The
 * frame is made visible only when setData returns true.
 */
package ralviLix;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import magick.MagickException;
import magick.MagickImage;

public class EXIFwindow extends JFrame {
    private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JScrollPane jScrollPane = null;

	private JTable exifTable = null;
	
	/**
	 * Rows actually shown, one {name, value} pair each, rebuilt by every setData call; the table
	 * model indexes it directly.
	 */
	String[][] data;
		
		/**
		 * Number of filled rows in data, set by setData and returned by the model as its row
		 * count.
		 */
		int row;


	/**
	 * Builds the window and shows it only when the image carries EXIF data
	 */
	public EXIFwindow(MagickImage im) {
		// Runs before initialize because getExifTable creates the model that reads data and row;
		// exifTable is still null here, so setData skips its updateUI call.
		boolean shown=setData(im);
		
		initialize();
		
		this.setTitle("EXIF information");
		
// When setData returns false the frame is still fully built but never made visible.
if (shown) 		this.setVisible(true);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(500, 475);
		this.setContentPane(getJContentPane());
		// This title is temporary, because the constructor calls setTitle again right after
		// initialize returns.
		this.setTitle("JFrame");
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The getters chain lazily, each building its part on first call: content pane, then
		// scroll pane, then table.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getExifTable());

		}
		return jScrollPane;
	}

	/**
	 * This method initializes table
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getExifTable() {
		if (exifTable == null) {
			// The model is an inner class, so it reads the enclosing window's data and row fields
			// live rather than a copy.
			exifTable = new JTable(new exifTableModel());
			
			// The Item column is pinned to 150 pixels by equal min and max widths, so the Value
			// column gets the rest of the 500-pixel frame width.
			TableColumn col = exifTable.getColumnModel().getColumn(0);
				col.setMinWidth(150);
				col.setMaxWidth(150);
		}
		return exifTable;
	}
	
	
	/**
	 * Fills a scratch array indexed by fixed slot numbers, turns empty or missing values into
	 * "unknown", then copies only the known entries into data in slot order and sets row. It
	 * returns false only when the ExifVersion attribute is null or the text "null"; otherwise,
	 * including after a MagickException, it returns true.
	 */
	public boolean setData(MagickImage MaImag) {
	
		// Only indices 1 to 46 are ever assigned. Index 0 is skipped by both loops below, and 47
		// to 51 stay null, so they always become "unknown" and never reach the table.
		String[][] slots = new String[52][2];
		
		boolean succes=true;
		
		try{
		
			// ExifVersion is read first as a gate. When it is absent, no other attribute is read,
			// and every other slot stays null.
			slots[14][0]= "ExifVersion";
			slots[14][1]= MaImag.getImageAttribute("EXIF:ExifVersion");
			// Debug output to standard output, as are the other println calls in this method.
			System.out.println("ExifVersion: "+slots[14][1]); 
		
			if ((slots[14][1]==null )||( slots[14][1].equals("null"))) succes=false;
			else { 
			
			
			slots[1][0]= "Software";
			slots[1][1]= MaImag.getImageAttribute("EXIF:Software");
			
			slots[2][0]= "Make";
			slots[2][1]= MaImag.getImageAttribute("EXIF:Make");
			
			slots[3][0]= "Model";
			slots[3][1]= MaImag.getImageAttribute("EXIF:Model");
			
			
			
			slots[4][0]= "Orientation";
				slots[4][1]= MaImag.getImageAttribute("EXIF:Orientation"); 				
			// val is shared by every switch below. Each switch assigns it on every branch, default
			// included, before it is stored, so no earlier value leaks into a later slot.
			String val="";
			// Integer.parseInt throws NumberFormatException on null or non-numeric text, so a
			// missing Orientation becomes "unknown" and is later dropped. For example, "6" maps to
			// the include-hand/top text, "9" maps to "reserved" and "abc" maps to "unknown".
			try {switch(Integer.parseInt(slots[4][1])){
				case 1: val="(visual top of the image, visual main-hand side)";break;
				case 2: val="(visual top of the image, visual include-hand side)";break;
				case 3: val="(visual bottom of the image, visual main-hand side)";break;
				case 4: val="(visual bottom of the image, visual include-hand side)";break;
				case 5: val="(visual main-hand side, visual top of the image)";break;
				case 6: val="(visual include-hand side, visual top of the image)";break;		
				case 7: val="(visual include-hand side, visual bottom of the image)";break;
				case 8: val="(visual main-hand side, visual bottom of the image)";break;
				default: val="reserved";break;
				}
				slots[4][1]=val;
				} catch (Exception e) {System.out.println("DATA 4"); slots[4][1]="unknown";}				
				
			// Resolution values are kept as the raw attribute strings, with no translation.
			slots[5][0]= "XResolution";
				slots[5][1]= MaImag.getImageAttribute("EXIF:XResolution"); 
			
			slots[6][0]= "YResolution";
				slots[6][1]= MaImag.getImageAttribute("EXIF:YResolution"); 
			
			slots[7][0]= "ResolutionUnit";
				slots[7][1]= MaImag.getImageAttribute("EXIF:ResolutionUnit"); 
			try {
				// For example, "2" becomes "Inches" and "1" falls to "reserved".
				switch(Integer.parseInt(slots[7][1])){
				case 2: val="Inches";break;
				case 3: val="Centimeters";break;
				default: val="reserved";break;
				}
				slots[7][1]=val;
			} catch (Exception e) {System.out.println("DATA 7");slots[7][1]="unknown";}
				
			slots[8][0]= "YCbCrPositioning";
				slots[8][1]= MaImag.getImageAttribute("EXIF:YCbCrPositioning"); 
			try{
				switch(Integer.parseInt(slots[8][1])){
					case 1: val="centered";break;
					case 2: val="co-sited";break;
					default: val="reserved";break;
				}
				
				slots[8][1]=val;
			} catch (Exception e) {System.out.println("DATA 8");slots[8][1]="unknown";}
			
				
			slots[9][0]= "ExifOffset";
				slots[9][1]= MaImag.getImageAttribute("EXIF:ExifOffset"); 
			
				
			slots[10][0]= "ExposureTime";
				slots[10][1]= MaImag.getImageAttribute("EXIF:ExposureTime"); 
			
			slots[11][0]= "FNumber";
				slots[11][1]= MaImag.getImageAttribute("EXIF:FNumber"); 
			
			
			slots[12][0]= "ExposureProgram";
				slots[12][1]= MaImag.getImageAttribute("EXIF:ExposureProgram"); 
			// This catch handles only NumberFormatException. That is enough for a null or
			// non-numeric value, since parseInt throws exactly that.
			try{
			switch(Integer.parseInt(slots[12][1])){
				case 0: val="Not defined";break;
				case 1: val="Manual";break;
				case 2: val="Normal program";break;
				case 3: val="Aperture priority";break;
				case 4: val="Shutter priority";break;
				case 5: val="Creative program (biased toward depth of field)";break;
				case 6: val="Action program (biased toward fast shutter speed)";break;
				case 7: val="Portrait mode (for closeup photos with the background out of focus)";break;
				case 8: val="Landscape mode (for landscape photos with the background in focus)";break;
				default: val="reserved";break;
			}
			
			slots[12][1]=val;
			} catch (NumberFormatException e) {System.out.println("DATA 12"); slots[12][1]="unknown";}
			
			
			slots[13][0]= "ISOSpeedRatings";
				slots[13][1]= MaImag.getImageAttribute("EXIF:ISOSpeedRatings"); 
			
				
			slots[15][0]= "DateTimeOriginal";
				slots[15][1]= MaImag.getImageAttribute("EXIF:DateTimeOriginal"); 
			
			slots[16][0]= "DateTimeDigitized";
				slots[16][1]= MaImag.getImageAttribute("EXIF:DateTimeDigitized"); 
			
				
			slots[17][0]= "ComponentsConfiguration";
				slots[17][1]= MaImag.getImageAttribute("EXIF:ComponentsConfiguration"); 
			try{
			// The whole attribute is parsed as one integer. Any value that is not a single decimal
			// integer ends up "unknown" and is hidden.
			switch(Integer.parseInt(slots[17][1])){
				case 0: val="does not exist";break;
				case 1: val="Y";break;
				case 2: val="Cb";break;
				case 3: val="Cr";break;
				case 4: val="R";break;
				case 5: val="G";break;
				case 6: val="B";break;
				default: val="reserved";break;
			}
			
			slots[17][1]=val;
			} catch (NumberFormatException e) {	System.out.println("DATA 17");slots[17][1]="unknown";}
			
			
			slots[18][0]= "ShutterSpeedValue";
				slots[18][1]= MaImag.getImageAttribute("EXIF:ShutterSpeedValue"); 
			
			slots[19][0]= "ApertureValue";
				slots[19][1]= MaImag.getImageAttribute("EXIF:ApertureValue"); 
			
			
			slots[20][0]= "ExposureBiasValue";
			slots[20][1]= MaImag.getImageAttribute("EXIF:ExposureBiasValue");

			// Slot 46 is filled out of numeric order. Rows are copied by slot index, so
			// MaxApertureValue appears last in the table, after Compression.
			slots[46][0]= "MaxApertureValue";
			slots[46][1]= MaImag.getImageAttribute("EXIF:MaxApertureValue"); 
			
			
			slots[21][0]= "MeteringMode";
			slots[21][1]= MaImag.getImageAttribute("EXIF:MeteringMode"); 
			try{
				switch(Integer.parseInt(slots[21][1])){	
					// A MeteringMode of 0 maps to the text "unknown", which the filter below
					// treats the same as a missing value, so that row is dropped.
					case 0: val="unknown";break;
					case 1: val="Average break";break;
					case 2: val="CenterWeightedAverage";break;
					case 3: val="Spot break";break;
					case 4: val="MultiSpot";break;
					case 5: val="Pattern break";break;
					case 6: val="Partial break";break;
					// Code 255 is listed explicitly, so it does not fall into "reserved".
					case 255: val="other";break;
					default: val="reserved";break;
				}
				
				slots[21][1]=val;
			} catch (NumberFormatException e){slots[21][1]="unknown";}
			
			
			
			slots[22][0]= "LightSource";
				slots[22][1]= MaImag.getImageAttribute("EXIF:LightSource");
			
			try{
				switch(Integer.parseInt(slots[22][1])){	
				case 1: val="Daylight";break;
				case 2: val="Fluorescent";break;
				case 3: val="Tungsten (incandescent light)";break;
				case 4: val="Flash";break;
				case 9: val="Fine weather";break;
				case 10: val="Cloudy weather";break;
				case 11: val="Shade";break;
				case 12: val="Daylight fluorescent (D 5700  7100K)";break;
				case 13: val="Day white fluorescent (N 4600  5400K)";break;
				case 14: val="Cool white fluorescent (W 3900  4500K)";break;
				case 15: val="White fluorescent (WW 3200  3700K)";break;
				case 17: val="Standard light A";break;
				case 18: val="Standard light B";break;
				case 19: val="Standard light C";break;
				case 20: val="D55";break;
				case 21: val="D65";break;
				case 22: val="D75";break;
				case 23: val="D50";break;
				case 24: val="ISO studio tungsten";break;
				case 255: val="other light source";break;
				default: val="reserved";break;
				}
				
				slots[22][1]=val;
			} catch (NumberFormatException e) {slots[22][1]="unknown";}
			
				
			slots[23][0]= "Flash";
				slots[23][1]= MaImag.getImageAttribute("EXIF:Flash");
			
			try{
			// Only the listed flash codes get text; any other integer, for example 3, shows as
			// "reserved". For example, 25 becomes "Flash fired, auto mode".
			switch(Integer.parseInt(slots[23][1])){	
			case 0: val="Flash did not fire.";break;
			case 1: val="Flash fired.";break;
			case 5: val="Strobe return light not detected.";break;
			case 7: val="Strobe return light detected.";break;
			case 9: val="Flash fired, compulsory flash mode";break;
			case 13: val="Flash fired, compulsory flash mode, return light not detected";break;
			case 15: val="Flash fired, compulsory flash mode, return light detected";break;
			case 16: val="Flash did not fire, compulsory flash mode";break;
			case 24: val="Flash did not fire, auto mode";break;
			case 25: val="Flash fired, auto mode";break;
			case 29: val="Flash fired, auto mode, return light not detected";break;	
			case 31: val="Flash fired, auto mode, return light detected";break;		
			case 32: val="No flash function";break;		
			case 65: val="Flash fired, red-eye reduction mode";break;		
			case 69: val="Flash fired, red-eye reduction mode, return light not detected";break;		
			case 71: val="Flash fired, red-eye reduction mode, return light detected";break;     		
			case 73: val="Flash fired, compulsory flash mode, red-eye reduction mode";break;		
			case 77: val="Flash fired, compulsory flash mode, red-eye reduction mode, return light not detected";break;		
			case 79: val="Flash fired, compulsory flash mode, red-eye reduction mode, return light detected";break;      		
			case 89: val="Flash fired, auto mode, red-eye reduction mode";break;		
			case 93: val="Flash fired, auto mode, return light not detected, red-eye reduction mode";break;        		
			case 95: val="Flash fired, auto mode, return light detected, red-eye reduction mode";break;  
			default: val="reserved";break;
			}
			
			slots[23][1]=val;
			} catch (NumberFormatException e) {slots[23][1]="unknown";}
			
				
			slots[24][0]= "FocalLength";
				slots[24][1]= MaImag.getImageAttribute("EXIF:FocalLength");
			
			
			slots[25][0]= "FlashPixVersion";
				slots[25][1]= MaImag.getImageAttribute("EXIF:FlashPixVersion");
			
			slots[26][0]= "ColorSpace";
				slots[26][1]= MaImag.getImageAttribute("EXIF:ColorSpace");		
			try {switch(Integer.parseInt(slots[26][1])){	
				case 1: val="sRGB";break;
				// 65535 is handled as its own case, so it shows as "Uncalibrated" rather than
				// "reserved".
				case 65535: val="Uncalibrated";break;
				default: val="reserved";break;
				}
				
				slots[26][1]=val;}
			catch (Exception e) {System.out.println("DATA 26"); slots[26][1]="unknown";}				
			
			slots[27][0]= "ExifImageWidth";
				slots[27][1]= MaImag.getImageAttribute("EXIF:ExifImageWidth");
			slots[28][0]= "ExifImageHeight";
				// The row is labelled ExifImageHeight, but its value comes from the
				// EXIF:ExifImageLength attribute.
				slots[28][1]= MaImag.getImageAttribute("EXIF:ExifImageLength");
			
			
			slots[29][0]= "InteroperabilityOffset";
				slots[29][1]= MaImag.getImageAttribute("EXIF:InteroperabilityOffset");
			
			slots[30][0]= "SensingMethod";
				slots[30][1]= MaImag.getImageAttribute("EXIF:SensingMethod"); 
			
			try  {
			
			switch(Integer.parseInt(slots[30][1])){	
				case 1: val="Not defined";break;
				case 2: val="One-chip color area sensor";break;
				case 3: val="Two-chip color area sensor";break;
				case 4: val="Three-chip color area sensor";break;
				case 5: val="Color sequential area sensor";break;
				case 6: val="Trilinear sensor";break;
				case 7: val="Color sequential linear sensor";break;
				default: val="reserved";break;
				}
				
				slots[30][1]=val; } catch (Exception e) {System.out.println("DATA 30"); slots[30][1]="unknown";}	
			
			
			slots[31][0]= "FileSource";
				slots[31][1]= MaImag.getImageAttribute("EXIF:FileSource");
			
			
			slots[32][0]= "SceneType";
				slots[32][1]= MaImag.getImageAttribute("EXIF:SceneType");
			
			
			slots[33][0]= "CustomRendered";
				slots[33][1]= MaImag.getImageAttribute("EXIF:CustomRendered");
			val="";
			try{switch(Integer.parseInt(slots[33][1])){	
				case 0: val="Normal process";break;
				case 1: val="Custom process";break;
				default: val="reserved";break;
				}
				
				slots[33][1]=val;
			} catch (NumberFormatException e) {slots[33][1]="unknown";}
			
			
			slots[34][0]= "ExposureIndex";
				slots[34][1]= MaImag.getImageAttribute("EXIF:ExposureIndex");
			
			
			slots[35][0]= "ExposureMode";
				slots[35][1]= MaImag.getImageAttribute("EXIF:ExposureMode");
			val="";
			try{switch(Integer.parseInt(slots[35][1])){	
				case 0: val="Auto exposure";break;
				case 1: val="Manual exposure";break;
				case 2: val="Auto bracket";break;
				default: val="reserved";break;
				}
				
				slots[35][1]=val;
			} catch (NumberFormatException e) {slots[35][1]="unknown";}
			
			
			slots[36][0]= "WhiteBalance";
				slots[36][1]= MaImag.getImageAttribute("EXIF:WhiteBalance");
			
			try{switch(Integer.parseInt(slots[36][1])){	
				case 0: val="Auto white balance";break;
				case 1: val="Manual white balance";break;
				default: val="reserved";break;
				}
				
				slots[36][1]=val;
			} catch (NumberFormatException e) {slots[36][1]="unknown";}
			
			
			slots[37][0]= "DigitalZoomRatio";
				slots[37][1]= MaImag.getImageAttribute("EXIF:DigitalZoomRatio");
			
			
			slots[38][0]= "FocalLengthIn35mmFilm";
				slots[38][1]= MaImag.getImageAttribute("EXIF:FocalLengthIn35mmFilm");
			
			try{
			// This label is assigned inside the try but before the parse, so a parse failure still
			// leaves a name beside the "unknown" value.
			slots[39][0]= "SceneCaptureType";
				slots[39][1]= MaImag.getImageAttribute("EXIF:SceneCaptureType");
			
			switch(Integer.parseInt(slots[39][1])){	
				case 0: val="Standard";break;
				case 1: val="Landscape";break;
				case 2: val="Portrait";break;
				case 3: val="Night scene";break;
				default: val="reserved";break;
				}
				
				slots[39][1]=val;
			
			} catch (NumberFormatException e) {slots[39][1]="unknown";}
			
			
			slots[40][0]= "GainControl";
				slots[40][1]= MaImag.getImageAttribute("EXIF:GainControl");
			
			try{switch(Integer.parseInt(slots[40][1])){	
				case 0: val="None";break;
				case 1: val="Low gain up";break;
				case 2: val="High gain up";break;
				case 3: val="Low gain down";break;
				case 4: val="High gain down";break;
				default: val="reserved";break;
				}
				
				slots[40][1]=val;
			} catch (NumberFormatException e) {slots[40][1]="unknown";}
			
			
			slots[41][0]= "Contrast";
				slots[41][1]= MaImag.getImageAttribute("EXIF:Contrast");
			
			try{switch(Integer.parseInt(slots[41][1])){	
				case 0: val="Normal";break;
				case 1: val="Soft";break;
				case 2: val="Hard";break;
				default: val="reserved";break;
				}
				
				slots[41][1]=val;
			} catch (NumberFormatException e) {slots[41][1]="unknown";}
			
			
			// Saturation, Sharpness and SubjectDistanceRange each have their own try, so a parse
			// failure marks only that one "unknown".
			try {
			slots[42][0]= "Saturation";
				slots[42][1]= MaImag.getImageAttribute("EXIF:Saturation");
				
			switch(Integer.parseInt(slots[42][1])){	
				case 0: val="Normal";break;
				case 1: val="Low Saturation";break;
				case 2: val="High Saturation";break;
				default: val="reserved";break;
				}
				
				slots[42][1]=val;
			} catch (NumberFormatException e) {slots[42][1]="unknown";}
			
			try {
				slots[43][0]= "Sharpness";
				slots[43][1]= MaImag.getImageAttribute("EXIF:Sharpness");
				
			switch(Integer.parseInt(slots[43][1])){	
				case 0: val="Normal";break;
				case 1: val="Soft";break;
				case 2: val="Hard";break;
				default: val="reserved";
				}
				
				slots[43][1]=val;
			} catch (NumberFormatException e) {slots[43][1]="unknown";}
				
			try {
				slots[44][0]= "SubjectDistanceRange";
				slots[44][1]= MaImag.getImageAttribute("EXIF:SubjectDistanceRange");
				
			switch(Integer.parseInt(slots[44][1])){	
				// A SubjectDistanceRange of 0 becomes "unknown" and is therefore left out of the
				// table.
				case 0: val="unknown";break;
				case 1: val="Macro";break;
				case 2: val="Close View";break;
				case 3: val="Distant View";break;
				default: val="reserved";break;
				}
		
				slots[44][1]=val;
				} catch (NumberFormatException e) {slots[44][1]="unknown";}
			
			
			// Compression is shown as the raw attribute string.
			slots[45][0]= "Compression";
				slots[45][1]= MaImag.getImageAttribute("EXIF:Compression");
			
			
			
			
			
			
		}
		} catch (MagickException e) {
		// A MagickException from any read stops the remaining reads. The slots filled so far still
		// go through the filtering below, and succes keeps its current value.
		e.printStackTrace();
		}
		// Counts slots 1 to 51 whose value ends up as "unknown", whether it was missing, empty,
		// unparsable or translated to that word.
		int unknownCount=0;
		
		int index=0;
		try{
		
		// empty or missing entries count as unknown and are left out of the table
		for (int i=1;i<52;i++)
		{
			// Empty and null values are normalised to "unknown" here, so one equals test covers
			// all the cases to drop. This also keeps the later equals calls from meeting a null.
			if ((slots[i][1]==null) || (slots[i][1].equals(""))) slots[i][1]="unknown";
				if (slots[i][1].equals("unknown")) unknownCount++;
		}} catch (Exception e) { e.printStackTrace(); System.out.println("at "+index);}
		
		// There are 51 candidate slots (1 to 51). For example, with 11 unknown slots the array
		// gets 40 rows. The copy loop below uses the same "unknown" test, so row ends exactly at
		// the array length.
		data=new String[(51-unknownCount)][2];
		row=0;
		
		
		// Copies known entries in slot-index order, not in the order the attributes were read.
		for (int i=1;i<52;i++)
		{
			if (!(slots[i][1].equals("unknown")))
			{
			
			data[row][0]=slots[i][0];
			data[row][1]=slots[i][1];
			
				row++;
			}
		}
		
		// Refreshes the existing table when setData is called again after construction, so it
		// picks up the new data and row.
		if (exifTable!= null) exifTable.updateUI();
		
		
		return succes;
	}
	
	
	/**
	 * Read-only model over the enclosing window's data and row. It keeps no rows of its own.
	 */
	class exifTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 2358525196350669092L;

		private String[] headings = {"Item", "Value"};

		
		
	    public int getRowCount() {
	      // Returns the enclosing row count, so the table shows exactly the rows setData filled.
	      return row;
	    }

	    public int getColumnCount() {
	      return 2;
	    }

	    public Object getValueAt(int row, int column) {
	      // The row parameter shadows the enclosing row field. Here it is the index of the
	      // requested row.
	      return data[row][column];
	    }

	    public String getColumnName(int column) {
	      return headings[column];
	    }

	    public void setValueAt(Object value, int row, int column) {
	      // Stores nothing and only signals a data change. isCellEditable returns false, so table
	      // editing does not reach it.
	      fireTableDataChanged();
	    }

	    public boolean isCellEditable(int row, int col) {
	      return false;
	    }
	  }


}
