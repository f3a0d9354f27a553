/*
 * An ImageJ plugin that turns a loaded picture into a two-colour edge map through two Swing
 * windows. The first window picks a background/edge colour pair. The second window picks an edge
 * thickness (a smoothing scale) and a detail level (two threshold limits), loads an image and
 * creates the result. Buttons and typed keys lead to the same handlers, and they share the state
 * held in finestra, sfondo, immagine and the static compute, val, scale, lower and higher fields.
 * The usual order is: pick a combination, which opens the settings window; load; choose thickness
 * and detail; then create. createEdge runs imagescience Edges and Thresholder on the loaded image,
 * converts the result to RGB and repaints its pure black and pure white pixels in the chosen
 * colours.
 */
package unnamed;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.io.OpenDialog;
import ij.io.Opener;
import ij.plugin.ContrastEnhancer;
import ij.plugin.frame.PlugInFrame;
import ij.process.ImageConverter;
import ij.process.ImageProcessor;

import imagescience.features.Edges;
import imagescience.images.Aspects;
import imagescience.images.Dimensions;
import imagescience.images.FloatImage;
import imagescience.images.Image;
import imagescience.segment.Thresholder;
import imagescience.utilities.I5DResource;
import imagescience.utilities.Messenger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
  
   This is an ImageJ plugin to calculate gradient edge images.
   IPO_Edges

*/

public class IPO_Edges extends PlugInFrame implements ActionListener,KeyListener{

	/**
	 * The settings window gets these sizes plus 30 extra pixels of height. The grid fields further
	 * down also divide them into columns and rows.
	 */
	public final int WINDOW_WIDTH = 800;
	public final int WINDOW_HEIGHT = 600;
	/**
	 * The makeButton helpers store each ID as the button's component name, and actionPerformed
	 * parses it back. IDs 1 to 7 and 17 to 19 belong to the settings window, and 8 to 16 are the
	 * nine colour combinations.
	 */
	public final int BUTTON1 = 1;
	public final int BUTTON2 = 2;
	public final int BUTTON3 = 3;
	public final int BUTTON4 = 4;
	public final int BUTTON5 = 5;
	public final int BUTTON6 = 6;
	public final int BUTTON7 = 7;
	public final int BUTTON8 = 8;
	public final int BUTTON9= 9;
	public final int BUTTON10= 10;
	public final int BUTTON11 = 11;
	public final int BUTTON12 = 12;
	public final int BUTTON13 = 13;
	public final int BUTTON14= 14;
	public final int BUTTON15= 15;
	public final int BUTTON16= 16;
	public final int BUTTON17= 17;
	public final int BUTTON18= 18;
	public final int BUTTON19= 19;
	/**
	 * Tells which window is live: 1 for the combination window built by init1, 2 for the settings
	 * window built by init. Every handler checks it together with its ID or key, so a button or
	 * key is acted on only in the window it belongs to.
	 */
	public int finestra= 1;
	/**
	 * Scratch state for createEdge. It holds the packed RGB pixels of the result and the three
	 * channels of the pixel being tested.
	 */
	public int[] pixels;
	public int r,g,b;
	/**
	 * The settings window and its panel, built by init. The handlers that recolour buttons assume
	 * that init has already run.
	 */
	public JFrame frame;
	public JPanel panel;
	/**
	 * The combination window and its panel, built by init1. init disposes of this frame when it
	 * opens the settings window.
	 */
	public JFrame frame1;
	public JPanel panel1;
	public JLabel label1;
	public JLabel label2;
	public JLabel label3;
    /**
     * Each button is created by one of the three makeButton helpers, which register this object as
     * both action and key listener.
     */
    public JButton fine,medio,spesso,bassa,media,alta,crea, reimposta,inverti, carica, comb1,comb2,comb3,comb4,comb5,comb6, comb7,comb8,comb9; 
    /**
     * A new chooser is made on every load, so only dir carries over between loads.
     */
    public JFileChooser fc = null;
    /**
     * The folder of the last load. It starts from ImageJ's default directory the first time, and
     * afterwards the next chooser opens in it.
     */
    public File dir;
	public int scelto=0;
	/**
	 * Background colour name. It is applied to the panel and label backgrounds and to the button
	 * text, and in createEdge it replaces every pure black pixel of the result.
	 */
	public String sfondo;
	/**
	 * Image colour name. It is applied to the button faces and label text, and in createEdge it
	 * replaces every pure white pixel of the result.
	 */
	public String immagine;
	/**
	 * Holds sfondo while the invert handlers swap the two colour names.
	 */
	public String aux;
	/**
	 * The image opened most recently by the load handlers. createEdge reads it. It stays null
	 * until a file opens.
	 */
	public ImagePlus imp = null;
	public int type = 0;
	/**
	 * Set by any thickness choice and cleared by reset and invert. Creating requires it together
	 * with val. It is static, so every instance shares it.
	 */
	private static boolean compute = false;
	/**
	 * Passed unchanged to Edges.run. Nothing in this class assigns it after its declaration.
	 */
	private static boolean suppress = false; // Suppress nonmaxima
	/**
	 * Set by any detail choice and cleared by reset and invert. It is the second condition for
	 * creating.
	 */
	private static boolean val = false;
	/**
	 * Thickness text that createEdge parses into scaleval. The thickness handlers set it to 1.0,
	 * 2.0 or 3.0.
	 */
	private static String scale = "1.0";
	/**
	 * An empty string means that bound was not given, and createEdge then leaves that side of the
	 * thresholding out.
	 */
	private static String lower = ""; // Hysteresis thresholding lower and higher features ranges
	private static String higher = "";
	double min,max;
	double scaleval; // Diff. operator scale
	double lowval = 0.0; // Thresholding lower and higher values
	double highval = 0.0;
	/**
	 * Cleared in windowClosing.
	 */
	static PlugInFrame instance;
	/**
	 * The insets are read while the fields are initialised, right after the superclass constructor
	 * and before any window is shown.
	 */
	int titleBarHeight = getInsets().top;
	/**
	 * The grid gives the step sizes. xinc = (800 - 2*50)/5 + 1 = 141, and yinc = (600 - ym)/12 -
	 * 2, which is 48 when the top inset is 0.
	 */
	int rows = 12;
	int columns = 5;
    int buttonWidth = 200;
    int buttonHeight= 100;
    int buttonWidth2=350;
    int buttonHeight2= 50;
    int xm = 50; // bordo sinistro
    /**
     * This must come after titleBarHeight, because Java initialises fields in declaration order.
     */
    int ym = titleBarHeight; // bordo superiore
    int xinc = ((WINDOW_WIDTH - xm * 2) / columns) + 1;
    int yinc = ((WINDOW_HEIGHT - ym) / rows) - 2;
    /**
     * The dialog and log helper used by error and run.
     */
    private final Messenger msg = new Messenger();
 
    /**
     * Only the combination window is built here. The settings window follows from init once a
     * combination is chosen.
     */
    public IPO_Edges() {
	
	    super("IPO_Edges");
	    // init1 also sets finestra to 1, so the first events handled are the combination buttons
	    // and digit keys.
	    init1();
      }

