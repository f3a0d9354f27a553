/*
 * Plain stand-in for ImageScience's bridge to Image5D, a separate plug-in that is not here.
 * Not the real library.
 */
package imagescience.utilities;

import ij.ImagePlus;

public class I5DResource {

	/** Without Image5D there is nothing to convert to: the image is handed back as it is. */
	public static ImagePlus convert(ImagePlus imp, boolean option) {
		return imp;
	}
}
