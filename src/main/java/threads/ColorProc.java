/*
 * Finds visually similar images by colour statistics in a SwingWorker while a ProgressMonitor
 * shows progress. The first pass stores each path's per-channel mean and standard deviation in
 * data. The second pass compares every pair and sends matching paths to the CareTaker as groups
 * ending in "||". propertyChange reads the worker's pos and part fields for the progress note.
 */
package threads;

import ralviLix.CareTaker;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

public class ColorProc    implements PropertyChangeListener {
	private ProgressMonitor progressMonitor;
	private Task task;
	/**
	 * One row per path: columns 0-2 hold the mean red, green and blue, and 3-5 their standard
	 * deviations. Rows must start at zero because the first pass adds into them.
	 */
	private double[][] data;
	ArrayList<String> paths;
	
	
	class Task extends SwingWorker<Void, Void> {
		@Override
		public Void doInBackground() {
			// Progress starts at 0, so only the change to 1 fires the first property event.
			setProgress(0);
			setProgress(1);
			pos=0;
			// When old is set, the first pass is skipped and the given data rows are used as they
			// are.
			while (pos < paths.size()&&!old&& !isCancelled()) {
				String path=paths.get(pos);
				Image image = Toolkit.getDefaultToolkit().getImage(path);
				try {
				PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, false);
	
				    // An image that can't be loaded is left out like an indexed one, so its empty row
				    // is never compared.
				    if (grabber.grabPixels() && !(grabber.getPixels() instanceof byte[])){
				        // grab all pixels off of the image
				        int[] pixels = (int[]) grabber.getPixels();
				        // Channel sums divided by the pixel count give the means. The root of the
				        // mean squared deviation from those means then gives the population
				        // standard deviation.
				        for(int pixel: pixels) {
				            data[pos][0]=data[pos][0]+((pixel >> 16) & 0xff); //r
				            data[pos][1]=data[pos][1]+((pixel >> 8) & 0xff); //g
				            data[pos][2]=data[pos][2]+(pixel & 0xff); //b
						    
				        }
				        data[pos][0]=data[pos][0]/pixels.length;
				        data[pos][1]=data[pos][1]/pixels.length;
				        data[pos][2]=data[pos][2]/pixels.length;
				        for(int pixel: pixels) {
				            data[pos][3]=data[pos][3]+ Math.pow(((pixel >> 16) & 0xff)-data[pos][0],2); //r
				            data[pos][4]=data[pos][4]+ Math.pow(((pixel >> 8) & 0xff)-data[pos][1],2); //g
				            data[pos][5]=data[pos][5]+ Math.pow((pixel & 0xff)-data[pos][2],2); //b
						    
				        }
				        data[pos][3]=Math.sqrt(data[pos][3]/pixels.length);
				        data[pos][4]=Math.sqrt(data[pos][4]/pixels.length);
				        data[pos][5]=Math.sqrt(data[pos][5]/pixels.length);
				    
				    }else{
				    	// Removing the path shifts the next one into this index, and the decrement
				    	// cancels the increment below so that path is processed next.
				    	paths.remove(pos);
				    	pos--;
				    }
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
				pos++;
				double percent=((double )pos/(double)paths.size()*100);
				// Progress is held below 100 because ProgressMonitor closes itself once progress
				// reaches its maximum.
				if (percent==100)
					percent=99;
				setProgress((int)(percent));
			}//while -r,g,b holen
			matches=0;
			part=true;
			pos=0;
			while (pos < paths.size()&&!isCancelled()) {
				boolean win=false;
				// A later image matches when all three means differ by at most margin and the
				// green and blue deviations differ by less than 2+margin; red's deviation is not
				// compared. For example, with margin 1, green deviations of 10 and 12.5 pass
				// because 2.5 < 3.
				for (int b=pos+1;b<paths.size();b++){ 
					double diff=Math.abs(data[pos][0]-data[b][0]);
					if (diff<=margin){
						diff=Math.abs(data[pos][1]-data[b][1]);
						if (diff<=margin){
						    diff=Math.abs(data[pos][2]-data[b][2]);
						    double greenDev=Math.abs(data[pos][4]-data[b][4]);
						    if (diff<=margin&&greenDev<2+margin){
						    	double blueDev=Math.abs(data[pos][5]-data[b][5]);
						    	if (blueDev<2+margin){
						    		// The first match also adds the current path, so each group
						    		// starts with it; matches counts pairs, not images.
						    		if (!win)
						    			proc.addThumb(paths.get(pos),-1);
									proc.addThumb(paths.get(b),-1);
									win=true;
									matches++;
								}
						    }
						}
					}
				}// im for
				if (win)
					proc.addThumb("||",-1);
				double percent=((double )pos/(double)paths.size()*100);
				setProgress((int)percent);
				pos++;
			}//while
			return null;
		}// void

		@Override
		public void done() {
			progressMonitor.close();
			if (isCancelled()) {
				return;
			}
				System.out.println("tis gedon2");
			if(matches>1)
				JOptionPane.showMessageDialog(null, "Found "+matches+" duplicates.");
			else if (matches==1)
				JOptionPane.showMessageDialog(null, "Found one duplicate.");
			else  JOptionPane.showMessageDialog(null, "No duplicates found.");
		}
	}//task
		 
		 int pos=0;
		 int matches;
		 double margin;
		 boolean old;
		 boolean part=false;
		 CareTaker proc;
		    
		 public ColorProc(double[][] data, ArrayList<String> paths,double margin,boolean old,CareTaker proc) {
		        
			 this.data=data;
		     this.paths=paths;
		     this.margin=margin;
		     this.old=old;
		     this.proc=proc;
		    }
		    

		 public void start(){
		    progressMonitor = new ProgressMonitor(null,"Scanning the images","", 0, 100);
	        progressMonitor.setProgress(0);
		   
			
			 task = new Task();
		     task.addPropertyChangeListener(this);
		     task.execute();
		 }
	
	public void propertyChange(PropertyChangeEvent evt) {
        if ("progress" == evt.getPropertyName() ) {
        	if (progressMonitor.isCanceled()) {
        		System.out.println("Cancelled");
                task.cancel(true);
                progressMonitor.close();
                return;
            }
        	
            int progress = (Integer) evt.getNewValue();
            progressMonitor.setProgress(progress);
            String message="";
  
            if(! part)
            message = String.format("Scanned %d of %d.",pos, paths.size());
            else{
            	message = String.format("Processed %d of %d.",pos, paths.size());	
            }
            progressMonitor.setNote(message);
      
	    }
	}
	
}