	/**
	 * Builds the settings window and closes the combination window. The layout is null, so every
	 * component is placed only by its setBounds values.
	 */
	public void init()
	{
		// frame1 must already exist, so init can only run after init1. Disposing of it here closes
		// the combination window before the settings window appears.
		frame1.dispose();
		frame = new JFrame("IPO_Edges");
		// From here on, only the settings-window branches of the two handlers respond.
		finestra = 2;
		// The panel is created before the makeButton2 calls below, because those calls add their
		// buttons to this panel themselves.
		panel= new JPanel();
		frame.add(panel);
		label1 = new JLabel(" SCEGLI LO SPESSORE DEI CONTORNI");
	    label2 = new JLabel(" SCEGLI LA QUANTITA' DI PARTICOLARI");
	    // With a top inset of 0, yinc is 48. The thickness row then sits at y = 96 and the detail
	    // row at y = 144 + 150 = 294. Steps of 250 put three 200-wide buttons in each row,
	    // starting at x = 50.
	    fine = makeButton("FINE", BUTTON1, xm , ym+yinc*2);
	    medio= makeButton("MEDIO",BUTTON2,xm+250,ym+yinc*2);
        spesso= makeButton("SPESSO",BUTTON3,xm+500,ym+yinc*2);
        bassa = makeButton("BASSA",BUTTON4, xm ,ym+yinc*3+150);
	    media=makeButton("MEDIA",BUTTON5,xm+250,ym+yinc*3+150);
	    alta=makeButton("ALTA",BUTTON6,xm+500,ym+yinc*3+150);
	    // CARICA and CREA share one row, at y = 424 when the inset is 0.
	    carica = makeButton("CARICA", BUTTON19, xm+100, ym+yinc*3+280); 
	    crea=makeButton("CREA", BUTTON7, xm+400, ym+yinc*3+280);
	    // These two wide buttons go to fixed x positions 30 and 420, at y = 544 when the inset is
	    // 0, and makeButton2 adds them to the panel.
	    reimposta= makeButton2("REIMPOSTA COLORI",BUTTON17,30,ym+yinc*3+400);
	    inverti= makeButton2("INVERTI COLORI",BUTTON18,420,ym+yinc*3+400);
    
	    // Background pass. The panel and labels take sfondo as their background, and every button
	    // takes it as its text colour. The names are matched against the literal strings set by
	    // the combination handlers. A name with no branch leaves the white faces and black text
	    // from the makeButton helpers.
	    if(sfondo== "giallo")
   	    {
    	panel.setBackground(Color.yellow);
    	label1.setBackground(Color.yellow);
    	label2.setBackground(Color.yellow);
    	fine.setForeground(Color.yellow);
    	medio.setForeground(Color.yellow);
    	spesso.setForeground(Color.yellow);
    	bassa.setForeground(Color.yellow);
    	media.setForeground(Color.yellow);
	    alta.setForeground(Color.yellow);
    	crea.setForeground(Color.yellow);
    	reimposta.setForeground(Color.yellow);
    	inverti.setForeground(Color.yellow);
    	carica.setForeground(Color.yellow);
     	}
    	
    	if(sfondo== "bianco")
    	{
    	panel.setBackground(Color.white);
    	label1.setBackground(Color.white);
    	label2.setBackground(Color.white);
    	fine.setForeground(Color.white);
    	medio.setForeground(Color.white);
    	spesso.setForeground(Color.white);
    	bassa.setForeground(Color.white);
    	media.setForeground(Color.white);
	    alta.setForeground(Color.white);
    	crea.setForeground(Color.white);
    	reimposta.setForeground(Color.white);
    	inverti.setForeground(Color.white);
    	carica.setForeground(Color.white);
   	    }
    	
    	if(sfondo== "nero")
        {
        panel.setBackground(Color.black);
        label1.setBackground(Color.black);
        label2.setBackground(Color.black);
        fine.setForeground(Color.black);
        medio.setForeground(Color.black);
        spesso.setForeground(Color.black);
        bassa.setForeground(Color.black);
    	media.setForeground(Color.black);
	    alta.setForeground(Color.black);
    	crea.setForeground(Color.black);
          reimposta.setForeground(Color.black);
         inverti.setForeground(Color.black);
        carica.setForeground(Color.black);
        }
        
    	if(sfondo== "blu")
    	{
    	panel.setBackground(Color.blue);
    	label1.setBackground(Color.blue);
 	    label2.setBackground(Color.blue);
    	fine.setForeground(Color.blue);
    	medio.setForeground(Color.blue);
    	spesso.setForeground(Color.blue);
   	    bassa.setForeground(Color.blue);
    	media.setForeground(Color.blue);
	    alta.setForeground(Color.blue);
    	crea.setForeground(Color.blue);
    	reimposta.setForeground(Color.blue);
    	inverti.setForeground(Color.blue);
    	carica.setForeground(Color.blue);
    	}
        
    	if(sfondo== "verde")
    	{
        panel.setBackground(Color.green);
    	label1.setBackground(Color.green);
    	label2.setBackground(Color.green);
    	fine.setForeground(Color.green);
    	medio.setForeground(Color.green);
    	spesso.setForeground(Color.green);
    	bassa.setForeground(Color.green);
    	media.setForeground(Color.green);
	    alta.setForeground(Color.green);
	   crea.setForeground(Color.green);
	    reimposta.setForeground(Color.green);
	    inverti.setForeground(Color.green);
	    carica.setForeground(Color.green);
	    }
         
		if(sfondo== "rosso")
    	{
        panel.setBackground(Color.red);
        label1.setBackground(Color.red);
    	label2.setBackground(Color.red);
        fine.setForeground(Color.red);
    	medio.setForeground(Color.red);
    	spesso.setForeground(Color.red);
    	bassa.setForeground(Color.red);
    	media.setForeground(Color.red);
	    alta.setForeground(Color.red);
	    crea.setForeground(Color.red);
     	reimposta.setForeground(Color.red);
    	inverti.setForeground(Color.red);
    	carica.setForeground(Color.red);
    	}
		
		// Image-colour pass. Every button face takes immagine, and so does the label text, which
		// gives the inverse of the background pass. For example, combination 1 yields blue panels
		// with yellow buttons carrying blue text.
		if(immagine== "blu")
    	{
        panel.setForeground(Color.blue);
        label1.setForeground(Color.blue);
    	label2.setForeground(Color.blue);
    	fine.setBackground(Color.blue);
    	medio.setBackground(Color.blue);
    	spesso.setBackground(Color.blue);
    	bassa.setBackground(Color.blue);
    	media.setBackground(Color.blue);
	    alta.setBackground(Color.blue);
    	crea.setBackground(Color.blue);
    	reimposta.setBackground(Color.blue);
    	inverti.setBackground(Color.blue);
    	carica.setBackground(Color.blue);
    	}
    	
    	if(immagine== "nero")
    	{
        panel.setForeground(Color.black);
        label1.setForeground(Color.black);
        label2.setForeground(Color.black);
    	fine.setBackground(Color.black);
    	medio.setBackground(Color.black);
    	spesso.setBackground(Color.black);
    	bassa.setBackground(Color.black);
    	media.setBackground(Color.black);
	    alta.setBackground(Color.black);
    	crea.setBackground(Color.black);
    	reimposta.setBackground(Color.black);
     	inverti.setBackground(Color.black);
    	carica.setBackground(Color.black);  
    	}
        
    	if(immagine== "bianco")
    	{
        panel.setForeground(Color.white);
    	label1.setForeground(Color.white);
    	label2.setForeground(Color.white);
   	    fine.setBackground(Color.white);
    	medio.setBackground(Color.white);
    	spesso.setBackground(Color.white);
    	bassa.setBackground(Color.white);
    	media.setBackground(Color.white);
	    alta.setBackground(Color.white);
	    crea.setBackground(Color.white);
    	reimposta.setBackground(Color.white);
    	inverti.setBackground(Color.white);
    	carica.setBackground(Color.white);
    	}
         
        if(immagine== "giallo")
    	{
        panel.setForeground(Color.yellow);
        label1.setForeground(Color.yellow);
    	label2.setForeground(Color.yellow);
    	fine.setBackground(Color.yellow);
    	medio.setBackground(Color.yellow);
    	spesso.setBackground(Color.yellow);
    	bassa.setBackground(Color.yellow);
	    media.setBackground(Color.yellow);
	    alta.setBackground(Color.yellow);
    	crea.setBackground(Color.yellow);
    	reimposta.setBackground(Color.yellow);
    	inverti.setBackground(Color.yellow);
    	carica.setBackground(Color.yellow);
    	}
        
        if(immagine== "verde")
    	{
        panel.setForeground(Color.green);
        label1.setForeground(Color.green);
    	label2.setForeground(Color.green);
    	fine.setBackground(Color.green);
    	medio.setBackground(Color.green);
    	spesso.setBackground(Color.green);
    	bassa.setBackground(Color.green);
    	media.setBackground(Color.green);
	    alta.setBackground(Color.green);
	    crea.setBackground(Color.green);
    	reimposta.setBackground(Color.green);
    	inverti.setBackground(Color.green);
    	carica.setBackground(Color.green);
      	}
        
        if(immagine== "rosso")
    	{
        panel.setForeground(Color.red);
        label1.setForeground(Color.red);
    	label2.setForeground(Color.red);
       	fine.setBackground(Color.red);
    	medio.setBackground(Color.red);
    	spesso.setBackground(Color.red);
    	bassa.setBackground(Color.red);
    	media.setBackground(Color.red);
	    alta.setBackground(Color.red);
        crea.setBackground(Color.red);
    	reimposta.setBackground(Color.red);
    	inverti.setBackground(Color.red);
    	carica.setBackground(Color.red);
    	}
     
	    // The labels are placed by explicit bounds, at y = 0 and y = 200, above the two button
	    // rows.
	    label1.setBounds(125,0,700,100);
		label1.setFont(new Font("Helvetica", Font.PLAIN, 28));
		panel.add(label1);
		label2.setBounds(125,200,700,100);
		label2.setFont(new Font("Helvetica", Font.PLAIN, 28));
		panel.add(label2);
		// The makeButton helpers do not add their buttons to a panel, so these eight are added
		// here. The two wide buttons were added by makeButton2.
		panel.add(fine);
		panel.add(medio);
		panel.add(spesso);
		panel.add(bassa);
		panel.add(media);
		panel.add(alta);
		panel.add(carica);
		panel.add(crea);

	    // The extra 30 pixels of height leave room below the REIMPOSTA/INVERTI row.
	    frame.setSize(WINDOW_WIDTH, WINDOW_HEIGHT + 30);
		// With a null layout, the setBounds values set earlier are kept. A layout manager would
		// reposition the buttons instead.
		panel.setLayout(null);
	    frame.setResizable(false);
	    frame.setVisible(true);
	 }

