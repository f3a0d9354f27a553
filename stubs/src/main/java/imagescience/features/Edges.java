/*
 * Stand-in for ImageScience, which no registry here serves: only the members IPO_Edges calls,
 * with ImageJ's Convolver doing the convolutions. Not the real library.
 */
package imagescience.features;

import ij.ImageStack;
import ij.plugin.filter.Convolver;
import ij.process.ImageProcessor;

import imagescience.images.Aspects;
import imagescience.images.FloatImage;
import imagescience.images.Image;
import imagescience.utilities.Messenger;

/** Gradient magnitude from Gaussian derivatives, each slice in 2-D. */
public class Edges {

	private final Messenger messenger = new Messenger();

	public void debug(boolean on) {
		messenger.debug(on);
	}

	/** Every slice is taken on its own here, so the flag changes nothing. */
	public void separate(boolean on) {
	}

	/**
	 * Returns a new image of the gradient magnitude at the given scale, the standard deviation of
	 * the Gaussian in the units of the image's aspects.
	 */
	public Image run(Image image, double scale, boolean suppress) {
		// This stub throws when suppress is true, unlike ImageScience's Edges, which applies
		// non-maximum suppression.
		if (suppress) throw new IllegalArgumentException("Non-maximum suppression is not in this stand-in");
		Aspects aspects = image.aspects();
		double sx = scale / aspects.x, sy = scale / aspects.y;
		messenger.debug("Edges: sigma " + sx + " x " + sy + " pixels");
		Image result = new FloatImage(image);
		ImageStack stack = result.imageplus().getStack();
		float[] gaussX = kernel(sx, false), derivX = kernel(sx, true);
		float[] gaussY = kernel(sy, false), derivY = kernel(sy, true);
		Convolver convolver = new Convolver();
		convolver.setNormalize(false);
		for (int s = 1; s <= stack.getSize(); s++) {
			ImageProcessor dx = stack.getProcessor(s);
			ImageProcessor dy = dx.duplicate();
			convolver.convolve(dx, derivX, derivX.length, 1);
			convolver.convolve(dx, gaussY, 1, gaussY.length);
			convolver.convolve(dy, gaussX, gaussX.length, 1);
			convolver.convolve(dy, derivY, 1, derivY.length);
			float[] gx = (float[])dx.getPixels(), gy = (float[])dy.getPixels();
			for (int i = 0; i < gx.length; i++) {
				double x = gx[i] / aspects.x, y = gy[i] / aspects.y;
				gx[i] = (float)Math.sqrt(x * x + y * y);
			}
		}
		return result;
	}

	/** The sampled Gaussian of the given standard deviation in pixels, or its first derivative. */
	private static float[] kernel(double sigma, boolean derivative) {
		int radius = (int)Math.ceil(4 * sigma);
		float[] k = new float[2 * radius + 1];
		double sum = 0;
		for (int i = -radius; i <= radius; i++) sum += Math.exp(-i * i / (2 * sigma * sigma));
		for (int i = -radius; i <= radius; i++) {
			double g = Math.exp(-i * i / (2 * sigma * sigma)) / sum;
			k[i + radius] = (float)(derivative ? i * g / (sigma * sigma) : g);
		}
		return k;
	}
}
