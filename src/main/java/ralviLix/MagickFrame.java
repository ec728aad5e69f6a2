/*
 * Shows one image file in a scrollable MagickViewer, either fitted to the panel (ratio 0) or at a
 * fixed zoom ratio. setImage pings the file for its size and optional EXIF data, and scaledImage
 * then decodes the file again with a size hint and scales it. oldW and oldH hold the panel size of
 * the last render, and setImage and setScale change them to force a new render.
 */
package ralviLix;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;
import magick.util.MagickViewer;

public class MagickFrame extends JPanel {
	private static final long serialVersionUID = 5907600742261950853L;
	MagickViewer imageViewer = null;
    MagickImage MaImag = null;
    private int imageHeight;
    private int imageWidth;
    private boolean exif = false;
    boolean animated = false;
    EXIFwindow win;
    ImageInfo info=null;
    int oldW,oldH;
    String path="";
    /**
     * Zoom factor; 0 selects fit-to-panel, which is the only mode that re-renders when the panel
     * is resized.
     */
    double ratio=0.0;
    
    public MagickFrame() {
    	 super();
         setLayout(new BorderLayout());
         imageViewer = new MagickViewer();
         add(imageViewer,BorderLayout.CENTER);
         
         addComponentListener(new ComponentAdapter() {
             public void componentResized(ComponentEvent e) {
                 // only fit-to-panel mode follows the panel size
                 if (ratio==0)
                	 scaledImage(ratio);
             }
         });
    }
    
    public void showExif(boolean show){
    	exif=show;	
    }
    
    public void setScale(double scale){
    	ratio=scale;
    	if (!path.equals("")){
    		oldW=0;
    		scaledImage(scale);
    	}
    }
    
    /**
     * Does nothing unless the panel size differs from the last render and an image is loaded; the
     * ratio parameter shadows the field.
     */
    public void scaledImage(double ratio){
        if ((oldW!=getWidth()||oldH!=getHeight())&&info!=null){
            oldW=getWidth();
            oldH=getHeight();
           int w=0,h=0;
        if (ratio==0){
	        int resizedWidth;
	        int resizedHeight;
	        // Fit mode keeps the image's aspect ratio within the panel less 5 px. For example, a
	        // 805x605 panel gives 800x600 (ratio 1.33), and a 1600x800 image (ratio 2) is wider,
	        // so w=800 and h=800/2=400.
	        resizedWidth = this.getWidth()-5;
	        resizedHeight=this.getHeight()-5;
	        double thumbRatio = (double)resizedWidth / (double)resizedHeight;
	        double imageRatio = (double)imageWidth / (double)imageHeight;
	        if (thumbRatio < imageRatio) {
	            h = (int)(resizedWidth / imageRatio);
	            w = resizedWidth;
	        } else {
	            w = (int)(resizedHeight * imageRatio);
	            h = resizedHeight;
	        }
        }else{
        	 w=(int)(ratio*imageWidth);
        	 h=(int)(ratio*imageHeight);
        }
        // The larger target side is passed as the decoder's size hint before the file is decoded
        // below.
        try {
			 if (w>h)
	           info.setSize( w+"");
			 else 
				 info.setSize( h+""); 
		}catch (MagickException e) {
			e.printStackTrace();
		} 
		 try {
			MaImag = new MagickImage(info);
			 // An image no bigger than the target is shown unscaled unless zooming in; otherwise
			 // it is scaled to exactly w by h.
			 if (imageWidth<=w&&(imageHeight<=h)&& ratio<=1){
		        	imageViewer.setImage(MaImag);
		        }else{
					 imageViewer.setImage(MaImag.scaleImage(w,h));
				}
	         imageViewer.setScrollPosition(0,0);
	         validate();
			 
	        } catch (MagickException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError ee){
		 		JOptionPane.showMessageDialog(null, "Not enough memory space given by the VM to process image.","Insufficient memory",JOptionPane.ERROR_MESSAGE);
		 	}
        }
    }
    
    public boolean isAnimated(){
		if (MaImag!=null)
			try {
				return MaImag.isAnimatedImage();
			} catch (MagickException e) {
				e.printStackTrace();
				return false;
			}
		else 
			return false;
		
	}
    
    public void setImage(String path) {
        try {
            if (!isVisible())
            	setVisible(true);
            info = new ImageInfo(path);
            this.path=path;
            // Bumping oldH makes the next scaledImage call see a size change and render the new
            // file.
            oldH++;
            MaImag = new MagickImage();
            // Pinging reads the image attributes, giving the width and height that both scaling
            // modes need.
            MaImag.pingImage(info);
            imageWidth = MaImag.getDimension().width;
            imageHeight = MaImag.getDimension().height;
            if (exif){
            	if (win==null)
            		win=new EXIFwindow(MaImag);
            	else{
            		if (win.setData(MaImag))
            			win.setVisible(true);
            		else 
            			win.setVisible(false);
            	}
            }
            animated=MaImag.isAnimatedImage();
            // At ratio 1 the file is decoded at full size directly, bypassing the size check in
            // scaledImage.
            if (ratio!=1)
            	scaledImage(ratio);
            else{
            	imageViewer.setImage(new MagickImage(info));
		        imageViewer.setScrollPosition(0,0);
		        validate();
            }
            } catch (MagickException e) {
                    e.printStackTrace();
            }catch (OutOfMemoryError ee){
      	  		JOptionPane.showMessageDialog(null, "Not enough memory space given by the VM to process image.","Insufficient memory",JOptionPane.ERROR_MESSAGE);
      	  	}
    }
    
    
}