	/**
	 * Builds the combination window: nine numbered buttons in a 3x3 grid, each coloured with the
	 * pair it selects, under a heading label. It marks this window as the live one.
	 */
	public void init1()

	{
		frame1 = new JFrame("IPO_Edges");
		panel1= new JPanel();
		frame1.add(panel1);
		finestra = 1;
		label3= new JLabel("SCEGLI LA COMBINAZIONE SFONDO-IMMAGINE");
		// With a top inset of 0, the rows sit at y = 96, 244 and 388 (6*48 + 100). The columns are
		// at x = 50, 300 and 550.
		comb1=makeButton3("1",BUTTON8,xm,ym+yinc*2);
		comb2=makeButton3("2",BUTTON9,xm+250,ym+yinc*2);
		comb3=makeButton3("3",BUTTON10,xm+500,ym+yinc*2);
		comb4=makeButton3("4",BUTTON11,xm,ym+yinc*3+100);
		comb5=makeButton3("5",BUTTON12,xm+250,ym+yinc*3+100);
		comb6=makeButton3("6",BUTTON13,xm+500,ym+yinc*3+100);
		comb7=makeButton3("7",BUTTON14,xm,ym+yinc*6+100);
		comb8=makeButton3("8",BUTTON15,xm+250,ym+yinc*6+100);
		comb9=makeButton3("9",BUTTON16,xm+500,ym+yinc*6+100);
		label3.setBounds(70,10,730,100);
		label3.setFont(new Font("Helvetica", Font.PLAIN, 28));
		label3.setBackground(Color.black);
		label3.setForeground(Color.white);
		// Each face/text pair previews the sfondo/immagine pair that actionPerformed assigns for
		// that ID. For example, button 1 is blue with yellow text and sets sfondo blu and immagine
		// giallo, and button 5 is white with black text and sets bianco and nero.
		comb1.setBackground(Color.blue);
		comb1.setForeground(Color.yellow);
		comb2.setBackground(Color.green);
		comb2.setForeground(Color.red);
		comb3.setBackground(Color.red);
		comb3.setForeground(Color.black);
		comb4.setBackground(Color.yellow);
		comb4.setForeground(Color.red);
		comb5.setBackground(Color.white);
		comb5.setForeground(Color.black);
		comb6.setBackground(Color.yellow);
		comb6.setForeground(Color.black);
		comb7.setBackground(Color.red);
		comb7.setForeground(Color.blue);
		comb8.setBackground(Color.green);
		comb8.setForeground(Color.black);
		comb9.setBackground(Color.blue);
		comb9.setForeground(Color.green);
		panel1.add(comb1);
		panel1.add(comb2);
		panel1.add(comb3);
		panel1.add(comb4);
		panel1.add(comb5);
		panel1.add(comb6);
		panel1.add(comb7);
		panel1.add(comb8);
		panel1.add(comb9);
		panel1.add(label3);
		// The null layout keeps the grid positions given by setBounds.
		panel1.setLayout(null);
		panel1.setBackground(Color.black);
		frame1.setResizable(false);
	    frame1.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
	    frame1.setVisible(true);
	}
	
	/**
	 * Dispatches every button click by the numeric ID stored in the button's name. The checks are
	 * separate ifs, not an else chain. Their order matters: the colour assignments for a
	 * combination run before the later block that calls init and reads them.
	 */
	public void actionPerformed(ActionEvent e) 
    {
		// The cast holds because this listener is registered only by the makeButton helpers. Their
		// names are always decimal strings, so the parse succeeds.
		int i = Integer.parseInt(((JButton)e.getSource()).getName());
		// REIMPOSTA closes the settings window and shows a fresh combination window. It clears both
		// choice flags, so thickness and detail must be chosen again before CREA.
		if((i==BUTTON17)&&(finestra==2))
		{
		// init1 builds a new combination window and sets finestra back to 1, so the next click
		// chooses a pair again.
		frame.dispose();
		init1();
		compute = false;
	    val=false;
		}
		// Thickness choice. The chosen button turns pink and the other two return to the image
		// colour, so only one of the three looks selected. The scale string becomes the smoothing
		// scale that createEdge passes to Edges.run. FINE uses 1.0, MEDIO 2.0 and SPESSO 3.0.
		if((i==BUTTON1)&&(finestra==2))
		{
		 fine.setBackground(Color.pink);		
		 if(immagine== "nero")
		 {
		 medio.setBackground(Color.black);
		 spesso.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 medio.setBackground(Color.white);
		 spesso.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 medio.setBackground(Color.yellow);
		 spesso.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 medio.setBackground(Color.blue);
		 spesso.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 medio.setBackground(Color.green);
		 spesso.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 medio.setBackground(Color.red);
		 spesso.setBackground(Color.red);
		 }
		   	
		 // Marks thickness as chosen. Any of the three thickness buttons or keys satisfies the
		 // create check.
		 compute = true;
		 scale = "1.0";	 
	    }
	    
	    // Same pattern as FINE, with scale 2.0.
	    if((i==BUTTON2)&&(finestra==2))
	    {
		 medio.setBackground(Color.pink);	
		 if(immagine== "nero")
		 {
		 fine.setBackground(Color.black);
		 spesso.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 fine.setBackground(Color.white);
		 spesso.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 fine.setBackground(Color.yellow);
		 spesso.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 fine.setBackground(Color.blue);
		 spesso.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 fine.setBackground(Color.green);
		 spesso.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 fine.setBackground(Color.red);
		 spesso.setBackground(Color.red);
		 }
		  
		 compute = true;	 
		 scale= "2.0";
	    }
	    
	    // Same pattern as FINE, with scale 3.0.
	    if((i==BUTTON3)&&(finestra==2))
	    {
		 spesso.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 fine.setBackground(Color.black);
		 medio.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 fine.setBackground(Color.white);
		 medio.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 fine.setBackground(Color.yellow);
		 medio.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 fine.setBackground(Color.blue);
		 medio.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 fine.setBackground(Color.green);
		 medio.setBackground(Color.green);
		 }
		if(immagine== "rosso")
		 {
		 fine.setBackground(Color.red);
		 medio.setBackground(Color.red);
		 }
		   		
		 compute = true;	 
		 scale = "3.0";	 
	    }
	    
	    // Detail choice. It sets both threshold strings, so after any detail button createEdge
	    // takes the hysteresis branch. BASSA uses 12 and 16, MEDIA 8 and 12 and ALTA 2 and 6.
	    // Lower limits let weaker gradient values pass, so ALTA keeps the most edge pixels.
	    if((i==BUTTON4)&&(finestra==2))
	    {
		 bassa.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 alta.setBackground(Color.black);
		 media.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 alta.setBackground(Color.white);
		 media.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 alta.setBackground(Color.yellow);
		 media.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 alta.setBackground(Color.blue);
		 media.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 alta.setBackground(Color.green);
		 media.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 alta.setBackground(Color.red);
		 media.setBackground(Color.red);
		 }
		   	
