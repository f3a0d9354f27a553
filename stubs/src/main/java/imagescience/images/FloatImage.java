/*
 * Stand-in for ImageScience, which no registry here serves: only the members IPO_Edges calls,
 * with ImageJ doing the work. Not the real library.
 */
package imagescience.images;

import ij.ImagePlus;
import ij.ImageStack;

/** A 32-bit copy of an image, ImageJ converting each slice. */
public class FloatImage extends Image {

	public FloatImage(Image image) {
		super(copy(image.imp));
		aspects = image.aspects;
	}

	private static ImagePlus copy(ImagePlus imp) {
		ImageStack in = imp.getStack();
		ImageStack out = new ImageStack(imp.getWidth(), imp.getHeight());
		for (int s = 1; s <= in.getSize(); s++)
			out.addSlice(in.getSliceLabel(s), in.getProcessor(s).convertToFloat().duplicate());
		ImagePlus copy = new ImagePlus(imp.getTitle(), out);
		copy.setDimensions(imp.getNChannels(), imp.getNSlices(), imp.getNFrames());
		return copy;
	}
}
