package unnamed;

/**
 * Options that IPO_Edges reads in run and createEdge. Nothing sets them, so they stay off.
 */
public class FJ_Options {

	public static boolean isotropic = false;
	public static boolean debug = false;
	public static boolean separate = false;
	public static boolean asksave = false;
}
