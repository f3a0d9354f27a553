/*
 * Drives IPO_Edges the way a user would: it starts the plugin through ImageJ, clicks its buttons,
 * and feeds key characters straight to their listeners. It then checks button colours, the loaded
 * picture, the output image and the last error message. The plugin instance is created before each
 * test and its windows are disposed after it. Loads run on a separate thread because the file
 * chooser blocks until a file is approved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs IPO_Edges inside a real ImageJ, as its Plugins menu entry does; needs a display (Xvfb). */
public class IPO_EdgesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private IPO_Edges plugin;

	@Before
	public void start() {
		plugin = (IPO_Edges)IJ.runPlugIn("unnamed.IPO_Edges", "");
		// Read once here only to switch error redirection on before any test acts, so a failing
		// step never waits on a dialog.
		lastError();
	}

	@After
	public void closeWindows() {
		// frame exists only after a pair was chosen; changes is cleared so closing an edited image
		// does not prompt to save.
		plugin.frame1.dispose();
		if (plugin.frame != null) plugin.frame.dispose();
		int[] ids = WindowManager.getIDList();
		for (int i = 0; ids != null && i < ids.length; i++) {
			ImagePlus imp = WindowManager.getImage(ids[i]);
			imp.changes = false;
			imp.close();
		}
	}

	/** ImageJ writes errors to its log instead of a dialog; this hands back the last one. */
	private static String lastError() {
		String message = IJ.getErrorMessage();
		// Redirection is requested again after every read, so each error a test later checks also
		// reaches the log.
		IJ.redirectErrorMessages(true);
		return message;
	}

	private static void type(Component c, char key) {
		// Calls each listener directly and synchronously, bypassing the event queue; KEY_TYPED
		// events carry VK_UNDEFINED as key code and only the character matters.
		for (KeyListener l : c.getKeyListeners())
			l.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
	}

	/** Starts a load and answers the file chooser with the file. */
	private void load(Runnable trigger, File file) throws Exception {
		Thread loading = new Thread(trigger);
		loading.start();
		while (plugin.fc == null || !plugin.fc.isShowing()) Thread.sleep(20);
		// Runs on the Swing event thread, since the chooser is a Swing component.
		SwingUtilities.invokeAndWait(() -> {
			plugin.fc.setSelectedFile(file);
			plugin.fc.approveSelection();
		});
		// Waits for the load to finish, so the assertions see the opened image.
		loading.join();
	}

	@Test
	public void startShowsTheNineCombinations() {
		assertTrue(plugin.frame1.isVisible());
		JButton[] pairs = {plugin.comb1, plugin.comb2, plugin.comb3, plugin.comb4, plugin.comb5,
			plugin.comb6, plugin.comb7, plugin.comb8, plugin.comb9};
		for (int i = 0; i < 9; i++) {
			assertEquals("" + (i + 1), pairs[i].getText());
			assertTrue(pairs[i].isShowing());
		}
	}

	@Test
	public void aPairOpensTheSettingsWindowInItsColours() {
		plugin.comb3.doClick();
		assertFalse(plugin.frame1.isVisible());
		assertTrue(plugin.frame.isVisible());
		assertEquals(Color.red, plugin.panel.getBackground());
		assertEquals(Color.black, plugin.crea.getBackground());

		plugin.reimposta.doClick();
		plugin.comb5.doClick();
		assertEquals(Color.white, plugin.panel.getBackground());
		assertEquals(Color.black, plugin.fine.getBackground());
		plugin.reimposta.doClick();
		// Typing '5' on any pair button must act like clicking comb5, as the matching colours
		// show.
		type(plugin.comb1, '5');
		assertEquals(Color.white, plugin.panel.getBackground());
		assertEquals(Color.black, plugin.fine.getBackground());
	}

	@Test
	public void theChosenThicknessAndDetailTurnPink() {
		plugin.comb1.doClick();
		plugin.fine.doClick();
		plugin.medio.doClick();
		assertEquals(Color.pink, plugin.medio.getBackground());
		assertEquals(Color.yellow, plugin.fine.getBackground());
		assertEquals(Color.yellow, plugin.spesso.getBackground());
		type(plugin.fine, 'a');
		type(plugin.fine, 'b');
		assertEquals(Color.pink, plugin.bassa.getBackground());
		assertEquals(Color.yellow, plugin.media.getBackground());
		assertEquals(Color.yellow, plugin.alta.getBackground());
	}

	@Test
	public void caricaOpensThePictureEqualizedAs8BitGrey() throws Exception {
		plugin.comb1.doClick();
		// Right half (100,110,120) averages to grey 110 and left half (120,125,130) to 125, only
		// 15 apart before equalization.
		ColorProcessor colours = new ColorProcessor(40, 40);
		colours.setColor(new Color(100, 110, 120));
		colours.fill();
		colours.setColor(new Color(120, 125, 130));
		colours.setRoi(0, 0, 20, 40);
		colours.fill();
		File picture = new File(folder.getRoot(), "colori.png");
		IJ.saveAs(new ImagePlus("colori", colours), "png", picture.getPath());
		load(plugin.carica::doClick, picture);
		assertEquals(ImagePlus.GRAY8, plugin.imp.getType());
		// The two greys, 110 and 125, lie far apart once equalized.
		ImageStatistics stats = plugin.imp.getStatistics();
		assertTrue(stats.max - stats.min > 60);

		File text = folder.newFile("testo.xyz");
		Files.write(text.toPath(), "nessuna immagine".getBytes());
		// The key 'l' starts the same load as the button, here with a file that holds no picture.
		load(() -> type(plugin.carica, 'l'), text);
		assertEquals("Non \u00e8 stata aperta nessuna immagine.", lastError());
	}

	private static int count(ImageProcessor ip, int rgb) {
		int n = 0;
		// get returns packed RGB, and the mask drops any high byte so only the colour is compared.
		for (int i = 0; i < ip.getPixelCount(); i++) if ((ip.get(i) & 0xffffff) == rgb) n++;
		return n;
	}

	@Test
	public void creaColoursTheEdgesOfThePicture() throws Exception {
		ByteProcessor square = new ByteProcessor(60, 60);
		square.setValue(255);
		// White square covering x and y 20 to 39 on black, so (20,30) lies on its left edge.
		square.fill(new ij.gui.Roi(20, 20, 20, 20));
		File picture = new File(folder.getRoot(), "quadrato.tif");
		IJ.saveAs(new ImagePlus("quadrato", square), "tif", picture.getPath());
		plugin.comb1.doClick();
		plugin.fine.doClick();
		plugin.alta.doClick();
		load(plugin.carica::doClick, picture);
		plugin.crea.doClick();
		ImagePlus edges = WindowManager.getImage("IPOImmagine");
		assertEquals(ImagePlus.COLOR_RGB, edges.getType());
		ImageProcessor ip = edges.getProcessor();
		// Flat areas, both outside and inside the square, come out blue; edge pixels come out
		// yellow.
		assertEquals(0x0000ff, ip.get(5, 5) & 0xffffff);
		assertEquals(0x0000ff, ip.get(30, 30) & 0xffffff);
		assertEquals(0xffff00, ip.get(20, 30) & 0xffffff);
		int alta = count(ip, 0xffff00);
		edges.close();

		plugin.bassa.doClick();
		plugin.crea.doClick();
		// Low detail must mark fewer edge pixels than high detail on the same picture.
		assertTrue(count(WindowManager.getImage("IPOImmagine").getProcessor(), 0xffff00) < alta);
	}

	@Test
	public void creaTellsWhatIsMissing() {
		plugin.comb1.doClick();
		plugin.fine.doClick();
		plugin.alta.doClick();
		// The key 'c' requests creation, here with thickness and detail set but no picture loaded.
		type(plugin.crea, 'c');
		assertEquals("Non \u00e8 stata aperta alcuna immagine.", lastError());
		assertNull(WindowManager.getImage("IPOImmagine"));

		plugin.reimposta.doClick();
		plugin.comb1.doClick();
		plugin.spesso.doClick();
		plugin.crea.doClick();
		assertEquals("Selezionare la quantit\u00e0 di particolari.", lastError());
		plugin.reimposta.doClick();
		plugin.comb1.doClick();
		plugin.media.doClick();
		plugin.crea.doClick();
		assertEquals("Selezionare lo spessore.", lastError());
	}

	@Test
	public void reimpostaGoesBackToThePairs() {
		plugin.comb2.doClick();
		plugin.fine.doClick();
		plugin.alta.doClick();
		JFrame settings = plugin.frame;
		// The key 'r' resets, hiding the settings window and clearing the choices, so a later crea
		// reports both as missing.
		type(plugin.fine, 'r');
		assertFalse(settings.isVisible());
		assertTrue(plugin.frame1.isVisible());
		plugin.comb2.doClick();
		plugin.crea.doClick();
		assertEquals("Selezionare lo spessore e la quantit\u00e0 di edge.", lastError());
	}

	@Test
	public void invertiSwapsTheColours() {
		plugin.comb3.doClick();
		plugin.fine.doClick();
		plugin.alta.doClick();
		// The key 'i' swaps background and foreground colours; the error after crea shows the
		// inversion also clears both choices.
		type(plugin.fine, 'i');
		assertEquals(Color.black, plugin.panel.getBackground());
		assertEquals(Color.red, plugin.fine.getBackground());
		assertEquals(Color.black, plugin.fine.getForeground());
		plugin.crea.doClick();
		assertEquals("Selezionare lo spessore e la quantit\u00e0 di edge.", lastError());
	}
}