		 // Marks detail as chosen, the second flag the create check needs.
		 val=true;
		 lower="12.0";
		 higher="16.0";	 	
	    }
	    
	    // Same pattern as BASSA, with limits 8 and 12.
	    if((i==BUTTON5)&&(finestra==2))
	    {
		 media.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 alta.setBackground(Color.black);
		 bassa.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 alta.setBackground(Color.white);
		 bassa.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 alta.setBackground(Color.yellow);
		 bassa.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 alta.setBackground(Color.blue);
		 bassa.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 alta.setBackground(Color.green);
		 bassa.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 alta.setBackground(Color.red);
		 bassa.setBackground(Color.red);
		 }
		   	
		 val=true;
		 lower="8.0";
		 higher="12.0";	
	    }
	    
	    // Same pattern as BASSA, with limits 2 and 6.
	    if((i==BUTTON6)&&(finestra==2))
	    {
		 alta.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 media.setBackground(Color.black);
		 bassa.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 media.setBackground(Color.white);
		 bassa.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 media.setBackground(Color.yellow);
		 bassa.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 media.setBackground(Color.blue);
		 bassa.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 media.setBackground(Color.green);
		 bassa.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 media.setBackground(Color.red);
		 bassa.setBackground(Color.red);
		 }
		   	
		 val=true;
		 lower="2.0";
		 higher="6.0";	
	    }
	    
	    // CREA runs createEdge only when both a thickness and a detail level have been picked.
	    // Otherwise one of three messages names what is missing, and the settings window is
	    // brought back in front.
	    if((i==BUTTON7)&&(finestra==2))
	    {
	    if((compute)&&(val))
	    {
		 // The button is pink while createEdge runs. Afterwards its face is set back to the image
		 // colour.
		 crea.setBackground(Color.pink);
		 createEdge();
		 if(immagine== "nero")
		 {
		 crea.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 crea.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 crea.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 crea.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 crea.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 crea.setBackground(Color.red);
		 }
	    }
	    else if((!compute)&&(!val))
	    {
	    error("Selezionare lo spessore e la quantit\u00e0 di edge");
	    frame.toFront();
	    return;
	    }
	    else if(!compute)
	    {
	    error("Selezionare lo spessore");
	    frame.toFront();
	    return;
	    }
	    else if(!val)
	    {
	    error("Selezionare la quantit\u00e0 di particolari");
	    frame.toFront();
	    return;
	    }   	
	    }
	  
	    // The combination buttons only record the colour pair. The shared block further down opens
	    // the settings window for any of the nine IDs.
	    if((i==BUTTON8)&&(finestra==1))
        {
         sfondo = "blu";
         immagine = "giallo";
        }

        if((i==BUTTON9)&&(finestra==1))
        {
         sfondo = "verde";
         immagine = "rosso";
        }        

        if((i==BUTTON10)&&(finestra==1))
        {
         sfondo = "rosso";
         immagine = "nero";
        }      
          
        if((i==BUTTON11)&&(finestra==1))
        {
         sfondo = "giallo";
         immagine = "rosso";
        }

        if((i==BUTTON12)&&(finestra==1))
        {
         sfondo = "bianco";
         immagine = "nero";
        }       

        if((i==BUTTON13)&&(finestra==1))
        {
         sfondo = "giallo";
         immagine = "nero";
        }      
          
        if((i==BUTTON14)&&(finestra==1))
        {
         sfondo = "rosso";
         immagine = "blu";
        }

        if((i==BUTTON15)&&(finestra==1))
        {
         sfondo = "verde";
         immagine = "nero";
        }       

        if((i==BUTTON16)&&(finestra==1))
        {
         sfondo = "blu";
         immagine = "verde";
        }    
        
        // Invert swaps the two colour names through aux and repaints every part of the settings
        // window with the swapped pair. The repaint also clears the pink selection marks, so both
        // choice flags are reset to match, and thickness and detail must be picked again before
        // creating.
        if((i==BUTTON18)&&(finestra==2))
		{
		// For example, sfondo blu and immagine giallo become sfondo giallo and immagine blu.
		aux= sfondo;
		sfondo = immagine;
		immagine = aux;
		if(sfondo== "giallo")
   	    {
    	panel.setBackground(Color.yellow);
    	label1.setBackground(Color.yellow);
    	label2.setBackground(Color.yellow);
    	fine.setForeground(Color.yellow);
    	medio.setForeground(Color.yellow);
    	spesso.setForeground(Color.yellow);
    	bassa.setForeground(Color.yellow);
    	media.setForeground(Color.yellow);
	    alta.setForeground(Color.yellow);
    	crea.setForeground(Color.yellow);
    	reimposta.setForeground(Color.yellow);
    	inverti.setForeground(Color.yellow);
    	carica.setForeground(Color.yellow);
     	}
    	
    	if(sfondo== "bianco")
    	{
    	panel.setBackground(Color.white);
    	label1.setBackground(Color.white);
    	label2.setBackground(Color.white);
    	fine.setForeground(Color.white);
    	medio.setForeground(Color.white);
    	spesso.setForeground(Color.white);
    	bassa.setForeground(Color.white);
    	media.setForeground(Color.white);
	    alta.setForeground(Color.white);
    	crea.setForeground(Color.white);
    	reimposta.setForeground(Color.white);
    	inverti.setForeground(Color.white);
    	carica.setForeground(Color.white);
   	    }
    	
    	if(sfondo== "nero")
        {
        panel.setBackground(Color.black);
        label1.setBackground(Color.black);
        label2.setBackground(Color.black);
        fine.setForeground(Color.black);
        medio.setForeground(Color.black);
        spesso.setForeground(Color.black);
        bassa.setForeground(Color.black);
    	media.setForeground(Color.black);
	    alta.setForeground(Color.black);
    	crea.setForeground(Color.black);
          reimposta.setForeground(Color.black);
         inverti.setForeground(Color.black);
        carica.setForeground(Color.black);
        }
        
    	if(sfondo== "blu")
    	{
    	panel.setBackground(Color.blue);
    	label1.setBackground(Color.blue);
 	    label2.setBackground(Color.blue);
    	fine.setForeground(Color.blue);
    	medio.setForeground(Color.blue);
    	spesso.setForeground(Color.blue);
   	    bassa.setForeground(Color.blue);
    	media.setForeground(Color.blue);
	    alta.setForeground(Color.blue);
    	crea.setForeground(Color.blue);
    	reimposta.setForeground(Color.blue);
    	inverti.setForeground(Color.blue);
    	carica.setForeground(Color.blue);
    	}
        
    	if(sfondo== "verde")
    	{
        panel.setBackground(Color.green);
    	label1.setBackground(Color.green);
    	label2.setBackground(Color.green);
    	fine.setForeground(Color.green);
    	medio.setForeground(Color.green);
    	spesso.setForeground(Color.green);
    	bassa.setForeground(Color.green);
    	media.setForeground(Color.green);
	    alta.setForeground(Color.green);
	   crea.setForeground(Color.green);
	    reimposta.setForeground(Color.green);
	    inverti.setForeground(Color.green);
	    carica.setForeground(Color.green);
	    }
         
		if(sfondo== "rosso")
    	{
        panel.setBackground(Color.red);
        label1.setBackground(Color.red);
    	label2.setBackground(Color.red);
        fine.setForeground(Color.red);
    	medio.setForeground(Color.red);
    	spesso.setForeground(Color.red);
    	bassa.setForeground(Color.red);
    	media.setForeground(Color.red);
	    alta.setForeground(Color.red);
	    crea.setForeground(Color.red);
     	reimposta.setForeground(Color.red);
    	inverti.setForeground(Color.red);
    	carica.setForeground(Color.red);
    	}
		
		if(immagine== "blu")
    	{
        panel.setForeground(Color.blue);
        label1.setForeground(Color.blue);
    	label2.setForeground(Color.blue);
    	fine.setBackground(Color.blue);
    	medio.setBackground(Color.blue);
    	spesso.setBackground(Color.blue);
    	bassa.setBackground(Color.blue);
    	media.setBackground(Color.blue);
	    alta.setBackground(Color.blue);
    	crea.setBackground(Color.blue);
    	reimposta.setBackground(Color.blue);
    	inverti.setBackground(Color.blue);
    	carica.setBackground(Color.blue);
    	}
    	
    	if(immagine== "nero")
    	{
        panel.setForeground(Color.black);
        label1.setForeground(Color.black);
        label2.setForeground(Color.black);
    	fine.setBackground(Color.black);
    	medio.setBackground(Color.black);
    	spesso.setBackground(Color.black);
    	bassa.setBackground(Color.black);
    	media.setBackground(Color.black);
	    alta.setBackground(Color.black);
    	crea.setBackground(Color.black);
    	reimposta.setBackground(Color.black);
     	inverti.setBackground(Color.black);
    	carica.setBackground(Color.black);  
    	}
        
    	if(immagine== "bianco")
    	{
        panel.setForeground(Color.white);
    	label1.setForeground(Color.white);
    	label2.setForeground(Color.white);
   	    fine.setBackground(Color.white);
    	medio.setBackground(Color.white);
    	spesso.setBackground(Color.white);
    	bassa.setBackground(Color.white);
    	media.setBackground(Color.white);
	    alta.setBackground(Color.white);
	    crea.setBackground(Color.white);
    	reimposta.setBackground(Color.white);
    	inverti.setBackground(Color.white);
    	carica.setBackground(Color.white);
    	}
         
        if(immagine== "giallo")
    	{
        panel.setForeground(Color.yellow);
        label1.setForeground(Color.yellow);
    	label2.setForeground(Color.yellow);
    	fine.setBackground(Color.yellow);
    	medio.setBackground(Color.yellow);
    	spesso.setBackground(Color.yellow);
    	bassa.setBackground(Color.yellow);
	    media.setBackground(Color.yellow);
	    alta.setBackground(Color.yellow);
    	crea.setBackground(Color.yellow);
    	reimposta.setBackground(Color.yellow);
    	inverti.setBackground(Color.yellow);
    	carica.setBackground(Color.yellow);
    	}
        
        if(immagine== "verde")
    	{
        panel.setForeground(Color.green);
        label1.setForeground(Color.green);
    	label2.setForeground(Color.green);
    	fine.setBackground(Color.green);
    	medio.setBackground(Color.green);
    	spesso.setBackground(Color.green);
    	bassa.setBackground(Color.green);
    	media.setBackground(Color.green);
	    alta.setBackground(Color.green);
	    crea.setBackground(Color.green);
    	reimposta.setBackground(Color.green);
    	inverti.setBackground(Color.green);
    	carica.setBackground(Color.green);
      	}
        
        if(immagine== "rosso")
    	{
        panel.setForeground(Color.red);
        label1.setForeground(Color.red);
    	label2.setForeground(Color.red);
       	fine.setBackground(Color.red);
    	medio.setBackground(Color.red);
    	spesso.setBackground(Color.red);
    	bassa.setBackground(Color.red);
    	media.setBackground(Color.red);
	    alta.setBackground(Color.red);
        crea.setBackground(Color.red);
    	reimposta.setBackground(Color.red);
    	inverti.setBackground(Color.red);
    	carica.setBackground(Color.red);
    	}
    	compute = false;
	    val=false;
        }
        
        // This comes after the nine assignment blocks, so init sees the new sfondo and immagine.
        // init switches finestra to 2 and closes the combination window.
        if(((i==BUTTON8)||(i==BUTTON9)||(i==BUTTON10)||(i==BUTTON11)||(i==BUTTON12)||(i==BUTTON13)||
        (i==BUTTON14)||(i==BUTTON15)||(i==BUTTON16))&&(finestra== 1))
        {
         init();	
        }
        			
	    // Loading. Each chosen file is opened, histogram-equalised and, unless it is already 8-,
	    // 16- or 32-bit gray, converted to 8-bit gray, then shown. imp ends up as the last file
	    // opened, and createEdge uses that image.
	    if((i==BUTTON19)&&(finestra==2))
    	{
	    // One enhancer serves every file in the loop.
	    ContrastEnhancer ce = new ContrastEnhancer();
		 fc = new JFileChooser();
		   
        // The first load starts in ImageJ's default directory when it has one. Later loads reuse
        // the folder remembered in dir.
        if(dir==null)
	    {
		String path = OpenDialog.getDefaultDirectory();
		if(path!=null) dir = new File(path);
	    }
	    if(dir!=null) fc.setCurrentDirectory(dir);

	    // Cancelling returns here, leaving imp and dir as they were.
	    if(fc.showDialog(IJ.getInstance(), "Apri l'immagine") != JFileChooser.APPROVE_OPTION) return;
	    // If the chooser reports no multiple selection, the single selected file is used instead.
	    File[] selectedFiles = fc.getSelectedFiles();
	    if(selectedFiles.length==0)
	    {
		selectedFiles = new File[1];
		selectedFiles[0] = fc.getSelectedFile();
	    }
	
	    // Open all selected files
	    String dirPath = fc.getCurrentDirectory().getPath()+Prefs.getFileSeparator();
	    // dir is updated only after dirPath is built, so every file in this loop comes from one
	    // folder, and the next load opens there.
	    dir = fc.getCurrentDirectory();
	    Opener opener = new Opener();
	    for(int i1=0; i1<selectedFiles.length; i1++)
	    {
	    imp=opener.openImage(dirPath,selectedFiles[i1].getName());
	    // A file that cannot be opened ends the loop with a message. Files after it are skipped,
	    // and imp stays null for createEdge.
	    if(imp==null)
		{
		error("Non \u00e8 stata aperta nessuna immagine");
		return;
		}
	    ImageProcessor ip = imp.getProcessor();
	    // Equalisation changes the processor's pixels before any type check, so colour images are
	    // equalised before their gray conversion.
	    ce.equalize(ip);
	    type = imp.getType();
	    // For example, an RGB image becomes 8-bit gray, while a 16-bit gray image keeps its depth.
	    if(type != ImagePlus.GRAY8 && type != ImagePlus.GRAY16 && type != ImagePlus.GRAY32)
		{
		ImageConverter t = new ImageConverter(imp);
		t.convertToGray8();
		imp.updateAndDraw();
		}
	    imp.show();
	    // Brings the settings window back above the newly shown image window, so the user can
	    // continue choosing.
	    frame.toFront();
	    }
    	}
	}
    
