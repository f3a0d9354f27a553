/*
 * Stand-in for ImageScience, which no registry here serves: only the members IPO_Edges calls.
 * Not the real library.
 */
package imagescience.images;

/** The size of a pixel in x, y and z. */
public class Aspects {

	public final double x, y, z;

	/** Unit size. */
	public Aspects() {
		this(1, 1, 1);
	}

	Aspects(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
