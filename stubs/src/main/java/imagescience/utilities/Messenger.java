/*
 * Stand-in for ImageScience, which no registry here serves: only the members IPO_Edges calls,
 * shown through ImageJ. Not the real library.
 */
package imagescience.utilities;

import ij.IJ;

public class Messenger {

	private boolean debug = false;

	public void debug(boolean on) {
		debug = on;
	}

	/** Writes the line to ImageJ's log when debugging is on. */
	public void debug(String message) {
		if (debug) IJ.log(message);
	}

	public void error(String title, String message) {
		IJ.error(title, message);
	}
}