//## KEY TYPED ##
	
	 public void keyTyped(KeyEvent e)  {
   // Keys mirror the buttons. They arrive only while a button has focus, because each button
   // registers this listener. In the combination window, digits 1 to 9 pick the same pairs as
   // buttons 1 to 9. In the settings window, c creates, l loads, f/m/s set thickness, b/n/a set
   // detail, r resets and i inverts, in upper or lower case.
   char X= e.getKeyChar();

	// The digit checks may run in any order, since each key matches only one of them. '5' gives
	// the white/black pair, just as button 5 does.
	if((X== '5')&&(finestra==1))
        {
         sfondo = "bianco";
         immagine = "nero";
        }

        if((X== '1')&&(finestra==1))
        {
         sfondo = "blu";
         immagine = "giallo";
        }

        if((X== '2')&&(finestra==1))
        {
         sfondo = "verde";
         immagine = "rosso";
        }        

        if((X== '3')&&(finestra==1))
        {
         sfondo = "rosso";
         immagine = "nero";
        }      
          
        if((X== '7')&&(finestra==1))
        {
         sfondo = "rosso";
         immagine = "blu";
        }

        if((X== '6')&&(finestra==1))
        {
         sfondo = "giallo";
         immagine = "nero";
        }       

        if((X== '4')&&(finestra==1))
        {
         sfondo = "giallo";
         immagine = "rosso";
        }      
          
        if((X== '9')&&(finestra==1))
        {
         sfondo = "blu";
         immagine = "verde";
        }

        if((X== '8')&&(finestra==1))
        {
         sfondo = "verde";
         immagine = "nero";
        }       

        // As in actionPerformed, this runs after the assignments so that init reads the chosen
        // pair.
        if(((X== '1')||(X== '2')||(X== '3')||(X== '4')||(X== '5')||(X== '6')||
        (X== '7')||(X== '8')||(X== '9'))&&(finestra== 1))
        {
         init();	
        }	
	
	  // Same flow as the CREA button: create only when both choices are made, otherwise report
	  // which one is missing.
	  if(((X=='c')||(X=='C'))&&(finestra==2))
	    {
	    if((compute)&&(val))
	    {
		 crea.setBackground(Color.pink);
		 createEdge();
		 if(immagine== "nero")
		 {
		 crea.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 crea.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 crea.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 crea.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 crea.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 crea.setBackground(Color.red);
		 }
	    }
	    else if((!compute)&&(!val))
	    {
	    error("Selezionare lo spessore e la quantit\u00e0 di edge");
	    frame.toFront();
	    return;
	    }
	    else if(!compute)
	    {
	    error("Selezionare lo spessore");
	    frame.toFront();
	    return;
	    }
	    else if(!val)
	    {
	    error("Selezionare la quantit\u00e0 di particolari");
	    frame.toFront();
	    return;
	    }   	
	    }
	    
	     // Same loading flow as the CARICA button, including the remembered folder and the
	     // equalise-then-gray step.
	     if(((X=='l')||(X=='L'))&&(finestra==2))
	     {
	     ContrastEnhancer ce = new ContrastEnhancer();
		 fc = new JFileChooser();
		   
        if(dir==null)
	    {
		String path = OpenDialog.getDefaultDirectory();
		if(path!=null) dir = new File(path);
	    }
	    if(dir!=null) fc.setCurrentDirectory(dir);

	    if(fc.showDialog(IJ.getInstance(), "Apri l'immagine") != JFileChooser.APPROVE_OPTION) return;
	    File[] selectedFiles = fc.getSelectedFiles();
	    if(selectedFiles.length==0)
	    {
		selectedFiles = new File[1];
		selectedFiles[0] = fc.getSelectedFile();
	    }
	
	    // Open all selected files
	    String dirPath = fc.getCurrentDirectory().getPath()+Prefs.getFileSeparator();
	    dir = fc.getCurrentDirectory();
	    Opener opener = new Opener();
	    for(int i1=0; i1<selectedFiles.length; i1++)
	    {
	    imp=opener.openImage(dirPath,selectedFiles[i1].getName());
	    if(imp==null)
		{
		error("Non \u00e8 stata aperta nessuna immagine");
		return;
		}
	    ImageProcessor ip = imp.getProcessor();
	    ce.equalize(ip);
	    type = imp.getType();
	    if(type != ImagePlus.GRAY8 && type != ImagePlus.GRAY16 && type != ImagePlus.GRAY32)
		{
		ImageConverter t = new ImageConverter(imp);
		t.convertToGray8();
		imp.updateAndDraw();
		}
	    imp.show();
	    frame.toFront();
	    }
	     }
 
	     // Same as FINE: scale 1.0, with the other thickness buttons returned to the image colour.
	     if(((X=='f')||(X=='F'))&&(finestra==2))    	
	     	{
	     	fine.setBackground(Color.pink);		
		 if(immagine== "nero")
		 {
		 medio.setBackground(Color.black);
		 spesso.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 medio.setBackground(Color.white);
		 spesso.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 medio.setBackground(Color.yellow);
		 spesso.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 medio.setBackground(Color.blue);
		 spesso.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 medio.setBackground(Color.green);
		 spesso.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 medio.setBackground(Color.red);
		 spesso.setBackground(Color.red);
		 }
		   	
		 compute = true;
		 scale = "1.0";	 
	     	}
	 
	      // Same as MEDIO: scale 2.0.
	      if(((X=='m')||(X=='M'))&&(finestra==2))     
	      	{
	      	medio.setBackground(Color.pink);	
		 if(immagine== "nero")
		 {
		 fine.setBackground(Color.black);
		 spesso.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 fine.setBackground(Color.white);
		 spesso.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 fine.setBackground(Color.yellow);
		 spesso.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 fine.setBackground(Color.blue);
		 spesso.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 fine.setBackground(Color.green);
		 spesso.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 fine.setBackground(Color.red);
		 spesso.setBackground(Color.red);
		 }
		  
		 compute = true;	 
		 scale= "2.0";
	      	}	     
	   
	   // Same as SPESSO: scale 3.0.
	   if(((X=='s')||(X=='S'))&&(finestra==2))	
	   	{
		 spesso.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 fine.setBackground(Color.black);
		 medio.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 fine.setBackground(Color.white);
		 medio.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 fine.setBackground(Color.yellow);
		 medio.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 fine.setBackground(Color.blue);
		 medio.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 fine.setBackground(Color.green);
		 medio.setBackground(Color.green);
		 }
		if(immagine== "rosso")
		 {
		 fine.setBackground(Color.red);
		 medio.setBackground(Color.red);
		 }
		   		
		 compute = true;	 
		 scale = "3.0";	 	
	   	}
	   
	  // Same as BASSA: limits 12 and 16.
	  if(((X=='b')||(X=='B'))&&(finestra==2))	 
	  	{
		 bassa.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 alta.setBackground(Color.black);
		 media.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 alta.setBackground(Color.white);
		 media.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 alta.setBackground(Color.yellow);
		 media.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 alta.setBackground(Color.blue);
		 media.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 alta.setBackground(Color.green);
		 media.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 alta.setBackground(Color.red);
		 media.setBackground(Color.red);
		 }
		   	
		 val=true;
		 lower="12.0";
		 higher="16.0";		
	  	}
	  
	  // Same as MEDIA: limits 8 and 12.
	  if(((X=='n')||(X=='N'))&&(finestra==2))
	  	{
	  	media.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 alta.setBackground(Color.black);
		 bassa.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 alta.setBackground(Color.white);
		 bassa.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 alta.setBackground(Color.yellow);
		 bassa.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 alta.setBackground(Color.blue);
		 bassa.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 alta.setBackground(Color.green);
		 bassa.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 alta.setBackground(Color.red);
		 bassa.setBackground(Color.red);
		 }
		   	
		 val=true;
		 lower="8.0";
		 higher="12.0";	 	
	  	}
	    
	    // Same as ALTA: limits 2 and 6.
	    if(((X=='a')||(X=='A'))&&(finestra==2))
 	    {
		 alta.setBackground(Color.pink);
		 if(immagine== "nero")
		 {
		 media.setBackground(Color.black);
		 bassa.setBackground(Color.black);
		 }
		 if(immagine== "bianco")
		 {
		 media.setBackground(Color.white);
		 bassa.setBackground(Color.white);
		 }
		 if(immagine== "giallo")
		 {
		 media.setBackground(Color.yellow);
		 bassa.setBackground(Color.yellow);
		 }
		 if(immagine== "blu")
		 {
		 media.setBackground(Color.blue);
		 bassa.setBackground(Color.blue);
		 }
		 if(immagine== "verde")
		 {
		 media.setBackground(Color.green);
		 bassa.setBackground(Color.green);
		 }
		 if(immagine== "rosso")
		 {
		 media.setBackground(Color.red);
		 bassa.setBackground(Color.red);
		 }
		   	
		 val=true;
		 lower="2.0";
		 higher="6.0";	
	    }
	    
	    // Same as REIMPOSTA: back to the combination window, with both choices cleared.
	    if(((X=='r')||(X=='R'))&&(finestra==2))
	    {
		frame.dispose();
		init1();
		compute = false;
	    val=false;
		}
		// Same as INVERTI: swap the pair, repaint, and clear both choices.
		if(((X=='i')||(X=='I'))&&(finestra==2))
		{
		aux= sfondo;
		sfondo = immagine;
		immagine = aux;
		if(sfondo== "giallo")
   	    {
    	panel.setBackground(Color.yellow);
    	label1.setBackground(Color.yellow);
    	label2.setBackground(Color.yellow);
    	fine.setForeground(Color.yellow);
    	medio.setForeground(Color.yellow);
    	spesso.setForeground(Color.yellow);
    	bassa.setForeground(Color.yellow);
    	media.setForeground(Color.yellow);
	    alta.setForeground(Color.yellow);
    	crea.setForeground(Color.yellow);
    	reimposta.setForeground(Color.yellow);
    	inverti.setForeground(Color.yellow);
    	carica.setForeground(Color.yellow);
     	}
    	
    	if(sfondo== "bianco")
    	{
    	panel.setBackground(Color.white);
    	label1.setBackground(Color.white);
    	label2.setBackground(Color.white);
    	fine.setForeground(Color.white);
    	medio.setForeground(Color.white);
    	spesso.setForeground(Color.white);
    	bassa.setForeground(Color.white);
    	media.setForeground(Color.white);
	    alta.setForeground(Color.white);
    	crea.setForeground(Color.white);
    	reimposta.setForeground(Color.white);
    	inverti.setForeground(Color.white);
    	carica.setForeground(Color.white);
   	    }
    	
    	if(sfondo== "nero")
        {
        panel.setBackground(Color.black);
        label1.setBackground(Color.black);
        label2.setBackground(Color.black);
        fine.setForeground(Color.black);
        medio.setForeground(Color.black);
        spesso.setForeground(Color.black);
        bassa.setForeground(Color.black);
    	media.setForeground(Color.black);
	    alta.setForeground(Color.black);
    	crea.setForeground(Color.black);
          reimposta.setForeground(Color.black);
         inverti.setForeground(Color.black);
        carica.setForeground(Color.black);
        }
        
    	if(sfondo== "blu")
    	{
    	panel.setBackground(Color.blue);
    	label1.setBackground(Color.blue);
 	    label2.setBackground(Color.blue);
    	fine.setForeground(Color.blue);
    	medio.setForeground(Color.blue);
    	spesso.setForeground(Color.blue);
   	    bassa.setForeground(Color.blue);
    	media.setForeground(Color.blue);
	    alta.setForeground(Color.blue);
    	crea.setForeground(Color.blue);
    	reimposta.setForeground(Color.blue);
    	inverti.setForeground(Color.blue);
    	carica.setForeground(Color.blue);
    	}
        
    	if(sfondo== "verde")
    	{
        panel.setBackground(Color.green);
    	label1.setBackground(Color.green);
    	label2.setBackground(Color.green);
    	fine.setForeground(Color.green);
    	medio.setForeground(Color.green);
    	spesso.setForeground(Color.green);
    	bassa.setForeground(Color.green);
    	media.setForeground(Color.green);
	    alta.setForeground(Color.green);
	   crea.setForeground(Color.green);
	    reimposta.setForeground(Color.green);
	    inverti.setForeground(Color.green);
	    carica.setForeground(Color.green);
	    }
         
		if(sfondo== "rosso")
    	{
        panel.setBackground(Color.red);
        label1.setBackground(Color.red);
    	label2.setBackground(Color.red);
        fine.setForeground(Color.red);
    	medio.setForeground(Color.red);
    	spesso.setForeground(Color.red);
    	bassa.setForeground(Color.red);
    	media.setForeground(Color.red);
	    alta.setForeground(Color.red);
	    crea.setForeground(Color.red);
     	reimposta.setForeground(Color.red);
    	inverti.setForeground(Color.red);
    	carica.setForeground(Color.red);
    	}
		
		if(immagine== "blu")
    	{
        panel.setForeground(Color.blue);
        label1.setForeground(Color.blue);
    	label2.setForeground(Color.blue);
    	fine.setBackground(Color.blue);
    	medio.setBackground(Color.blue);
    	spesso.setBackground(Color.blue);
    	bassa.setBackground(Color.blue);
    	media.setBackground(Color.blue);
	    alta.setBackground(Color.blue);
    	crea.setBackground(Color.blue);
    	reimposta.setBackground(Color.blue);
    	inverti.setBackground(Color.blue);
    	carica.setBackground(Color.blue);
    	}
    	
    	if(immagine== "nero")
    	{
        panel.setForeground(Color.black);
        label1.setForeground(Color.black);
        label2.setForeground(Color.black);
    	fine.setBackground(Color.black);
    	medio.setBackground(Color.black);
    	spesso.setBackground(Color.black);
    	bassa.setBackground(Color.black);
    	media.setBackground(Color.black);
	    alta.setBackground(Color.black);
    	crea.setBackground(Color.black);
    	reimposta.setBackground(Color.black);
     	inverti.setBackground(Color.black);
    	carica.setBackground(Color.black);  
    	}
        
    	if(immagine== "bianco")
    	{
        panel.setForeground(Color.white);
    	label1.setForeground(Color.white);
    	label2.setForeground(Color.white);
   	    fine.setBackground(Color.white);
    	medio.setBackground(Color.white);
    	spesso.setBackground(Color.white);
    	bassa.setBackground(Color.white);
    	media.setBackground(Color.white);
	    alta.setBackground(Color.white);
	    crea.setBackground(Color.white);
    	reimposta.setBackground(Color.white);
    	inverti.setBackground(Color.white);
    	carica.setBackground(Color.white);
    	}
         
        if(immagine== "giallo")
    	{
        panel.setForeground(Color.yellow);
        label1.setForeground(Color.yellow);
    	label2.setForeground(Color.yellow);
    	fine.setBackground(Color.yellow);
    	medio.setBackground(Color.yellow);
    	spesso.setBackground(Color.yellow);
    	bassa.setBackground(Color.yellow);
	    media.setBackground(Color.yellow);
	    alta.setBackground(Color.yellow);
    	crea.setBackground(Color.yellow);
    	reimposta.setBackground(Color.yellow);
    	inverti.setBackground(Color.yellow);
    	carica.setBackground(Color.yellow);
    	}
        
        if(immagine== "verde")
    	{
        panel.setForeground(Color.green);
        label1.setForeground(Color.green);
    	label2.setForeground(Color.green);
    	fine.setBackground(Color.green);
    	medio.setBackground(Color.green);
    	spesso.setBackground(Color.green);
    	bassa.setBackground(Color.green);
    	media.setBackground(Color.green);
	    alta.setBackground(Color.green);
	    crea.setBackground(Color.green);
    	reimposta.setBackground(Color.green);
    	inverti.setBackground(Color.green);
    	carica.setBackground(Color.green);
      	}
        
        if(immagine== "rosso")
    	{
        panel.setForeground(Color.red);
        label1.setForeground(Color.red);
    	label2.setForeground(Color.red);
       	fine.setBackground(Color.red);
    	medio.setBackground(Color.red);
    	spesso.setBackground(Color.red);
    	bassa.setBackground(Color.red);
    	media.setBackground(Color.red);
	    alta.setBackground(Color.red);
        crea.setBackground(Color.red);
    	reimposta.setBackground(Color.red);
    	inverti.setBackground(Color.red);
    	carica.setBackground(Color.red);
    	}
    	// The repaint above erased the pink marks, so the flags are cleared to match.
    	compute = false;
	    val=false;
	    }
	 }
	

	/**
	 * Empty, because only typed characters are handled. It exists to satisfy the KeyListener
	 * interface.
	 */
	public void keyPressed(KeyEvent e) 
	{
	
	}

	public void keyReleased(KeyEvent e)
	{
	
	}
	
	
	
	/**
	 * Builds the coloured edge image from imp in four steps: gradient edges at the chosen scale,
	 * thresholding, conversion to RGB, then recolouring of pure black and pure white pixels. Every
	 * failure is caught at the end and reported in a dialog rather than thrown to the caller.
	 */
	public void createEdge()
	{
		try {
		    // imp is wrapped and converted to a FloatImage for filtering.
		    Image src = Image.wrap(imp);
		    Image img = new FloatImage(src);
		    boolean lowerGiven = true;
		    boolean higherGiven = true;
    		// Get filter scale
	    	try {
	    	// For example, "2.0" from MEDIO gives a scaleval of 2.0.
	    	scaleval = Double.parseDouble(scale);
		    } catch(Exception x) {
		        // The outer catch (Exception) also catches this and the two threshold errors
		        // below, so the user sees its message instead of this text.
		        throw new IllegalArgumentException("Invalid smoothing scale value");
	        }
		   
		    // Get optional lower limit
		    try {
		    // With an empty string, lowval keeps its earlier value, but lowerGiven is false, so
		    // that value goes unused.
		    if(lower.equals("")) {
		    lowerGiven = false;
		    } else lowval = Double.parseDouble(lower);
		    } catch(Exception x) {
		    throw new IllegalArgumentException("Invalid lower threshold value");
		    }
		    // Get optional higher limit
		    try {
		    if(higher.equals("")) {
		    higherGiven = false;
		    } else highval = Double.parseDouble(higher);
		    } catch(Exception x) {
		    throw new IllegalArgumentException("Invalid higher threshold value");
		    }

		// The aspects are saved first. If FJ_Options.isotropic is false, filtering runs with
		// default aspects. They are restored afterwards so the result carries the original
		// aspects.
		Aspects aspects = img.aspects();
		if(! FJ_Options.isotropic) img.aspects(new Aspects());
		Edges edges = new Edges();
		edges.debug(FJ_Options.debug);
		edges.separate(FJ_Options.separate);
		img = edges.run(img,scaleval,suppress);
		img.aspects(aspects);

		// Initiate thresholding
		int sel = 0;
		// sel uses the tens digit for the lower limit and the units digit for the higher one. With
		// lower 8 and higher 12, sel is 11, so hysteresis(img, 8, 12) runs. Only a lower limit
		// gives 10, a hard threshold at lowval. With neither, sel is 0, no case matches, and the
		// edge image stays unthresholded.
		if(lowerGiven) sel += 10;
		if(higherGiven) sel += 1;
		Thresholder thresholder = new Thresholder();
		thresholder.debug(FJ_Options.debug);
		switch(sel) {
		case 1: thresholder.hard(img,highval); break;
		case 10: thresholder.hard(img,lowval); break;
		case 11: thresholder.hysteresis(img,lowval,highval); break;
		}

		// Complete result visualization
		ImagePlus endresult = img.imageplus();
		// The result keeps the spatial unit of the loaded image.
		endresult.getCalibration().setUnit(imp.getCalibration().getUnit());
		ImageProcessor ip = endresult.getProcessor();
		// w is the row stride used to index pixels in the recolouring loops below.
		int w = ip.getWidth();
		int h = ip.getHeight();
		double[] extrema = img.extrema();
		// The display range is set to the image's own extrema, so the RGB conversion below maps
		// the smallest value to 0 and the largest to 255 in each channel.
		ip.setMinAndMax(extrema[0],extrema[1]);
		boolean Image5Dclass = false;
		// Image5D handling is used only when that class can be loaded. A lookup failure just
		// leaves the flag false.
		try { Class.forName("Image5D"); Image5Dclass = true; }
		catch(Exception x) { }
		if(Image5Dclass) {
		    Dimensions dim = img.dimensions();
		    // Conversion happens only when either count is above 1. Single images are shown
		    // unchanged.
		    if(dim.t>1 || dim.s>1) endresult = I5DResource.convert(endresult,true);
		}
			
		// The changes flag comes from FJ_Options.asksave.
		endresult.changes = FJ_Options.asksave;
		// The rectangle comes from the processor before conversion. With no selection set, it
		// covers the whole image, so every pixel is visited.
		Rectangle roi = ip.getRoi();
		ImageConverter con = new ImageConverter(endresult);
		// After this conversion the pixels are packed ints with red in bits 16 to 23, green in
		// bits 8 to 15 and blue in bits 0 to 7, which makes the int[] cast below valid.
		con.convertToRGB();
		pixels = (int[])endresult.getProcessor().getPixels();
		
		// Black background pixels take the background colour
		if(sfondo=="verde")
	{
	// The loop walks the rectangle row by row with index y*w + x. For example, pixel (3, 2) in an
	// image 100 pixels wide is at index 203.
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
                 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 // Only a pixel with all three channels at 0 matches; the nested ifs act as one
                 // condition. The new colour is repacked as red<<16 + green<<8 + blue, so green
                 // becomes 0x00FF00. Gray pixels between black and white are left as they are.
                 if(r==0)
                 if(g==0)
                 if(b==0) 
                 {
                 r=0;
                 g=255;
                 b=0;
                 sfondo="verde";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
	}
	
	// Pure black becomes 0xFF0000.
	if(sfondo=="rosso")
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
                 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==0)
                 if(g==0)
                 if(b==0) 
                 {
                 r=255;
                 g=0;
                 b=0;
                 sfondo="rosso";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
	}
	
	// Pure black becomes 0x0000FF.
	if(sfondo=="blu")	
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
                 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==0)
                 if(g==0)
                 if(b==0) 
                 {
                 r=0;
                 g=0;
                 b=255;
                 sfondo="blu";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
	}
	
	// White backgrounds use 254 for red, giving 0xFEFFFF. The white-edge pass below tests for
	// exactly 255 in each channel, so it will not mistake this background for an edge.
	if(sfondo=="bianco")
	{	
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
            	 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==0)
                 if(g==0)
                 if(b==0) 
                 {
                 // For example, with sfondo bianco and immagine nero, a black pixel becomes (254,
                 // 255, 255) and then fails the r == 255 test, while a true white edge pixel
                 // becomes (0, 0, 0).
                 r=254;
                 g=255;
                 b=255;
                 sfondo="bianco";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
    }
	// Pure black becomes 0xFFFF00.
	if(sfondo=="giallo")
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
            	 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==0)
                 if(g==0)
                 if(b==0) 
                 {
                 r=255;
                 g=255;
                 b=0;
                 sfondo="giallo";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
    }
    
    // A black background writes black back, so the pixels keep their values.
    if(sfondo=="nero")
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
            	 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==0)
                 if(g==0)
                 if(b==0) 
                 {
                 r=0;
                 g=0;
                 b=0;
                 sfondo="nero";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
    }
    
	// White edge pixels take the image colour
	if(immagine=="verde")	
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
                 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 // This pass runs after the background pass, so it sees background pixels already
                 // recoloured. Only (255, 255, 255) matches. For immagine verde it becomes
                 // 0x00FF00.
                 if(r==255)
                 if(g==255)
                 if(b==255) 
                 {
                 r=0;
                 g=255;
                 b=0;
                 immagine="verde";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
	}
	
	// For example, 0xFFFFFF becomes 0xFF0000 for a red image colour.
	if(immagine=="rosso")	
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
                 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==255)
                 if(g==255)
                 if(b==255) 
                 {
                 r=255;
                 g=0;
                 b=0;
                 immagine="rosso";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
	}
	
	// White edge pixels become 0x0000FF.
	if(immagine=="blu")	
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
                 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==255)
                 if(g==255)
                 if(b==255) 
                 {
                 r=0;
                 g=0;
                 b=255;
                 immagine="blu";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
	}
	
	// White edges stay white; the loop writes back the same value.
	if(immagine=="bianco")
	{	
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
            	 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==255)
                 if(g==255)
                 if(b==255) 
                 {
                 r=255;
                 g=255;
                 b=255;
                 immagine="bianco";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
    }
	// White edge pixels become 0xFFFF00.
	if(immagine=="giallo")
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
            	 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==255)
                 if(g==255)
                 if(b==255) 
                 {
                 r=255;
                 g=255;
                 b=0;
                 immagine="giallo";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
    }
    
    // White edge pixels become 0x000000, which is how the white and yellow background pairs get
    // black edges.
    if(immagine=="nero")
	{
	for (int y=roi.y; y<(roi.y+roi.height); y++) {
            int offset=y*w;
      		for (int x=roi.x; x<(roi.x+roi.width); x++) {
            	 int i=offset+x;
            	 int value = pixels[i];
                 r = (value&0xff0000)>>16; // red
                 g = (value&0x00ff00)>>8;  // green
                 b = value&0x0000ff;       // blue
                 if(r==255)
                 if(g==255)
                 if(b==255) 
                 {
                 r=0;
                 g=0;
                 b=0;
                 immagine="nero";
            	 pixels[i] = ((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff);}
            	}
    }
    }
    
		// Every run opens a new window with this title; earlier results stay open.
		endresult.setTitle("IPOImmagine");
		endresult.show();
		}
		
		 catch(OutOfMemoryError e) {
		    // Running out of memory during filtering or conversion is reported here instead of
		    // ending the plugin.
		    error("Not enough memory for this operation");
		}
		 catch (Exception e)
		{
		// Any other exception, including the three parse errors thrown above, gets this message,
		// and the settings window is brought back in front.
		error("Non \u00e8 stata aperta alcuna immagine");
		frame.toFront();
		}
	}

	/**
	 * Every message shares one dialog title, and a full stop is added to the text.
	 */
	private void error(String message) {
	    msg.error("IPO_Edges: Errore",message + ".");
	}

	/**
	 * Creates a 200x100 button with a white face, black text and a 40-point font, listening for
	 * clicks and keys, with its ID stored as its name. The caller must add it to a panel.
	 */
	JButton makeButton(String label, int i, int x, int y) {
	JButton b = new JButton(label);
	b.setBackground(Color.white);
	b.setForeground(Color.black);
	b.addActionListener(this);
	b.addKeyListener(this);
	b.setName(""+i);
	b.setFont(new Font("Helvetica", Font.PLAIN, 40));
        b.setBounds(x, y, buttonWidth, buttonHeight);
        return b;
    }
    
    /**
     * Like makeButton, but 350x50 with a 28-point font, and it adds itself to panel. For that
     * reason panel must exist before this is called.
     */
    JButton makeButton2(String label, int i, int x, int y) {
		JButton b2 = new JButton(label);
		b2.setBackground(Color.white);
		b2.setForeground(Color.black);
		b2.addActionListener(this);
		b2.addKeyListener(this);
		b2.setName(""+i);
		b2.setFont(new Font("Helvetica", Font.PLAIN, 28));
        b2.setBounds(x, y, buttonWidth2, buttonHeight2);
        panel.add(b2);
        return b2;
    }
    
    /**
     * Like makeButton, with a 70-point font for the single-digit combination labels. It does not
     * add itself to a panel; init1 does that.
     */
    JButton makeButton3(String label, int i, int x, int y) {
		JButton b = new JButton(label);
		b.setBackground(Color.white);
		b.setForeground(Color.black);
		b.addActionListener(this);
		b.addKeyListener(this);
		b.setName(""+i);
		b.setFont(new Font("Helvetica", Font.PLAIN, 70));
        b.setBounds(x, y, buttonWidth, buttonHeight);
        return b;
        }

	/**
	 * Only turns on debug logging according to FJ_Options and checks the ImageJ version. The
	 * windows are already built by the constructor before this runs, so returning early here does
	 * not close them.
	 */
	public void run(String arg) {

		msg.debug(FJ_Options.debug);
		msg.debug("FeatureJ 1.3.0: Edges");

		if(IJ.versionLessThan("1.35i")) return;
	}

	/**
	 * The superclass handles the close first, then the static reference is cleared.
	 */
	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		instance = null;
	}
	
}
