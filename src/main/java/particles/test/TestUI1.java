/*
 * Runs a Swing front end for a 2D particle simulation and drives that simulation from its own
 * thread. The constructor builds a control side panel, a drawing canvas and a bottom status bar,
 * registers this one object as the listener for all of them, and main then starts run() on a new
 * thread. Each pass of run() advances the universe by calcsPerFrame steps of calcTime, repaints,
 * sleeps for the frame delay and shows the achieved frame rate. Event handlers on the Swing thread
 * change the fields run() reads (running, timing values, pan shift, painter coefficients) and take
 * universe.PARTICLES_LOCK when they change particles. Particles can be loaded from XML or RAW
 * files and saved, and the canvas can be written as an image in any format ImageIO can write.
 */
package particles.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import particles.api.GlobalHomogenousField;
import particles.api.Particle;
import particles.api.ParticlePainter;
import particles.api.ParticleUniverse;
import particles.api.files.ParticleFileParser;
import particles.api.files.ParticleFileTransformer;

/**
 * Handlers do not keep a separate listener per control: each one compares the event source (or
 * action command) with the fields of side and bottom and branches on the match.
 */
public class TestUI1 implements Runnable,
		ActionListener,
		ChangeListener,
		ItemListener,
		TableModelListener,
		ComponentListener,
		MouseListener,
		MouseMotionListener,
		KeyListener,
		WindowListener {

	/**
	 * Drawn through the overridden update, which renders into img and then copies img to the
	 * screen.
	 */
	JPanel canvas;
	TestUI1SidePanel side = new TestUI1SidePanel();
	TestUI1BottomPanel bottom = new TestUI1BottomPanel();
	/**
	 * Serves as the simulation state and also as the model behind the particle and field tables in
	 * the side panel.
	 */
	TableModelParticleUniverse universe;

	/**
	 * Off-screen image matching the canvas size; componentResized replaces it and img_g together,
	 * so the two always refer to the same image.
	 */
	BufferedImage img;
	Graphics img_g;


	/**
	 * Seconds to sleep after each frame, 1/fps; stateChanged sets it to 0 once fps reaches 1000,
	 * and run() then skips the sleep.
	 */
	double delay;
	/**
	 * Time step per calculation, frameCalcTime / calcsPerFrame; for example 40 ms of simulated
	 * time per frame split over 4 calculations gives 0.01 per step.
	 */
	double calcTime;
	double frameCalcTime;
	int fps;
	int calcsPerFrame;
	/**
	 * False while the canvas has a zero width or height or is hidden; refresh then skips painting
	 * but still repaints the tables.
	 */
	boolean shown = true;

	/**
	 * Written by pauseSimulation and continueSimulation on the Swing thread and polled by run() on
	 * the simulation thread.
	 */
	boolean running = true;
	/**
	 * Passed to universe.repaint on every refresh.
	 */
	boolean clear = true;
	/**
	 * trail and color are read by MyPainter for every particle it draws.
	 */
	boolean trail = true;
	boolean color = true;
	Color bgcolor = Color.BLACK;

	MyPainter painter;

	boolean mousePressed = false;
	/**
	 * Particle placed by the latest canvas press; while paused, a drag sets its velocity, and
	 * run() drops the reference as soon as the simulation runs.
	 */
	Particle currentParticle = null;

	/**
	 * frame holds the single-window layout; sideFrame and canvasFrame hold the two-window layout.
	 * Each switch disposes the old frames and builds new ones.
	 */
	JFrame frame;
	JFrame sideFrame;
	JFrame canvasFrame;

	JDialog aboutDialog;

	JSplitPane splitPane;

	JMenuBar menuBar;
	JButton windowLayoutButton;
	ImageIcon separateWindowsImg;
	ImageIcon uniteWindowsImg;



	/**
	 * Velocity per pixel of drag: dragging 5 px away from a new particle gives it a speed of 50.
	 */
	final double veloDragCoeff = 10.;

	/**
	 * Separate slider models for velocity and acceleration colouring, range 0 to 500, so each mode
	 * keeps its own slider position when the radio buttons swap the slider's model.
	 */
	BoundedRangeModel velRangeModel = new DefaultBoundedRangeModel( 20, 0, 0, 500 );
	BoundedRangeModel accelRangeModel = new DefaultBoundedRangeModel( 50, 0, 0, 500 );
	/**
	 * Slider value 20 in velocity mode gives velCoeff 2.0, so a speed of 40 adds 80 to the red
	 * channel.
	 */
	final double velColorSliderCoeff = 0.1;
	final double accelColorSliderCoeff = 1.;

	/**
	 * Last mouse position seen, used by mouseDragged to compute the pan delta between two events.
	 */
	int lastMouseX = 0;
	int lastMouseY = 0;
	/**
	 * Pan offset in screen pixels; mouse coordinates minus this shift give universe coordinates.
	 */
	int xShift = 0;
	int yShift = 0;




	/**
	 * Builds and shows the UI and wires every listener; the order matters, since listeners that
	 * call refresh are added only after the universe exists.
	 */
	public TestUI1() {
		frame = new JFrame( "Částice" );
		sideFrame = new JFrame( "Částice - nastavení" );
		canvasFrame = new JFrame( "Částice - plátno" );


		// paint draws the universe straight onto whatever Graphics it receives, so the same code
		// serves the screen and the off-screen image.
		canvas = new JPanel() {
			@Override
			public void update( Graphics g ) {
				// update renders the universe into the off-screen image and then copies it to the
				// screen. saveImage renders into the same image before writing it.
				paint( img_g );
				g.drawImage( img, 0, 0, this );
			}

			@Override
			public void paint( Graphics g ) {
				universe.paint( g );
			}
		};

		splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, side, canvas );
		splitPane.setOneTouchExpandable( true );

		// Icons for the layout button are loaded as class resources from this class's package.
		separateWindowsImg = new ImageIcon( this.getClass().getResource( "separateWindows.png" ) );
		uniteWindowsImg = new ImageIcon( this.getClass().getResource( "uniteWindows.png" ) );

		menuBar = new JMenuBar();
		JMenu helpMenu = new JMenu( "Nápověda" );

		JMenuItem helpItem = new JMenuItem( "Popis na webu" );
		helpItem.setActionCommand( "help" );
		helpItem.addActionListener( this );
		JMenuItem aboutItem = new JMenuItem( "O programu..." );
		aboutItem.setActionCommand( "about" );
		aboutItem.addActionListener( this );

		helpMenu.add( helpItem );
		helpMenu.add( aboutItem );

		menuBar.add( helpMenu );
		// The button's action command alternates between "separateWindows" and "uniteWindows", and
		// actionPerformed chooses the layout from it.
		windowLayoutButton = new JButton( separateWindowsImg );
		windowLayoutButton.setActionCommand( "separateWindows" );
		menuBar.add( windowLayoutButton );

		// sideFrame and canvasFrame were created above, so showOneFrame can dispose them on this
		// first call.
		showOneFrame();




		canvas.addComponentListener( this );
		canvas.addMouseListener( this );
		canvas.addMouseMotionListener( this );


		// Created only after showOneFrame has packed and shown the frame, so the canvas size read
		// here comes from layout; BufferedImage rejects a zero dimension.
		img = new BufferedImage( canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB );
		img_g = img.getGraphics();

		painter = new MyPainter();

		// Whichever colour mode is selected adopts the slider's current model, so the position set
		// on the slider in the panel is kept for that mode.
		if( side.velocityColorRadio.isSelected() ) {
			velRangeModel = side.colorSlider.getModel();
		} else {
			accelRangeModel = side.colorSlider.getModel();
		}

		// These match the formulas in stateChanged: velCoeff is the slider value times 0.1 and
		// accelCoeff is the value times 1. accelCoeff takes the acceleration model's value, 50,
		// which the slider shows once acceleration colouring is chosen.
		painter.velCoeff = side.colorSlider.getValue() / 10.;
		painter.accelCoeff = accelRangeModel.getValue() * accelColorSliderCoeff;
		// Trail slider value 50 gives trailCoeff 0.5; a particle moving at (40, 0) then draws a
		// trail reaching 20 px behind it.
		painter.trailCoeff = side.trailSizeSlider.getValue() / 100.;

		universe = new TableModelParticleUniverse( canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB, bgcolor );
		// One homogeneous field of zero force, which the field table sets (a uniform wind or gravity).
		universe.addField( new GlobalHomogenousField( 0, 0 ) );
		// The tables show the universe's own models, and tableChanged listens on the particle
		// model so that edits made in the table trigger a refresh.
		side.particleTable.setModel( universe.getModel() );
		side.globalFieldTable.setModel( universe.getGlobalFieldModel() );

		windowLayoutButton.addActionListener( this );

		side.fpsSpin.addChangeListener( this );
		side.calcSpinner.addChangeListener( this );
		side.frameCalcTimeSpinner.addChangeListener( this );
		side.gravConstSpinner.addChangeListener( this );

		side.colorCheck.addItemListener( this );
		side.velocityColorRadio.addActionListener( this );
		side.accelColorRadio.addActionListener( this );
		side.colorSlider.addChangeListener( this );
		side.trailCheck.addItemListener( this );
		side.trailSizeSlider.addChangeListener( this );
		side.clearCheck.addItemListener( this );
		side.bounceOffBoundsCheck.addItemListener( this );

		side.addParticleButton.addActionListener( this );
		side.removeParticleButton.addActionListener( this );
		side.clearUniverseButton.addActionListener( this );
		side.reverseButton.addActionListener( this );
		side.reverseAllButton.addActionListener( this );
		side.particleTable.getModel().addTableModelListener( this );

		side.openParticleFileButton.addActionListener( this );
		side.saveParticleFileButton.addActionListener( this );
		side.saveImageButton.addActionListener( this );


		bottom.pauseButton.addActionListener( this );
		bottom.moveToggle.addMouseListener( this );
		bottom.moveToggle.addActionListener( this );
		bottom.addToggle.addActionListener( this );



		// The slider starts on the velocity model, which matches the initial PAINTER_VELOCITY
		// painter type.
		side.colorSlider.setModel( velRangeModel );

		// The casts expect the side panel's spinners to hold Integer values (fps, calculations,
		// milliseconds) and Double for the gravitational constant; for example 25 fps gives a
		// delay of 0.04 s.
		fps = (Integer)side.fpsSpin.getValue();
		delay = 1.d / fps;
		calcsPerFrame = (Integer)side.calcSpinner.getValue();
		// The spinner is in milliseconds, so 40 becomes 0.04 s of simulated time per frame.
		frameCalcTime = (Integer)side.frameCalcTimeSpinner.getValue() / 1000.d;
		calcTime = frameCalcTime / calcsPerFrame;
		universe.setGravitationalConstant( (Double)side.gravConstSpinner.getValue() );
		universe.setPaintMode( ParticleUniverse.PAINT_ALL );



		// Modal, undecorated about dialog showing the splash image; any mouse press or key on it
		// closes it through the mouse and key handlers.
		aboutDialog = new JDialog( frame, true );
		aboutDialog.setUndecorated(true);

		JLabel image = new JLabel( new ImageIcon( Toolkit.getDefaultToolkit().createImage( getClass().getResource( "casticeSplash.jpg" ) ) ) );
		aboutDialog.setContentPane( image );
		aboutDialog.setBounds( aboutDialog.getX(), aboutDialog.getY(), 298, 421 );
		// The position comes from the frame's size alone: half the frame's width minus half the
		// dialog's width, and the same for height.
		aboutDialog.setLocation( frame.getWidth()/2 - aboutDialog.getWidth()/2, frame.getHeight()/2 - aboutDialog.getHeight()/2 );


		aboutDialog.addMouseListener( this );
		aboutDialog.addKeyListener( this );

		canvas.setCursor( new Cursor( Cursor.CROSSHAIR_CURSOR ) );
	}
	


	/**
	 * A look-and-feel failure is ignored and the default stays; the UI is built on the event
	 * thread and the loop then runs on a separate thread so the event thread stays free.
	 */
	public static void main( String[] args ) {
		try {
			UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
		} catch ( Exception e ) {
		}

		EventQueue.invokeLater( new Runnable() {
			public void run() {

				Thread t = new Thread( new TestUI1() );
				t.start();
			}
		} );
	}

	/**
	 * Never returns. While paused it spins with Thread.yield instead of sleeping; while running it
	 * times each frame from before the steps until after the sleep.
	 */
	@Override
	public void run() {
		while( true ) {
			if( !running ) {
				Thread.yield();
				continue;
			}

			if( running ) {
				// Clearing currentParticle here means drag-to-set-velocity applies only to a
				// particle placed while the simulation was paused.
				if( currentParticle != null ) {
					currentParticle = null;
				}
				
				long frameStartTime = System.currentTimeMillis();

				for( int i = 0; i < calcsPerFrame; i++ ) {
					universe.nextStep( calcTime );
				}
				refresh();

				// The sleep comes on top of the time spent calculating, so the real rate is below
				// fps; it is skipped when delay is 0 or maximum fps is checked.
				if( delay > 0 && !side.maximumFpsCheck.isSelected() ) {
					try {
						Thread.sleep( (long)( delay * 1000 ) );
					} catch( InterruptedException ex ) {
						ex.printStackTrace();
					}
				}

				long frameEndTime = System.currentTimeMillis();
				long frameTime = ( frameEndTime - frameStartTime );

				// A frame under 1 ms would divide by zero below, so it is reported as infinite fps
				// at 100 % and the loop goes on.
				if( frameTime == 0 ) {
					bottom.fpsProgress.setString( "nekonečné fps" );
					bottom.fpsProgress.setValue( 100 );
					continue;
				}

				// Integer division of milliseconds: a 30 ms frame gives 1000 / 30 = 33.
				double realFPS = 1000 / frameTime;
				bottom.fpsProgress.setString( realFPS + " fps" );

				// Achieved rate as a percentage of the target, capped at 100: 33 real fps against
				// a target of 25 is 132, shown as 100.
				int fpsPercent = (int)( realFPS / fps * 100d );
				if( fpsPercent > 100 ) {
					fpsPercent = 100;
				}
				bottom.fpsProgress.setValue( fpsPercent );
			}
		}
	}

	/**
	 * Redraws the universe and schedules a canvas repaint only while the canvas is visible; the
	 * tables are repainted every time so their values follow the simulation.
	 */
	private void refresh() {
		if( shown ) {
			universe.repaint( clear );
			canvas.repaint();
		}
		side.particleTable.repaint();
		side.globalFieldTable.repaint();
	}

	/**
	 * Replaces all particles inside PARTICLES_LOCK, so code that takes the same lock sees either
	 * the old list or the new one, never a half-filled list.
	 */
	private void setParticleList(List<Particle> pts) {
		synchronized( universe.PARTICLES_LOCK ) {
			universe.clearParticles();
			for( Particle p : pts ) {
				universe.addParticle( p );
			}
		}
	}
	/**
	 * Lets the user pick a file and loads it into the universe, first as XML and, if SAX parsing
	 * fails, again as RAW. Parser messages collect in errSb and end up in a non-modal status
	 * window; the simulation is paused at the end whether loading worked or not.
	 */
	private void openParticles() {
		JDialog dialog = new JDialog( frame, true );
		JFileChooser fc = new JFileChooser();

		fc.setApproveButtonText( "Otevřít" );
		fc.setDialogTitle( "Vyberte soubor, který chcete otevřít" );
		int answer = fc.showOpenDialog( dialog );
		File selFile = fc.getSelectedFile();

		if( answer != JFileChooser.APPROVE_OPTION || selFile == null ) {
			return;
		}

		StringBuffer errSb = new StringBuffer();
		boolean showStatusWindow = true;
		JDialog statusDlg = null;
		JTextArea statusArea = new JTextArea( "Otevírám soubor..." );
		if( showStatusWindow ) {
			statusDlg = new JDialog( frame, "Otevírám soubor...", false );
			statusArea.setPreferredSize( new Dimension( 400, 200 ) );
			JScrollPane statusScroll = new JScrollPane( statusArea );
			statusDlg.add( statusScroll );
			statusDlg.pack();
			statusDlg.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
			statusDlg.setVisible( true );
		}


		List<Particle> particles = null;
		try {
			// read as XML first
			particles = ParticleFileParser.parse( selFile, errSb, painter, ParticleFileParser.TYPE_XML );

			if( particles == null ) {
				JOptionPane.showMessageDialog( frame, "Nastala chyba při otevírání souboru.", "Chyba", JOptionPane.ERROR_MESSAGE );
			} else {
				setParticleList( particles );
			}

		} catch( FileNotFoundException ex ) {
			JOptionPane.showMessageDialog( frame, "Soubor nebyl nalezen.", "Chyba", JOptionPane.ERROR_MESSAGE );
		} catch( IOException ex ) {
			String errmsg = "Nastala následující chyba při čtení souboru. Oznamte mi ji, prosím. \n" + ex.getMessage();
			if( errSb != null ) {
				errSb.append( "\n" + errmsg );
			} else {
				JOptionPane.showMessageDialog( frame, errmsg, "Chyba IOException", JOptionPane.ERROR_MESSAGE );
			}
		} catch ( SAXException ex ) {
			if( errSb != null ) {
				errSb.append( "\nNastala chyba při čtení souboru jako XML.\nPodrobnosti naleznete v chybové konzoli.\nPokusím se soubor přečíst jako RAW." );
			} else {
				JOptionPane.showMessageDialog( frame, "\nNastala chyba při čtení souboru jako XML. Pokusím se soubor přečíst jako RAW. Podrobnosti:\n" + ex.getMessage(), "Chyba IOException", JOptionPane.ERROR_MESSAGE );
			}

			try {
				// fall back to the RAW format
				particles = ParticleFileParser.parse( selFile, errSb, painter, ParticleFileParser.TYPE_RAW );

				if( particles == null ) {
					JOptionPane.showMessageDialog( frame, "Nastala chyba při otevírání souboru.", "Chyba", JOptionPane.ERROR_MESSAGE );
				} else {
					setParticleList( particles );
				}
			} catch( FileNotFoundException ex2 ) {
				JOptionPane.showMessageDialog( frame, "Soubor nebyl nalezen.", "Chyba", JOptionPane.ERROR_MESSAGE );
			} catch ( SAXException ex2 ) {
				ex2.printStackTrace();
			} catch( IOException ex2 ) {
				String errmsg = "Nastala následující chyba při čtení souboru. Oznamte mi ji, prosím. \n" + ex2.getMessage();
				if( errSb != null ) {
					errSb.append( "\n" + errmsg );
				} else {
					JOptionPane.showMessageDialog( frame, errmsg, "Chyba IOException", JOptionPane.ERROR_MESSAGE );
				}
			}
		}



		try {
			// particles is set only when the file was read, whether as XML or as RAW.
			if( particles != null ) {
				errSb.append( "\nSoubor otevřen." );
			}
			statusArea.setText( statusArea.getText() + errSb.toString() );
			refresh();

		} catch( NullPointerException e ) {
			;
		}

		// Pausing lets the user see the loaded particles before they move.
		pauseSimulation();
	}
	/**
	 * Writes all particles to a chosen file; the run state is saved first and restored on every
	 * path, including cancel, so a paused simulation stays paused.
	 */
	private void saveParticles() {
		boolean wasRunning = running;
		pauseSimulation();

		JDialog dialog = new JDialog( frame, true );
		JFileChooser fc = new JFileChooser() {
			// Asks before overwriting an existing file; a No answer returns without approving, so
			// the chooser stays open for another choice.
			@Override
			public void approveSelection() {
				File file = this.getSelectedFile();
				if( file != null && file.exists() ) {
					int answer = showSaveDisplayQuestion( file );
					if( answer == JOptionPane.NO_OPTION ) {
						return;
					}
				}
				super.approveSelection();
			}
		};

		fc.setApproveButtonText( "Uložit" );
		fc.setDialogTitle( "Vyberte, kam chcete soubor uložit." );
		int answer = fc.showSaveDialog( dialog );
		File selFile = fc.getSelectedFile();

		if( answer != JFileChooser.APPROVE_OPTION || selFile == null ) {
			if( wasRunning ) {
				continueSimulation();
			}
			return;
		}
		
		try {
			// Writes the list the universe hands out as a clone rather than its live list.
			ParticleFileTransformer.transformToFile( universe.getParticleListClone(), selFile );
		} catch( FileNotFoundException ex ) {
			JOptionPane.showMessageDialog( null, "Soubor nebyl nalezen.", "Neuloženo", JOptionPane.ERROR_MESSAGE );
		} catch( IOException ex ) {
			JOptionPane.showMessageDialog( null, "Nepodařilo se zapsat do souboru. Podrobnosti:\n" + ex.getMessage(), "Neuloženo", JOptionPane.ERROR_MESSAGE );
		} catch( ParserConfigurationException ex ) {
			JOptionPane.showMessageDialog( null, "Nepodařilo se vytvořit obsah souboru. Podrobnosti:\n" + ex.getMessage(), "Neuloženo", JOptionPane.ERROR_MESSAGE );
		}

		if( wasRunning ) {
			continueSimulation();
		}
	}
	/**
	 * Writes the current canvas as an image. The chooser offers one filter per distinct ImageIO
	 * writer format, the chosen filter supplies a missing extension, and the run state is restored
	 * afterwards as in saveParticles.
	 */
	private void saveImage() {
		boolean wasRunning = running;
		pauseSimulation();

		JDialog dialog = new JDialog( frame, true );
		JFileChooser fc = new JFileChooser() {
			@Override
			public void approveSelection() {
				File file = this.getSelectedFile();
				if( file != null && file.exists() ) {
					int answer = showSaveDisplayQuestion( file );
					if( answer == JOptionPane.NO_OPTION ) {
						return;
					}
				}
				super.approveSelection();
			}
		};
		fc.setApproveButtonText( "Uložit" );
		fc.setDialogTitle( "Vyberte, kam chcete obrázek uložit." );
		// With the all-files filter turned off, getFileFilter always returns one of the format
		// filters added below, whose toString is its extension.
		fc.setAcceptAllFileFilterUsed( false );

		String[] suppExts = ImageIO.getWriterFormatNames();
		String[] uniSuppExts = unique( suppExts );

		// Each filter accepts directories, so the user can browse, and files whose lowercase
		// extension equals its format.
		for( final String suppExt : uniSuppExts ) {

			fc.addChoosableFileFilter( new FileFilter() {
				@Override
				public boolean accept( File f ) {
					if( f.isDirectory() ) {
						return true;
					}

					String ext = getExtension( f );
					if( ext != null ) {
						if( ext.equals( suppExt ) ) {
							return true;
						}
						return false;
					}
					return false;
				}

				@Override
				public String getDescription() {
					return "Obrázky " + suppExt.toUpperCase();
				}

				@Override
				public String toString() {
					return suppExt;
				}
			} );
		}


		int answer = fc.showSaveDialog( dialog );
		File selFile = fc.getSelectedFile();

		if( answer != JFileChooser.APPROVE_OPTION || selFile == null ) {
			if( wasRunning ) {
				continueSimulation();
			}
			return;
		}

		// append the extension of the chosen filter when the name has none
		String ext = getExtension( selFile );
		FileFilter ff = fc.getFileFilter();
		if( ext == null || ext.trim() == "" ) {
			// For example, a name "picture" with the png filter selected becomes "picture.png".
			selFile = new File( selFile.getAbsolutePath() + "." + ff.toString().toLowerCase() );
			ext = getExtension( selFile );
		}
		
		String format = ext;
		if( format != null ) {
			boolean writerNotFound = false;
			// Renders the universe into img first, because a paused loop may not have drawn the
			// latest state.
			canvas.paint( img_g );
			try {
				// ImageIO.write returns false when no writer matches the format name, so the
				// upper-case spelling is tried before reporting the format as unsupported.
				writerNotFound = !ImageIO.write( img, format.toLowerCase(), selFile );
				if( writerNotFound ) {
					writerNotFound = !ImageIO.write( img, format.toUpperCase(), selFile );
				}
			} catch( FileNotFoundException ex ) {
				JOptionPane.showMessageDialog( null, "Soubor nebyl nalezen. Detaily:\n" + ex.getMessage(), "Neuloženo", JOptionPane.ERROR_MESSAGE );
			} catch( IOException ex ) {
				JOptionPane.showMessageDialog( null, "Nepodařilo se zapsat do souboru. Detaily:\n" + ex.getMessage(), "Neuloženo", JOptionPane.ERROR_MESSAGE );
			}

			if( writerNotFound ) {
				JOptionPane.showMessageDialog( null, "Tento formát obrázku není podporován.", "Neuloženo", JOptionPane.ERROR_MESSAGE );
			}
		}





		if( wasRunning ) {
			continueSimulation();
		}
	}
	/**
	 * Returns the lowercase text after the last dot, or null when there is no dot, the dot comes
	 * first or the dot comes last: "a.PNG" gives "png", "x.tar.gz" gives "gz", ".hidden" and
	 * "file." give null.
	 */
	public static String getExtension( File f ) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf( '.' );

		if( i > 0 && i < s.length() - 1 ) {
			ext = s.substring( i+1 ).toLowerCase();
		}
		return ext;
	}
	/**
	 * Lowercases every name and keeps the first occurrence in the original order, so {"png",
	 * "PNG", "jpg"} becomes {"png", "jpg"}.
	 */
	public static String[] unique( String[] strings ) {
		Set<String> set = new LinkedHashSet<String>();

		for( int i = 0; i < strings.length; i++ ) {
			String name = strings[i].toLowerCase();

			set.add( name );
		}

		return set.toArray( new String[0] );
	}

	/**
	 * Returns the JOptionPane answer; the choosers block only on NO_OPTION, so closing this
	 * question through its window button also overwrites.
	 */
	private int showSaveDisplayQuestion( File file ) {
		String message = "Soubor " + file.getAbsolutePath() + " již existuje. Přejete si ho přepsat?";
		return JOptionPane.showOptionDialog( frame, message, "Přepsat?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null );
	}


	/**
	 * Only the flag and the button label change; run() notices the flag on its next pass.
	 */
	private void pauseSimulation() {
		bottom.pauseButton.setText( "Spustit" );
		running = false;
	}
	private void continueSimulation() {
		bottom.pauseButton.setText( "Pozastavit" );
		running = true;
	}
	/**
	 * Moves the side panel and the canvas with the status bar into two new windows, which takes
	 * them out of the split pane, since a Swing component has one parent. Closing either window
	 * hides it and, through windowClosing, brings back the single window.
	 */
	private void showTwoFrames() {
		frame.dispose();

		sideFrame = new JFrame( "Částice - nastavení" );
		canvasFrame = new JFrame( "Částice - plátno" );

		sideFrame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
		sideFrame.addWindowListener( this );
		canvasFrame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
		canvasFrame.addWindowListener( this );

		sideFrame.addMouseListener( this );
		canvasFrame.addMouseListener( this );

		sideFrame.add( side );
		canvasFrame.add( canvas, BorderLayout.CENTER );
		canvasFrame.add( bottom, BorderLayout.PAGE_END );
		setComponentSizes();

		canvasFrame.pack();
		canvasFrame.setVisible( true );
		canvasFrame.setJMenuBar( menuBar );

		sideFrame.pack();
		sideFrame.setVisible( true );
		// Places the canvas window directly to the right of the settings window, aligned with its
		// top.
		canvasFrame.setLocation( sideFrame.getWidth() + sideFrame.getX(), sideFrame.getY() );

		windowLayoutButton.setIcon( uniteWindowsImg );
		windowLayoutButton.setActionCommand( "uniteWindows" );
	}
	/**
	 * Disposes the two windows and builds a new single window around a new split pane; this frame
	 * uses EXIT_ON_CLOSE, so closing it ends the program.
	 */
	private void showOneFrame() {
		sideFrame.dispose();
		canvasFrame.dispose();

		frame = new JFrame( "Částice" );
		frame.addMouseListener( this );
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

		splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, side, canvas );
		splitPane.setOneTouchExpandable( true );
		frame.add( splitPane, BorderLayout.CENTER );

		frame.add( bottom, BorderLayout.PAGE_END );
		setComponentSizes();

		frame.pack();
		frame.setVisible( true );
		frame.setJMenuBar( menuBar );
		windowLayoutButton.setIcon( separateWindowsImg );
		windowLayoutButton.setActionCommand( "separateWindows" );
	}

	/**
	 * Sets the canvas preferred width to 500 with no minimum, so the split pane can collapse it to
	 * zero, which componentResized turns into shown = false; the side panel keeps at least 175 px.
	 */
	private void setComponentSizes() {
		canvas.setPreferredSize( new Dimension( 500, canvas.getSize().height ) );

		canvas.setMinimumSize( new Dimension( 0, 0 ) );
		canvas.setPreferredSize( new Dimension( 500, canvas.getSize().height ) );
		side.setMinimumSize( new Dimension( 175, 0 ) );
		side.setSize( new Dimension( 300, side.getPreferredSize().height ) );
		side.tabbed.setMinimumSize( new Dimension( 150, 0 ) );
		side.tabbed.setSize( new Dimension( 200, side.getSize().height ) );
	}

	/**
	 * Everything here, including the modal file choosers, runs while holding PARTICLES_LOCK, so
	 * other code waiting for that lock waits until the dialog is closed.
	 */
	@Override
	public void actionPerformed( ActionEvent e ) {

		synchronized( universe.PARTICLES_LOCK ) {
			Object src = e.getSource();

			if( src == side.velocityColorRadio ) {
				painter.painterType = painter.PAINTER_VELOCITY;
				side.colorSlider.setModel( velRangeModel );

			} else if( src == side.accelColorRadio ) {
				painter.painterType = painter.PAINTER_ACCEL;
				side.colorSlider.setModel( accelRangeModel );

			} else if( e.getActionCommand() == "separateWindows" ) {
				showTwoFrames();

			} else if( e.getActionCommand() == "uniteWindows" ) {
				showOneFrame();

			} else if( src == side.addParticleButton ) {
				// Arguments come from the side panel's default fields in this order: position x
				// and y, velocity x and y, weight, painter, gravity flag and time to live.
				Particle p = new Particle(
				(Double)side.defaultX.getValue(),
				(Double)side.defaultY.getValue(),
				(Double)side.defaultXVel.getValue(),
				(Double)side.defaultYVel.getValue(),
				(Double)side.defaultWeight.getValue(),
				painter,
				side.defaultHasGravity.isSelected(),
				(Double)side.defaultTTL.getValue() );
				p.setAffectedByForces( side.defaultIsAffectedByForces.isSelected() );
				universe.addParticle( p );

			} else if( src == side.removeParticleButton ) {
				// remove from the highest row down so the remaining indices stay valid
				int selected[] = side.particleTable.getSelectedRows();
				Arrays.sort( selected );
				for( int i = selected.length-1; i >= 0; i-- ) {
					int row = selected[i];
					if( row > -1 ) {
						// Each removed particle is destroyed before it is taken out of the
						// universe.
						universe.get( row ).destroy();
						universe.removeParticleAt( row );
					}
				}

			} else if( src == side.clearUniverseButton ) {
				universe.clearParticles();

			} else if( src == side.reverseButton ) {
				// Reverses the selected particles by negating both velocity and acceleration.
				int[] selected = side.particleTable.getSelectedRows();
				for( int i = 0; i < selected.length; i++ ) {
					int row = selected[i];
					if( row > -1 ) {
						Particle p = universe.get( row );
						p.setVelocity( -p.getXVelocity(), -p.getYVelocity() );
						p.setAcceleration( -p.getXAcceleration(), -p.getYAcceleration() );
					}
				}

			} else if( src == side.reverseAllButton ) {
				// Re-entering the same lock is allowed, because Java monitors are reentrant.
				synchronized( universe.PARTICLES_LOCK ) {
					List<Particle> particles = universe.getParticleListClone();
					for( Particle p : particles ) {
						p.setVelocity( -p.getXVelocity(), -p.getYVelocity() );
						p.setAcceleration( -p.getXAcceleration(), -p.getYAcceleration() );
					}
				}
				
			} else if( src == side.openParticleFileButton ) {
				openParticles();
				
			} else if( src == side.saveParticleFileButton ) {
				saveParticles();
				
			} else if( src == side.saveImageButton ) {
				saveImage();

			} else if( src == bottom.pauseButton ) {
				if( running ) {
					pauseSimulation();
				} else {
					continueSimulation();
				}

			} else if( src == bottom.moveToggle || src == bottom.addToggle ) {
				// The cursor shows the mode: a crosshair for adding particles, the move cursor for
				// panning.
				if( bottom.addToggle.isSelected() ) {
					canvas.setCursor( new Cursor( Cursor.CROSSHAIR_CURSOR ) );
				} else if( bottom.moveToggle.isSelected() ) {
					canvas.setCursor( new Cursor( Cursor.MOVE_CURSOR ) );
				}
			} else if( e.getActionCommand() == "about" ) {
				aboutDialog.setVisible( true );
			} else if( e.getActionCommand() == "help" ) {
				String page = "http://particles.example/java/download/castice.php";
				try {
					BareBonesBrowserLaunch.openURL( page );
				} catch ( Exception ex ) {
					JOptionPane.showMessageDialog( frame, "<html>Nepodařilo se otevřít webovou stránku. Prosím, navštivte ji sami:<br><a href=\"" + page + "\">" + page + "</a>", "Nápověda", JOptionPane.WARNING_MESSAGE );
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Redraws first, then recomputes the derived timing values; for example, fps 50 gives a delay
	 * of 0.02 s.
	 */
	@Override
	public void stateChanged( ChangeEvent e ) {
		Object src = e.getSource();
		refresh();

		if( src == side.fpsSpin ) {
			fps = (Integer)side.fpsSpin.getValue();
			delay = 1.d / fps;
			calcTime = frameCalcTime / calcsPerFrame;
			if( fps >= 1000 ) {
				delay = 0.;
			}

		} else if( src == side.calcSpinner ) {
			calcsPerFrame = (Integer)side.calcSpinner.getValue();
			calcTime = frameCalcTime / calcsPerFrame;

		} else if( src == side.frameCalcTimeSpinner ) {
			frameCalcTime = (Integer)side.frameCalcTimeSpinner.getValue() / 1000.d;
			calcTime = frameCalcTime / calcsPerFrame;

		} else if( src == side.gravConstSpinner ) {
			universe.setGravitationalConstant( (Double)side.gravConstSpinner.getValue() );

		} else if( src == side.colorSlider ) {
			// The slider value goes into the coefficient of the current colour mode, and that mode
			// keeps the model; value 30 in velocity mode gives velCoeff 3.0.
			if( side.velocityColorRadio.isSelected() ) {
				painter.velCoeff = side.colorSlider.getValue() * velColorSliderCoeff;
				velRangeModel = side.colorSlider.getModel();
			} else {
				painter.accelCoeff = side.colorSlider.getValue() * accelColorSliderCoeff;
				accelRangeModel = side.colorSlider.getModel();
			}

		} else if( src == side.trailSizeSlider ) {
			// Trail slider value 100 gives 1.0, a trail as long as one unit of the velocity
			// vector.
			painter.trailCoeff = side.trailSizeSlider.getValue() / 100.;
		}
	}

	@Override
	public void itemStateChanged( ItemEvent e ) {
		Object src = e.getSource();
		refresh();
		
		if( src == side.colorCheck ) {
			color = side.colorCheck.isSelected();
		} else if( src == side.trailCheck ) {
			trail = side.trailCheck.isSelected();
		} else if( src == side.clearCheck ) {
			clear = side.clearCheck.isSelected();
		} else if( src == side.bounceOffBoundsCheck ) {
			universe.setBouncingOffBounds( side.bounceOffBoundsCheck.isSelected() );
		}
	}

	@Override
	public void tableChanged( TableModelEvent e ) {
		refresh();
	}

	/**
	 * Updates the universe size only for positive dimensions. When both are positive it allocates
	 * a new image and copies the old one into its top-left corner, so shrinking crops the picture
	 * and growing leaves new black area; otherwise painting stops.
	 */
	@Override
	public void componentResized( ComponentEvent e ) {
		if( e.getSource() != canvas ) {
			return;
		}

		int w = canvas.getWidth();
		int h = canvas.getHeight();
		if( w > 0 ) {
			universe.setWidth( w );
		}
		if( h > 0 ) {
			universe.setHeight( h );
		}

		if( w > 0 && h > 0 ) {
			shown = true;
			bottom.canvasDimLabel.setText( "<html>" + w + "&times;" + h + "</html>" );

			BufferedImage newImg = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
			Graphics newImg_g = newImg.getGraphics();
			newImg_g.drawImage( img, 0, 0, null );
			img = newImg;
			img_g = newImg_g;
		} else {
			shown = false;
		}
	}

	@Override
	public void componentMoved( ComponentEvent e ) {}
	@Override
	public void componentShown( ComponentEvent e ) {
		if( e.getSource() != canvas ) {
			return;
		}
		shown = true;
	}
	@Override
	public void componentHidden( ComponentEvent e ) {
		if( e.getSource() != canvas ) {
			return;
		}
		shown = false;
	}


	@Override
	public void mouseReleased( MouseEvent e ) {
	}
	/**
	 * A double click on the move toggle opens a modal dialog for typing the pan shift directly;
	 * setVisible blocks until the dialog is disposed, and the values are read afterwards.
	 */
	@Override
	public void mouseClicked( MouseEvent e ) {
		if( e.getSource() == bottom.moveToggle && e.getClickCount() == 2 ) {
			JDialog dlg = new JDialog( frame.isVisible() ? frame : canvasFrame, "Posun souřadnic", Dialog.ModalityType.APPLICATION_MODAL );
			JFormattedTextField xShiftField = new JFormattedTextField( new Integer( (int)universe.getXCoordinateShift() ) );
			JFormattedTextField yShiftField = new JFormattedTextField( new Integer( (int)universe.getYCoordinateShift() ) );
			JButton okButton = new JButton( "OK" );
			dlg.setLayout( new GridBagLayout() );
			GridBagConstraints c = new GridBagConstraints();

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5d;
			c.gridx = 0;
			c.gridy = 0;
			dlg.add( xShiftField, c );

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5d;
			c.gridx = 1;
			c.gridy = 0;
			dlg.add( yShiftField, c );

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1d;
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 2;
			dlg.add( okButton, c );

			okButton.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					dlg.dispose();
				}
			} );

			dlg.pack();
			dlg.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
			// closing the window resets the shift to zero
			dlg.addWindowListener( new WindowAdapter() {
				@Override
				public void windowClosing( WindowEvent e ) {
					dlg.dispose();
					xShiftField.setValue( new Integer( 0 ) );
					yShiftField.setValue( new Integer( 0 ) );
				}
			} );

			dlg.setVisible( true );
			// Both the local shift fields and the universe are updated, so mouse coordinates keep
			// converting with the same offset the universe draws with.
			xShift = (Integer)xShiftField.getValue();
			yShift = (Integer)yShiftField.getValue();
			universe.setCoordinateShift( xShift, yShift );
			refresh();
		}
	}

	/**
	 * Records the press position as the start of a possible drag. A canvas press in add mode
	 * creates a particle in universe coordinates: a click at (120, 80) with shift (20, -10) places
	 * it at (100, 90).
	 */
	@Override
	public void mousePressed( MouseEvent e ) {
		lastMouseX = e.getX();
		lastMouseY = e.getY();

		// Only a press on the canvas needs the add mode. The about dialog closes in any mode.
		if( bottom.addToggle.isSelected() || e.getSource() != canvas ) {
			synchronized( universe.PARTICLES_LOCK ) {
				if( e.getSource() == canvas ) {
					Particle p = new Particle(
					e.getX()-xShift, e.getY()-yShift,
					(Double)side.defaultXVel.getValue(),
					(Double)side.defaultYVel.getValue(),
					(Double)side.defaultWeight.getValue(),
					painter,
					side.defaultHasGravity.isSelected(),
					(Double)side.defaultTTL.getValue() );
					p.setAffectedByForces( side.defaultIsAffectedByForces.isSelected() );
					universe.addParticle( p );
					currentParticle = p;
					refresh();
				} else if( e.getSource() == aboutDialog ) {
					aboutDialog.setVisible(false);

				} else if( e.getSource() == frame || e.getSource() == sideFrame || e.getSource() == canvasFrame ) {
					if( aboutDialog.isVisible() ) {
						aboutDialog.setVisible(false);
					}
				}
			}
		}
	}

	@Override
	public void mouseEntered( MouseEvent e ) {
	}
	@Override
	public void mouseExited( MouseEvent e ) {
		if( e.getSource() == canvas ) {
			bottom.mousePosLabel.setText( " " );
		}
	}
	/**
	 * In drawing mode every drag event adds a particle through mousePressed. In add mode while
	 * paused, the new particle gets velocity (particle - mouse) × 10, so dragging from (100, 90)
	 * to (95, 90) gives (50, 0), opposite to the drag. In move mode the drag pans by the distance
	 * since the last event.
	 */
	@Override
	public void mouseDragged( MouseEvent e ) {
		if( bottom.drawParticlesToggle.isSelected() && bottom.addToggle.isSelected() ) {

			mousePressed( e );
			return;
		}

		if( bottom.addToggle.isSelected() ) {
			if( currentParticle == null ) {
				return;
			}
			// while paused, dragging sets the velocity of the newly added particle
			if( !running ) {
				int x = e.getX()-xShift;
				int y = e.getY()-yShift;
				currentParticle.setVelocity( ( currentParticle.getX() - x ) * veloDragCoeff, ( currentParticle.getY() - y ) * veloDragCoeff );
				refresh();
			}

		} else {

			// Dragging from x 200 to x 210 adds 10 to xShift, and the universe is given the new
			// shift at once.
			xShift += e.getX() - lastMouseX;
			yShift += e.getY() - lastMouseY;
			universe.setCoordinateShift( xShift, yShift );
			refresh();
		}
		if( e.getSource() == canvas ) {
			int x = e.getX() - xShift;
			int y = e.getY() - yShift;
			bottom.mousePosLabel.setText( x + ";" + y );
		}
		lastMouseX = e.getX();
		lastMouseY = e.getY();
	}

	@Override
	public void mouseMoved( MouseEvent e ) {
		lastMouseX = e.getX();
		lastMouseY = e.getY();

		if( e.getSource() == canvas ) {
			int x = e.getX() - xShift;
			int y = e.getY() - yShift;
			bottom.mousePosLabel.setText( x + ";" + y );
		}
	}

	/**
	 * Any typed, pressed or released key on the about dialog closes it.
	 */
	@Override
	public void keyTyped( KeyEvent e ) {
		if( e.getSource() == aboutDialog ) {
			keyPressed( e );
		}
	}
	@Override
	public void keyReleased( KeyEvent e ) {
		if( e.getSource() == aboutDialog ) {
			keyPressed( e );
		}
	}
	@Override
	public void keyPressed( KeyEvent e ) {
		if( e.getSource() == aboutDialog ) {
			aboutDialog.setVisible(false);
		}
	}
	@Override
	public void windowOpened( WindowEvent e ) {
	}
	/**
	 * Closing either window of the two-window layout returns to the single window instead of only
	 * hiding it.
	 */
	@Override
	public void windowClosing( WindowEvent e ) {
		if( e.getWindow() == sideFrame || e.getWindow() == canvasFrame ) {
			showOneFrame();
		}
	}
	@Override
	public void windowClosed( WindowEvent e ) {
	}
	@Override
	public void windowIconified( WindowEvent e ) {
	}
	@Override
	public void windowDeiconified( WindowEvent e ) {
	}
	@Override
	public void windowActivated( WindowEvent e ) {
	}
	@Override
	public void windowDeactivated( WindowEvent e ) {
	}


	/**
	 * Draws each particle as a 4×4 dot centred on its position with an optional trail. When
	 * colouring is on, the speed or acceleration magnitude times its coefficient is added to the
	 * red channel, capped at 128.
	 */
	class MyPainter implements ParticlePainter {

		final int PAINTER_VELOCITY = 0;
		final int PAINTER_ACCEL = 1;


		/**
		 * Set by the colour radio buttons in actionPerformed; it selects which magnitude drives
		 * the colour.
		 */
		public int painterType = PAINTER_VELOCITY;

		public double velCoeff = 0.d;
		public double accelCoeff = 0.d;
		public double trailCoeff = 0.d;
		/**
		 * Offset added to every particle position when drawing, set through setShift; it is
		 * separate from the outer class's pan fields.
		 */
		double xShift = 0.0d;
		double yShift = 0.0d;

		public void paint( Graphics g, Particle p ) {
			double x = p.getX() + xShift;
			double y = p.getY() + yShift;
			double xv = p.getXVelocity();
			double yv = p.getYVelocity();
			double xa = p.getXAcceleration();
			double ya = p.getYAcceleration();



			int coloradd = 0;

			if( color ) {

				if( painterType == PAINTER_VELOCITY ) {
					double velsize = Math.sqrt( ( xv*xv ) + ( yv*yv ) );
					// With velCoeff 2, a speed of 30 adds 60 and gives red 187; a speed of 100
					// would add 200, capped at 128, so red never exceeds 255.
					coloradd = (int)(velsize*velCoeff);
					if( coloradd > 128 ) {
						coloradd = 128;
					}
				} if ( painterType == PAINTER_ACCEL ) {
					double accsize = Math.sqrt( (xa*xa) + (ya*ya) );
					coloradd = (int)(accsize*accelCoeff);
					if( coloradd > 128 ) {
						coloradd = 128;
					}
				}
			}





			// Red runs from 127 to 255, green stays 128 and blue stays 0; coloradd never goes
			// below 0, because the magnitude and the slider coefficients are never negative.
			g.setColor( new Color( 127+coloradd, 128, 0) );
			g.fillOval( ((int)x)-2, ((int)y)-2, 4, 4 );
			if( trail ){
				// The trail runs from the particle back along its velocity, scaled by trailCoeff.
				g.drawLine( (int)x, (int)y, (int)(x-xv*trailCoeff), (int)(y-yv*trailCoeff) );
			}
		}

		public void setShift( double xShift, double yShift ) {
			this.xShift = xShift;
			this.yShift = yShift;
		}

		public double getXShift() { return xShift; }
		public double getYShift() { return yShift; }
	}
}
