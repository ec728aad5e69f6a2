/*
 * Loads the JMagick native library and exposes its geometry parser.
 */
package magick;

import java.awt.Rectangle;

public class Magick {
	
	static{
        System.loadLibrary("JMagick");
    }
	
	public static native int parseImageGeometry(String s, Rectangle r);
}
