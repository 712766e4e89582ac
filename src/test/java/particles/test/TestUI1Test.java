package particles.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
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

	TestUI1 ui;

	@TempDir
	File dir;

	@BeforeEach
	void open() throws Exception {
		SwingUtilities.invokeAndWait( () -> ui = new TestUI1() );
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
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
			ui.side.addParticleButton.doClick();
		} );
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
		assertEquals( 1, ui.side.globalFieldTable.getRowCount() );
		assertEquals( 2., ui.universe.get( 0 ).getXAcceleration() );
	}

	@Test
	void savedImageShowsTheCanvasUnderTheChosenFormat() throws Exception {
		SwingUtilities.invokeAndWait( () -> {
			ui.side.defaultX.setValue( 100. );
			ui.side.defaultY.setValue( 100. );
			ui.side.addParticleButton.doClick();
		} );
		CountDownLatch saved = later( ui.side.saveImageButton::doClick );
		JFileChooser fc = showing( JFileChooser.class ).get( 0 );
		SwingUtilities.invokeAndWait( () -> {
			List<String> formats = new ArrayList<>();
			for( FileFilter f : fc.getChoosableFileFilters() ) {
				formats.add( f.toString().toLowerCase() );
				if( f.toString().equals( "png" ) ) {
					fc.setFileFilter( f );
				}
			}
			assertEquals( formats.size(), formats.stream().distinct().count(), formats.toString() );
			fc.setSelectedFile( new File( dir, "obr" ) );
			fc.approveSelection();
		} );
		assertTrue( saved.await( 5, TimeUnit.SECONDS ) );

		BufferedImage image = ImageIO.read( new File( dir, "obr.png" ) );
		int lit = 0;
		for( int x = 0; x < image.getWidth(); x++ ) {
			for( int y = 0; y < image.getHeight(); y++ ) {
				lit += ( image.getRGB( x, y ) & 0xffffff ) != 0 ? 1 : 0;
			}
		}
		assertTrue( lit > 0 );
	}

	@Test
	void shiftDialogSetsTheShiftThatClicksAndPanningUse() throws Exception {
		CountDownLatch dialogClosed = later( () -> ui.mouseClicked( new MouseEvent( ui.bottom.moveToggle, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false ) ) );
		List<JFormattedTextField> fields = showing( JFormattedTextField.class );
		SwingUtilities.invokeAndWait( () -> {
			fields.get( 0 ).setValue( 100 );
			fields.get( 1 ).setValue( 50 );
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
		assertEquals( 50., p.getX() );
		assertEquals( 30., p.getY() );
		assertEquals( 105., ui.universe.getXCoordinateShift() );
		assertEquals( 52., ui.universe.getYCoordinateShift() );
	}

	/**
	 * Runs the action later on the event thread, where it may open a modal dialog. The latch
	 * opens when the action has returned.
	 */
	static CountDownLatch later( Runnable action ) {
		CountDownLatch done = new CountDownLatch( 1 );
		SwingUtilities.invokeLater( () -> {
			action.run();
			done.countDown();
		} );
		return done;
	}

	MouseEvent mouse( int id, int x, int y ) {
		return new MouseEvent( ui.canvas, id, 0, 0, x, y, 1, false );
	}

	/**
	 * Waits for a dialog holding components of the type and returns them.
	 */
	static <T> List<T> showing( Class<T> type ) throws InterruptedException {
		for( int i = 0; i < 200; i++ ) {
			for( Window w : Window.getWindows() ) {
				List<T> found = all( w, type );
				if( w instanceof Dialog && w.isShowing() && !found.isEmpty() ) {
					return found;
				}
			}
			Thread.sleep( 25 );
		}
		return fail( "no dialog with " + type.getSimpleName() );
	}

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
