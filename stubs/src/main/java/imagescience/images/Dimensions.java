/*
 * Stand-in for ImageScience, which no registry here serves: only the members IPO_Edges calls.
 * Not the real library.
 */
package imagescience.images;

/** The number of time frames (t) and of channels (s) of an image. */
public class Dimensions {

	public final int t, s;

	Dimensions(int t, int s) {
		this.t = t;
		this.s = s;
	}
}
