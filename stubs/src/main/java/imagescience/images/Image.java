/*
 * Stand-in for ImageScience, which no registry here serves: only the members IPO_Edges calls,
 * with ImageJ doing the work. Not the real library.
 */
package imagescience.images;

import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.Calibration;
import ij.process.ImageProcessor;

/** An ImageJ image with the pixel size (aspects) that the operators work in. */
public class Image {

	ImagePlus imp;
	Aspects aspects;

	Image(ImagePlus imp) {
		this.imp = imp;
		Calibration cal = imp.getCalibration();
		aspects = new Aspects(cal.pixelWidth, cal.pixelHeight, cal.pixelDepth);
	}

	/** Wraps an image of any type. There is nothing to wrap when imp is null. */
	public static Image wrap(ImagePlus imp) {
		if (imp == null) throw new IllegalArgumentException("No image to wrap");
		return new Image(imp);
	}

	/** The ImageJ image, its calibration set to the current aspects. */
	public ImagePlus imageplus() {
		Calibration cal = imp.getCalibration();
		cal.pixelWidth = aspects.x;
		cal.pixelHeight = aspects.y;
		cal.pixelDepth = aspects.z;
		return imp;
	}

	public Aspects aspects() {
		return aspects;
	}

	public void aspects(Aspects aspects) {
		this.aspects = aspects;
	}

	public Dimensions dimensions() {
		return new Dimensions(imp.getNFrames(), imp.getNChannels());
	}

	/** The smallest and the largest value over all slices. */
	public double[] extrema() {
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		ImageStack stack = imp.getStack();
		for (int s = 1; s <= stack.getSize(); s++) {
			ImageProcessor ip = stack.getProcessor(s);
			for (int i = 0; i < ip.getPixelCount(); i++) {
				double v = ip.getf(i);
				if (v < min) min = v;
				if (v > max) max = v;
			}
		}
		return new double[] {min, max};
	}
}
