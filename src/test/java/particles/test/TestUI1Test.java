/*
 * Drives a whole TestUI1 window through its public controls and mouse handlers and checks the
 * universe, the tables and the painted pixels. Each test builds the window on the event thread and
 * afterwards disposes every window. Modal dialogs are reached by starting the action with later,
 * which returns at once, then polling with showing from the test thread until the dialog appears,
 * and acting on it with invokeAndWait; choose bundles this for file choosers. mouse builds events
 * on the canvas, and red reads a pixel's red channel.
 */
package particles.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import particles.api.Particle;

/**
 * Builds the window as main does, on the event thread, and acts through its controls. Needs a
 * display (xvfb-run).
 */
class TestUI1Test {

	/**
	 * Assigned on the event thread inside invokeAndWait and read by the test thread only after
	 * that call returns.
	 */
	TestUI1 ui;

	/**
	 * JUnit supplies a new empty directory for each test.
	 */
	@TempDir
	File dir;

	@BeforeEach
	void open() throws Exception {
		SwingUtilities.invokeAndWait( () -> ui = new TestUI1() );
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			// Disposing every window, dialogs included, keeps showing from finding one left over
			// from an earlier test.
			for( Window w : Window.getWindows() ) {
				w.dispose();
			}
		} );
	}

	@Test
	void addButtonPutsTheSidePanelDefaultsIntoTheUniverseAndItsTable() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.side.defaultX.setValue( 12. );
			ui.side.defaultYVel.setValue( -3. );
			ui.side.defaultWeight.setValue( 7. );
			ui.side.defaultTTL.setValue( 5. );
			ui.side.defaultHasGravity.setSelected( false );
			// Fields left untouched keep their defaults, so Y is 0 and the particle is still
			// affected by forces.
			ui.side.addParticleButton.doClick();
		} );
		// The table displays the universe's own model instance.
		assertSame( ui.universe.getModel(), ui.side.particleTable.getModel() );
		assertEquals( 1, ui.side.particleTable.getRowCount() );
		Particle p = ui.universe.get( 0 );
		assertEquals( 12., p.getX() );
		assertEquals( 0., p.getY() );
		assertEquals( -3., p.getYVelocity() );
		assertEquals( 7., p.getMass() );
		assertEquals( 5., p.getTimeToLive() );
		assertNull( p.getField() );
		assertTrue( p.isAffectedByForces() );
	}

	@Test
	void forceSetInTheFieldTableActsOnTheNextStep() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.side.addParticleButton.doClick();
			ui.side.globalFieldTable.setValueAt( 100., 0, 1 );
		} );
		ui.universe.nextStep( 0.01 );
		// Only one row, so the particle's gravity field is not listed among the global fields.
		assertEquals( 1, ui.side.globalFieldTable.getRowCount() );
		// A force of 100 on the default mass of 50 gives an acceleration of 100/50 = 2.
		assertEquals( 2., ui.universe.get( 0 ).getXAcceleration() );
	}

	@Test
	void savedImageShowsTheCanvasUnderTheChosenFormat() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.side.defaultX.setValue( 100. );
			ui.side.defaultY.setValue( 100. );
			ui.side.addParticleButton.doClick();
		} );
		// The chooser is modal, so the click runs later while the test thread waits for the
		// dialog.
		CountDownLatch saved = later( ui.side.saveImageButton::doClick );
		JFileChooser fc = showing( JFileChooser.class ).get( 0 );
		SwingUtilities.invokeAndWait( () -> {
			List<String> formats = new ArrayList<>();
			for( FileFilter f : fc.getChoosableFileFilters() ) {
				formats.add( f.toString().toLowerCase() );
				// The png filter is picked by its exact toString; the list is compared lowercased.
				if( f.toString().equals( "png" ) ) {
					fc.setFileFilter( f );
				}
			}
			// No two formats may share a name regardless of case.
			assertEquals( formats.size(), formats.stream().distinct().count(), formats.toString() );
			// The name has no extension, yet the image is read as obr.png, so saving appends the
			// chosen filter's extension.
			fc.setSelectedFile( new File( dir, "obr" ) );
			fc.approveSelection();
		} );
		assertTrue( saved.await( 5, TimeUnit.SECONDS ) );

		BufferedImage image = ImageIO.read( new File( dir, "obr.png" ) );
		int lit = 0;
		for( int x = 0; x < image.getWidth(); x++ ) {
			for( int y = 0; y < image.getHeight(); y++ ) {
				// Counts pixels that are not black, ignoring the alpha byte.
				lit += ( image.getRGB( x, y ) & 0xffffff ) != 0 ? 1 : 0;
			}
		}
		assertTrue( lit > 0 );
	}

	@Test
	void shiftDialogSetsTheShiftThatClicksAndPanningUse() throws Exception {
		// A double click whose source is the move toggle opens the shift dialog; the latch opens
		// when the dialog closes.
		CountDownLatch dialogClosed = later( () -> ui.mouseClicked( new MouseEvent( ui.bottom.moveToggle, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false ) ) );
		List<JFormattedTextField> fields = showing( JFormattedTextField.class );
		SwingUtilities.invokeAndWait( () -> {
			fields.get( 0 ).setValue( 100 );
			fields.get( 1 ).setValue( 50 );
			// Clicks the first button found in the dialog's window to accept the shift (100, 50).
			all( SwingUtilities.getWindowAncestor( fields.get( 0 ) ), JButton.class ).get( 0 ).doClick();
		} );
		assertTrue( dialogClosed.await( 5, TimeUnit.SECONDS ) );
		SwingUtilities.invokeAndWait( () -> {
			ui.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 150, 80 ) );
			ui.bottom.moveToggle.doClick();
			ui.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 10, 10 ) );
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 15, 12 ) );
		} );
		Particle p = ui.universe.get( 0 );
		// The press at (150, 80) in the add mode puts the particle at 150 - 100 = 50 and 80 - 50 =
		// 30.
		assertEquals( 50., p.getX() );
		assertEquals( 30., p.getY() );
		// Panning from (10, 10) to (15, 12) adds (5, 2) to the shift.
		assertEquals( 105., ui.universe.getXCoordinateShift() );
		assertEquals( 52., ui.universe.getYCoordinateShift() );
	}

	@Test
	void pressOnCanvasAddsAtThePointerLessThePanAndDrawingAddsOnEveryDrag() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.bottom.moveToggle.doClick();
			// The pan from (0, 0) to (5, -5) sets the shift to (5, -5).
			ui.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 0, 0 ) );
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 5, -5 ) );
			ui.bottom.addToggle.doClick();
			// The press at (40, 30) adds a particle at 40 - 5 = 35 and 30 + 5 = 35.
			ui.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 40, 30 ) );
			ui.bottom.drawParticlesToggle.doClick();
			// In drawing mode each drag adds one particle, so the two drags make three particles
			// in all; the last lies at 60 - 5 = 55.
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 50, 50 ) );
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 60, 50 ) );
		} );
		List<Particle> particles = ui.universe.getParticleListClone();
		assertEquals( 3, particles.size() );
		assertEquals( 35., particles.get( 0 ).getX() );
		assertEquals( 35., particles.get( 0 ).getY() );
		assertEquals( 55., particles.get( 2 ).getX() );
	}

	@Test
	void dragFromANewParticleSetsItsVelocityOnlyWhilePaused() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 100, 100 ) );
			// While the simulation runs, this drag leaves the new particle's velocity at 0.
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 103, 96 ) );
		} );
		Particle p = ui.universe.get( 0 );
		assertEquals( 0., p.getXVelocity() );
		SwingUtilities.invokeAndWait( () -> {
			ui.bottom.pauseButton.doClick();
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 103, 96 ) );
		} );
		// Paused, the same drag sets the velocity to (100 - 103)·10 = -30 and (100 - 96)·10 = 40,
		// pointing from the pointer back to the particle.
		assertEquals( -30., p.getXVelocity() );
		assertEquals( 40., p.getYVelocity() );
	}

	@Test
	void panningShiftsTheUniverseAndTheLabelShowsUniverseCoordinates() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.bottom.moveToggle.doClick();
			ui.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 10, 10 ) );
			// The shift becomes (20, 5) after the first drag and (30, 15) after the second.
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 30, 15 ) );
			ui.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 40, 25 ) );
			ui.mouseMoved( mouse( MouseEvent.MOUSE_MOVED, 50, 40 ) );
		} );
		assertEquals( 30., ui.universe.getXCoordinateShift() );
		assertEquals( 15., ui.universe.getYCoordinateShift() );
		// The pointer at (50, 40) less the shift gives universe coordinates 20 and 25.
		assertEquals( "20;25", ui.bottom.mousePosLabel.getText() );
	}

	@Test
	void tableEditsTheParticleButNotItsAcceleration() throws Exception {
		JTable table = ui.side.particleTable;
		SwingUtilities.invokeAndWait( () -> {
			ui.side.addParticleButton.doClick();
			// Column order as the assertions show: x, y, x and y velocity, two acceleration
			// columns skipped as null, gravity, affected by forces, mass, age, time to live.
			Object[] values = { 1., 2., 3., 4., null, null, false, false, 9., 0.5, 7. };
			for( int col = 0; col < values.length; col++ ) {
				if( values[col] != null ) {
					table.setValueAt( values[col], 0, col );
				}
			}
		} );
		Particle p = ui.universe.get( 0 );
		assertEquals( List.of( 1., 2., 3., 4., 9., 0.5, 7. ), List.of( p.getX(), p.getY(), p.getXVelocity(), p.getYVelocity(), p.getMass(), p.getAge(), p.getTimeToLive() ) );
		assertNull( p.getField() );
		assertFalse( p.isAffectedByForces() );
		assertFalse( table.isCellEditable( 0, 4 ) || table.isCellEditable( 0, 5 ) );
	}

	@Test
	void removeClearAndReverseActOnTheSelectedOrAllParticles() throws Exception {
		JTable table = ui.side.particleTable;
		SwingUtilities.invokeAndWait( () -> {
			// Paused so no step changes the velocities while they are compared.
			ui.bottom.pauseButton.doClick();
			ui.side.defaultXVel.setValue( 1. );
			for( double x = 1; x <= 3; x++ ) {
				ui.side.defaultX.setValue( x );
				ui.side.addParticleButton.doClick();
			}
			table.setRowSelectionInterval( 0, 0 );
			// Rows 0 and 2 are selected, so only those velocities flip to -1.
			table.addRowSelectionInterval( 2, 2 );
			ui.side.reverseButton.doClick();
		} );
		List<Particle> particles = ui.universe.getParticleListClone();
		// The clone holds the same particle objects, so later checks on it see every change.
		assertEquals( List.of( -1., 1., -1. ), particles.stream().map( Particle::getXVelocity ).toList() );
		SwingUtilities.invokeAndWait( ui.side.reverseAllButton::doClick );
		assertEquals( List.of( 1., -1., 1. ), particles.stream().map( Particle::getXVelocity ).toList() );

		// The selection of rows 0 and 2 is still in place, so those two are removed and destroyed.
		SwingUtilities.invokeAndWait( ui.side.removeParticleButton::doClick );
		assertEquals( List.of( particles.get( 1 ) ), ui.universe.getParticleListClone() );
		assertFalse( particles.get( 0 ).isAlive() );

		SwingUtilities.invokeAndWait( () -> {
			table.setRowSelectionInterval( 0, 0 );
			// Clearing the universe also clears the table selection.
			ui.side.clearUniverseButton.doClick();
		} );
		assertEquals( 0, table.getSelectedRowCount() );
		SwingUtilities.invokeAndWait( ui.side.addParticleButton::doClick );
		assertEquals( 1, table.getRowCount() );
		assertFalse( particles.get( 1 ).isAlive() );
		// The particle left before the clear is dead and its field is gone, while the one global
		// field row remains.
		assertFalse( ui.universe.getFieldListClone().contains( particles.get( 1 ).getField() ) );
		assertEquals( 1, ui.side.globalFieldTable.getRowCount() );
	}

	@Test
	void pauseButtonPausesAndResumesAndNamesTheNextAction() throws Exception {
		SwingUtilities.invokeAndWait( ui.bottom.pauseButton::doClick );
		assertFalse( ui.running );
		// The button names the next action: Spustit while paused, Pozastavit while running.
		assertEquals( "Spustit", ui.bottom.pauseButton.getText() );
		SwingUtilities.invokeAndWait( ui.bottom.pauseButton::doClick );
		assertTrue( ui.running );
		assertEquals( "Pozastavit", ui.bottom.pauseButton.getText() );
	}

	@Test
	void simulationSettingsReachTheTimeStepAndTheUniverse() throws Exception {
		// 40 ms spread over 4 calculations per frame gives 0.01 s per step; 80 ms over 5 gives
		// 0.016.
		assertEquals( 0.01, ui.calcTime, 1e-12 );
		SwingUtilities.invokeAndWait( () -> {
			ui.side.frameCalcTimeSpinner.setValue( 80 );
			ui.side.calcSpinner.setValue( 5 );
		} );
		assertEquals( 0.016, ui.calcTime, 1e-12 );
		SwingUtilities.invokeAndWait( () -> ui.side.fpsSpin.setValue( 50 ) );
		// 50 fps gives a delay of 1/50 = 0.02 s, and at 1000 fps the delay is 0.
		assertEquals( 0.02, ui.delay, 1e-12 );
		SwingUtilities.invokeAndWait( () -> ui.side.fpsSpin.setValue( 1000 ) );
		assertEquals( 0., ui.delay );

		SwingUtilities.invokeAndWait( () -> {
			ui.side.gravConstSpinner.setValue( 5. );
			ui.side.bounceOffBoundsCheck.setSelected( true );
			// Starts the particle 10 beyond the right edge with velocity 5, so the bounce flips it
			// to -5 on the next step.
			ui.side.defaultX.setValue( ui.universe.getWidth() + 10. );
			ui.side.defaultXVel.setValue( 5. );
			ui.side.addParticleButton.doClick();
		} );
		assertEquals( 5., ui.universe.getGravitationalConstant() );
		ui.universe.nextStep( 0.01 );
		assertEquals( -5., ui.universe.get( 0 ).getXVelocity() );
	}

	@Test
	void displaySettingsReachThePainter() throws Exception {
		BufferedImage image = new BufferedImage( 40, 10, BufferedImage.TYPE_INT_RGB );
		// Velocity 50 along x, painted with the window's painter so the display settings apply.
		Particle p = new Particle( 30, 5, 50, 0, 1, ui.painter, false, -1 );
		Runnable paint = () -> {
			image.getGraphics().clearRect( 0, 0, 40, 10 );
			ui.painter.setShift( 0, 0 );
			p.paint( image.getGraphics() );
		};
		SwingUtilities.invokeAndWait( paint );
		assertEquals( 227, red( image, 30, 5 ) );
		// The trail reaches back to x = 10 at the default length.
		assertTrue( red( image, 10, 5 ) > 0 );
		SwingUtilities.invokeAndWait( ui.side.accelColorRadio::doClick );
		p.setAcceleration( 1, 0 );
		SwingUtilities.invokeAndWait( paint );
		// In acceleration mode an acceleration of 1 adds exactly the slider value to 127.
		assertEquals( 127 + ui.side.colorSlider.getValue(), red( image, 30, 5 ) );

		SwingUtilities.invokeAndWait( () -> {
			ui.side.accelColorRadio.doClick();
			ui.side.colorSlider.setValue( 30 );
			ui.side.velocityColorRadio.doClick();
		} );
		// Each colouring mode keeps its own slider value: 30 set in acceleration mode, 20 restored
		// in velocity mode and 30 again on switching back.
		assertEquals( 20, ui.side.colorSlider.getValue() );
		SwingUtilities.invokeAndWait( ui.side.accelColorRadio::doClick );
		assertEquals( 30, ui.side.colorSlider.getValue() );
		p.setAcceleration( 3, 4 );
		SwingUtilities.invokeAndWait( paint );
		// Acceleration (3, 4), of length 5, drives the red channel to 255.
		assertEquals( 127 + 128, red( image, 30, 5 ) );

		SwingUtilities.invokeAndWait( () -> {
			ui.side.colorCheck.setSelected( false );
			ui.side.trailSizeSlider.setValue( 20 );
			paint.run();
		} );
		// With colour off the particle is drawn at 127; trail length 20 reaches x = 22 but no
		// longer x = 10.
		assertEquals( 127, red( image, 30, 5 ) );
		assertTrue( red( image, 22, 5 ) > 0 );
		assertEquals( 0, red( image, 10, 5 ) );
		SwingUtilities.invokeAndWait( () -> {
			ui.side.trailCheck.setSelected( false );
			paint.run();
		} );
		assertEquals( 0, red( image, 22, 5 ) );
	}

	@Test
	void clearingTheBackgroundCanBeTurnedOff() throws Exception {
		BufferedImage image = new BufferedImage( 100, 100, BufferedImage.TYPE_INT_RGB );
		SwingUtilities.invokeAndWait( () -> {
			ui.side.defaultX.setValue( 10. );
			ui.side.defaultY.setValue( 10. );
			ui.side.addParticleButton.doClick();
			ui.side.clearCheck.setSelected( false );
			// Column 0 is x, so the particle moves from 10 to 30 before painting.
			ui.side.particleTable.setValueAt( 30., 0, 0 );
			ui.universe.paint( image.getGraphics() );
		} );
		// Without clearing, the old position stays lit.
		assertTrue( red( image, 10, 10 ) > 0 );
		SwingUtilities.invokeAndWait( () -> {
			ui.side.clearCheck.setSelected( true );
			ui.side.particleTable.setValueAt( 30., 0, 0 );
			ui.universe.paint( image.getGraphics() );
		} );
		assertEquals( 0, red( image, 10, 10 ) );
		assertTrue( red( image, 30, 10 ) > 0 );
	}

	@Test
	void textFileOpensAfterTheXmlReaderFailsAndBadLinesAreReported() throws Exception {
		File file = new File( dir, "castice.txt" );
		Files.writeString( file.toPath(), "1 2 3 4 true 50 0 -1\nbad line\n1 x 3 4 true 50 0 -1\n\n5 6 0 0 false 10 2 20\n" );
		SwingUtilities.invokeAndWait( ui.side.addParticleButton::doClick );
		choose( ui.side.openParticleFileButton, file, true );

		List<Particle> particles = ui.universe.getParticleListClone();
		// Opening replaces the particle added before, so only the two read from the file remain.
		assertEquals( 2, particles.size() );
		assertEquals( 2, ui.side.particleTable.getRowCount() );
		assertEquals( 5., particles.get( 1 ).getX() );
		assertEquals( 2., particles.get( 1 ).getAge() );
		assertNull( particles.get( 1 ).getField() );
		String status = showing( JTextArea.class ).get( 0 ).getText();
		assertTrue( status.contains( "řádku 2" ) && status.contains( "řádku 3" ) && !status.contains( "řádku 1 " ), status );
		assertFalse( ui.running );
	}

	@Test
	void savedParticlesOpenAgainWithTheSameValues() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.side.defaultX.setValue( 7. );
			ui.side.defaultYVel.setValue( 2. );
			ui.side.defaultWeight.setValue( 9. );
			ui.side.defaultTTL.setValue( 30. );
			ui.side.defaultHasGravity.setSelected( false );
			ui.side.defaultIsAffectedByForces.setSelected( false );
			ui.side.addParticleButton.doClick();
		} );
		File file = new File( dir, "castice.xml" );
		// Saving and opening the same file must round trip all values, including no field and no
		// influence of forces.
		choose( ui.side.saveParticleFileButton, file, true );
		choose( ui.side.openParticleFileButton, file, true );
		ui.universe.nextStep( 0 );

		Particle p = ui.universe.get( 0 );
		assertEquals( 1, ui.universe.getParticleListClone().size() );
		assertEquals( List.of( 7., 0., 0., 2., 9., 30. ), List.of( p.getX(), p.getY(), p.getXVelocity(), p.getYVelocity(), p.getMass(), p.getTimeToLive() ) );
		assertNull( p.getField() );
		assertFalse( p.isAffectedByForces() );
	}

	@Test
	void cancelledChoosersWriteAndOpenNothingAndTheSimulationRunsOn() throws Exception {
		File file = new File( dir, "castice.xml" );
		File image = new File( dir, "obr.png" );
		Files.writeString( file.toPath(), "<universe/>" );
		Files.writeString( image.toPath(), "x" );
		SwingUtilities.invokeAndWait( ui.side.addParticleButton::doClick );
		for( JButton button : List.of( ui.side.saveParticleFileButton, ui.side.saveImageButton ) ) {
			// Cancelling a save without a file keeps the simulation running.
			choose( button, null, false );
			assertTrue( ui.running );
		}
		choose( ui.side.saveParticleFileButton, file, false );
		choose( ui.side.saveImageButton, image, false );
		choose( ui.side.openParticleFileButton, file, false );
		// Cancelled choosers leave both files as they were: the XML text and the one-byte image.
		assertEquals( List.of( "<universe/>", 1L ), List.of( Files.readString( file.toPath() ), Files.size( image.toPath() ) ) );
		// The cancelled open does not replace the particles.
		assertTrue( ui.universe.get( 0 ).isAlive() );
	}

	@Test
	void missingFileIsReportedAndNotCalledOpened() throws Exception {
		CountDownLatch done = later( ui.side.openParticleFileButton::doClick );
		JFileChooser fc = showing( JFileChooser.class ).get( 0 );
		SwingUtilities.invokeAndWait( () -> {
			fc.setSelectedFile( new File( dir, "zadny.xml" ) );
			fc.approveSelection();
		} );
		// A missing file is reported in a message dialog; setting its value closes it.
		JOptionPane message = showing( JOptionPane.class ).get( 0 );
		assertEquals( "Soubor nebyl nalezen.", message.getMessage() );
		SwingUtilities.invokeAndWait( () -> message.setValue( JOptionPane.OK_OPTION ) );
		assertTrue( done.await( 5, TimeUnit.SECONDS ) );
		// The status still shows only the opening message, with nothing reported as opened.
		assertEquals( "Otevírám soubor...", showing( JTextArea.class ).get( 0 ).getText() );
	}

	@Test
	void aboutDialogClosesOnAPressInTheMoveModeToo() throws Exception {
		SwingUtilities.invokeAndWait( ui.bottom.moveToggle::doClick );
		// Item 1 of menu 0 opens the modal about dialog; showing waits until its label appears.
		CountDownLatch closed = later( ui.menuBar.getMenu( 0 ).getItem( 1 )::doClick );
		showing( JLabel.class );
		// A press whose source is the about dialog closes it, even with the move toggle on.
		SwingUtilities.invokeAndWait( () -> ui.mousePressed( new MouseEvent( ui.aboutDialog, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false ) ) );
		assertTrue( closed.await( 5, TimeUnit.SECONDS ) );
	}

	@Test
	void layoutButtonSeparatesTheWindowsAndUnitesThemAgain() throws Exception {
		SwingUtilities.invokeAndWait( ui.windowLayoutButton::doClick );
		assertSame( ui.sideFrame, SwingUtilities.getWindowAncestor( ui.side ) );
		assertSame( ui.canvasFrame, SwingUtilities.getWindowAncestor( ui.canvas ) );
		assertTrue( ui.sideFrame.isShowing() && ui.canvasFrame.isShowing() && !ui.frame.isDisplayable() );
		// The action command switches so that the next click unites the windows again.
		assertEquals( "uniteWindows", ui.windowLayoutButton.getActionCommand() );

		SwingUtilities.invokeAndWait( ui.windowLayoutButton::doClick );
		assertSame( ui.frame, SwingUtilities.getWindowAncestor( ui.side ) );
		assertSame( ui.frame, SwingUtilities.getWindowAncestor( ui.canvas ) );
		assertTrue( ui.frame.isShowing() && !ui.sideFrame.isDisplayable() );
	}

	@Test
	void resizedCanvasResizesTheUniverseAndTheSizeLabel() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			// The frame grows by 100 by 50; the empty invokeAndWait that follows lets the queued
			// resize events run first.
			ui.frame.setSize( ui.frame.getWidth() + 100, ui.frame.getHeight() + 50 );
			ui.frame.validate();
		} );
		SwingUtilities.invokeAndWait( () -> {} );
		int w = ui.canvas.getWidth(), h = ui.canvas.getHeight();
		// The canvas width is expected to be 600 after the resize.
		assertEquals( 600, w );
		assertEquals( List.of( w, h ), List.of( ui.universe.getWidth(), ui.universe.getHeight() ) );
		assertEquals( "<html>" + w + "&times;" + h + "</html>", ui.bottom.canvasDimLabel.getText() );
	}

	static int red( BufferedImage image, int x, int y ) {
		// Bits 16 to 23 of the packed RGB value hold red.
		return ( image.getRGB( x, y ) >> 16 ) & 0xff;
	}

	/**
	 * Clicks the button, selects the file in the file dialog it opens and approves or cancels.
	 */
	static void choose( JButton button, File file, boolean approve ) throws Exception {
		// The chooser is modal, so the click starts later and the test thread drives the dialog.
		CountDownLatch done = later( button::doClick );
		JFileChooser fc = showing( JFileChooser.class ).get( 0 );
		SwingUtilities.invokeAndWait( () -> {
			fc.setSelectedFile( file );
			if( approve ) {
				fc.approveSelection();
			} else {
				fc.cancelSelection();
			}
		} );
		// The latch opens only after the click handler has returned, file operations included.
		assertTrue( done.await( 5, TimeUnit.SECONDS ) );
	}

	/**
	 * Runs the action later on the event thread, where it may open a modal dialog. The latch
	 * opens when the action has returned.
	 */
	static CountDownLatch later( Runnable action ) {
		CountDownLatch done = new CountDownLatch( 1 );
		// invokeLater returns at once, so a modal dialog opened by the action blocks only the
		// event thread.
		SwingUtilities.invokeLater( () -> {
			action.run();
			done.countDown();
		} );
		return done;
	}

	MouseEvent mouse( int id, int x, int y ) {
		// A single click on the canvas at (x, y), with no modifiers.
		return new MouseEvent( ui.canvas, id, 0, 0, x, y, 1, false );
	}

	/**
	 * Waits for a dialog holding components of the type and returns them.
	 */
	static <T> List<T> showing( Class<T> type ) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about five seconds, for a showing Dialog that holds at
		// least one component of the type.
		for( int i = 0; i < 200; i++ ) {
			for( Window w : Window.getWindows() ) {
				List<T> found = all( w, type );
				if( w instanceof Dialog && w.isShowing() && !found.isEmpty() ) {
					return found;
				}
			}
			Thread.sleep( 25 );
		}
		// fail throws, so this return only satisfies the compiler.
		return fail( "no dialog with " + type.getSimpleName() );
	}

	/**
	 * Searches depth-first, in component order, without descending into a component that already
	 * matches.
	 */
	static <T> List<T> all( Container c, Class<T> type ) {
		List<T> found = new ArrayList<>();
		for( Component child : c.getComponents() ) {
			if( type.isInstance( child ) ) {
				found.add( type.cast( child ) );
			} else if( child instanceof Container ) {
				found.addAll( all( (Container)child, type ) );
			}
		}
		return found;
	}
}
