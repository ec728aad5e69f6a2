/*
 * Paints a grid of thumbnails supplied by a CareTaker, each in a 132-pixel square cell, and maps
 * clicks and hovers to thumbnail indices. paintComponent derives the column count from the frame
 * width and stores it in cols, which the mouse and tooltip code reuse. Until the first paint, cols
 * is 0, so clicks are ignored and tooltips are empty.
 */
package ralviLix;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class ThumbPanel extends JPanel  {
	private int wi_max=128, he_max=128;
	private static final long serialVersionUID = 1L;
	CareTaker proc=null;
	boolean showDot=true;
	boolean unfinished=false;
	JFrame frame;
	long start=0;
	
	public ThumbPanel(CareTaker proc){
		this.initialize();
		this.setLayout(null);
		this.proc=proc;
	}
	
	private void initialize() {
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The index is row*cols+col. For example, a click at (300,140) with 5 columns is
				// cell 2 of row 1, which is index 7. Ctrl+click passes mode 2 instead of 1.
				int x = e.getX()/(wi_max+4);
				if (x<cols){
					int y= e.getY()/(he_max+4);
					int z= y*cols+x;
					System.out.println("Chosen index:"+z);
						if (e.isControlDown())
							proc.showImage(z,2);
						else proc.showImage(z,1);
				}
			}
		});
	}
	
	public String getToolTipText(MouseEvent e){
		int x = e.getX()/(wi_max+4);
		if (x<cols){
			int y= e.getY()/(he_max+4);
			int z= y*cols+x;
			return proc.getToolTip(z);
		}else 
			return "";
		}
	
	public void setShowThumbTT(boolean show){
		if (show)
			ToolTipManager.sharedInstance().registerComponent(this);
		else 
			ToolTipManager.sharedInstance().unregisterComponent(this);
	}
	
	public void setFrame(JFrame frame){
			this.frame=frame;
	}
		
	int cols=0;
	
	public int getUsedWidth(){
		return cols*(wi_max+4)+2;
	}

	public void setShowDot(boolean show){
		showDot=show;
	}
	
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		
		// frame must be set before the first paint. A 700 px frame gives (700-30)/132, so 5
		// columns; there is never fewer than one.
		int width = frame.getSize().width;
		int siz=proc.amountThumbs();
		if (siz>0){
			cols=(int) Math.floor( (width-30)/(wi_max+4d));
			if (cols==0)
				cols=1;
			// max counts full rows and off counts the thumbnails in the last partial row. With 12
			// thumbs in 5 columns, max=2 and off=2, so the grid is 5 cells wide with a 2-cell stub
			// below it. With fewer thumbs than columns, the single row is only off cells wide.
			int	max=siz/cols;
			int off=siz%cols;
			int val=off;
			if (max>=1)
				val=cols;
			else
				max++;
			int y_border=max*(he_max+4)-1;
			for (int m=0;m<val+1;m++)
				g.drawLine(m*(wi_max+4), 0, m*(wi_max+4), y_border);
			for (int s=0;s<off+1&&siz>cols&&off!=0;s++)
				g.drawLine(s*(wi_max+4), y_border, s*(wi_max+4), y_border+(he_max+4));
			g.drawLine(0, 0, val*(wi_max+4), 0);
			for (int n=1;n<=max;n++)
				g.drawLine(0,n*(he_max+4)-1,val*(wi_max+4), n*(he_max+4)-1);
			if (siz>cols)
				g.drawLine(0, y_border+he_max+4, off*(wi_max+4), y_border+(he_max+4));
			
			for (int imNr=0;imNr<proc.amountThumbs();imNr++){
				int y_pos=2+(he_max+4)*(imNr/cols);
				Image im=proc.getThumb(imNr);
				if (im!=null){
				try{
					g.drawImage(im,2+(wi_max+4)*(imNr%cols),y_pos,this);
				}catch (OutOfMemoryError ee){
					proc.thumbQueue.clear();
					unfinished=true;
				}
				}
				if (proc.imEntList.isSelectedIndex(imNr)&&showDot)
					g.fillOval(2+(wi_max+4)*(imNr%cols),y_pos, 5, 5);
				// Each row start raises the preferred height to that row's bottom, so the last row
				// sets the final height.
				if ((imNr%cols)==0){
					this.setPreferredSize(new Dimension(width,y_pos+he_max+4));
					this.revalidate();
				}
			}	
		}
		
	}	
}
