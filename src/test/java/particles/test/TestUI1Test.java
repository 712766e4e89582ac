package particles.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import particles.api.Particle;

/**
 * Builds the window as main does, on the event thread, and acts through its controls. Needs a
 * display (xvfb-run).
 */
class TestUI1Test {

	TestUI1 ui;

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
}
