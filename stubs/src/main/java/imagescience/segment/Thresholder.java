/*
 * Stand-in for ImageScience, which no registry here serves: only the members IPO_Edges calls.
 * Not the real library.
 */
package imagescience.segment;

import ij.ImageStack;
import ij.process.ImageProcessor;

import imagescience.images.Image;
import imagescience.utilities.Messenger;

/** Thresholds an image in place, each slice in 2-D: 255 for the pixels kept, 0 for the others. */
public class Thresholder {

	private final Messenger messenger = new Messenger();

	public void debug(boolean on) {
		messenger.debug(on);
	}

	/** Keeps the pixels whose value exceeds the threshold. */
	public void hard(Image image, double threshold) {
		messenger.debug("Thresholder: hard at " + threshold);
		ImageStack stack = image.imageplus().getStack();
		for (int s = 1; s <= stack.getSize(); s++) {
			ImageProcessor ip = stack.getProcessor(s);
			for (int i = 0; i < ip.getPixelCount(); i++) ip.setf(i, ip.getf(i) > threshold ? 255 : 0);
		}
	}

	/**
	 * Keeps the pixels whose value exceeds high, and those whose value exceeds low and that are
	 * joined to such a pixel through pixels above low (8 neighbours).
	 */
	public void hysteresis(Image image, double low, double high) {
		messenger.debug("Thresholder: hysteresis between " + low + " and " + high);
		ImageStack stack = image.imageplus().getStack();
		for (int s = 1; s <= stack.getSize(); s++) {
			ImageProcessor ip = stack.getProcessor(s);
			int w = ip.getWidth(), h = ip.getHeight(), n = w * h, top = 0;
			boolean[] kept = new boolean[n];
			int[] todo = new int[n];
			for (int i = 0; i < n; i++)
				if (ip.getf(i) > high) { kept[i] = true; todo[top++] = i; }
			while (top > 0) {
				int i = todo[--top], x = i % w, y = i / w;
				for (int ny = Math.max(y - 1, 0); ny <= Math.min(y + 1, h - 1); ny++)
					for (int nx = Math.max(x - 1, 0); nx <= Math.min(x + 1, w - 1); nx++) {
						int j = ny * w + nx;
						if (!kept[j] && ip.getf(j) > low) { kept[j] = true; todo[top++] = j; }
					}
			}
			for (int i = 0; i < n; i++) ip.setf(i, kept[i] ? 255 : 0);
		}
	}
}
