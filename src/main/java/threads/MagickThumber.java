/*
 * Worker thread that repeatedly takes image entries from a shared queue and, for each file that
 * exists, stores its full dimensions and a thumbnail made from its first frame. Every entry, with
 * or without a thumbnail, is then passed to the CareTaker. An InterruptedException ends the loop
 * and the thread.
 */
package threads;

import data.ImageEntry;

import ralviLix.CareTaker;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;
import magick.MagickProducer;
import magick.MontageInfo;

public class MagickThumber extends Thread {
	Queue q;
	CareTaker proc;
	int wi_max, he_max;
	String name = ""; // the name of the thread
	
	public MagickThumber(Queue q, CareTaker proc, int wi_max, int he_max, String name) {
		this.q = q;
		this.proc = proc;
		this.wi_max = wi_max;
		this.he_max = he_max;
		this.name=name;
		setName(name);
	}

	public void run() {
		try{
			while (true) {
					ImageEntry entry = q.getWork(); // retrieve image paths
					String path = entry.getPath();
					if(new File(path).exists()){
						// get the thumb
						Image image = null;
						try {
							MagickImage MaImag = new MagickImage();
							ImageInfo imgInfo = new ImageInfo(path);
							// first determine the image size and store it
							MaImag.pingImage(imgInfo);
							entry.setImSize(MaImag.getDimension());
							MaImag.destroyImages();
							// The size is set on imgInfo before the second read, so that read uses
							// wi_max.
							imgInfo.setSize(Integer.toString(wi_max));
							MaImag = new MagickImage(imgInfo);
							// Get just the first frame of the image
							if (MaImag.getNumFrames() > 1)
								MaImag = MaImag.breakFrames()[0];
							// The montage is built from the same imgInfo, and its result feeds the
							// AWT image producer.
							MontageInfo montage = new MontageInfo(imgInfo);
							MagickProducer producer = new MagickProducer(MaImag
									.montageImages(montage));
							image = Toolkit.getDefaultToolkit().createImage(producer);
							MaImag.destroyImages();
							entry.setThumb(image);
							image.flush();
						} catch (MagickException e) {
							e.printStackTrace();
						} catch (UnsatisfiedLinkError err) {
							JOptionPane.showMessageDialog(null,
									new JTextArea(err
											+ "This means that either that file is broken\n"
											+ "or ImageMagick isn't installed."),
									"Problem", JOptionPane.ERROR_MESSAGE);
						} catch(OutOfMemoryError memErr) {
							// Clearing the queue drops all pending entries, but this entry still
							// reaches thumbReceived below without a thumbnail.
							q.clear();
							JOptionPane.showMessageDialog(null,
									"Not enough memory space given by the VM to process image, cancelling rest.",
									"Insufficient memory", JOptionPane.ERROR_MESSAGE);
						}
					}
					proc.thumbReceived(entry); // hand the entry back, with or without thumb
			}
		}catch (InterruptedException e) {
			System.out.println("Exception in thumber2 thread");
		}
	}
}
