/*
 * Exercises a 100×50 universe: removal of destroyed particles with their fields, force evaluation,
 * bouncing at the shifted edges, paint modes and the blocking of shared-list operations on
 * PARTICLES_LOCK.
 */
package particles.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParticleUniverseTest {

	ParticleUniverse universe = new ParticleUniverse( 100, 50, BufferedImage.TYPE_INT_RGB );

	/**
	 * Adds a particle with no painter and an unlimited time to live, and returns it for later
	 * checks.
	 */
	Particle add( double x, double y, double xv, double yv, double mass, boolean gravity ) {
		Particle p = new Particle( x, y, xv, yv, mass, null, gravity, -1 );
		universe.addParticle( p );
		return p;
	}

	@Test
	void deadParticlesLeaveWithTheirFields() {
		Particle heavy = add( 0, 0, 0, 0, 1000, true );
		Particle light = add( 10, 0, 0, 0, 1, false );
		// One step removes the destroyed heavy particle and its gravity field, so nothing pulls
		// the light one.
		heavy.destroy();
		universe.nextStep( 0.01 );
		assertEquals( List.of( light ), universe.getParticleListClone() );
		assertTrue( universe.getFieldListClone().isEmpty() );
		assertEquals( 0., light.getXAcceleration() );
	}

	@Test
	void accelerationsAreTakenBeforeAnyoneMovesAndSkipParticlesNotAffected() {
		Particle a = add( 0, 0, 0, 0, 1, true );
		Particle b = add( 10, 0, 0, 0, 1, true );
		Particle fixed = add( 5, 5, 0, 0, 1, false );
		fixed.setAffectedByForces( false );
		fixed.setAcceleration( 1, 2 );
		universe.nextStep( 1 );
		// 0.024 matches a constant of 2.4 pulling with mass 1 from distance 10: 2.4·1/10².
		assertEquals( 0.024, a.getXAcceleration(), 1e-12 );
		assertEquals( -a.getXAcceleration(), b.getXAcceleration() );
		// The unaffected particle keeps the acceleration set by hand.
		assertEquals( List.of( 1., 2. ), List.of( fixed.getXAcceleration(), fixed.getYAcceleration() ) );
	}

	@Test
	void bouncingTurnsVelocitiesInwardAtEachEdgeOfTheShiftedArea() {
		universe.setBouncingOffBounds( true );
		// With shift (10, 5) the area runs x from -10 to 89 and y from -5 to 44; a zero step moves
		// nothing, so only the clamping to those bounds and the velocity reversal show.
		universe.setCoordinateShift( 10, 5 );
		Particle right = add( 95, 0, 3, 0, 1, false );
		Particle left = add( -12, 0, -3, 0, 1, false );
		Particle bottom = add( 0, 50, 0, 3, 1, false );
		Particle top = add( 0, -6, 0, -3, 1, false );
		universe.nextStep( 0 );
		assertEquals( List.of( 89., -3. ), List.of( right.getX(), right.getXVelocity() ) );
		assertEquals( List.of( -10., 3. ), List.of( left.getX(), left.getXVelocity() ) );
		assertEquals( List.of( 44., -3. ), List.of( bottom.getY(), bottom.getYVelocity() ) );
		assertEquals( List.of( -5., 3. ), List.of( top.getY(), top.getYVelocity() ) );
	}

	@Test
	void paintModeRejectsUnknownModesAndInsidePaintsOnlyParticlesInTheImage() {
		assertThrows( IllegalArgumentException.class, () -> universe.setPaintMode( 2 ) );
		assertThrows( IllegalArgumentException.class, () -> universe.setPaintMode( -1 ) );

		List<Particle> painted = new ArrayList<>();
		// Records each particle it is asked to paint, in call order.
		ParticlePainter recorder = new ParticlePainter() {
			public void setShift( double xShift, double yShift ) {}
			public double getXShift() { return 0; }
			public double getYShift() { return 0; }
			public void paint( Graphics g, Particle p ) { painted.add( p ); }
		};
		Particle inside = add( 50, 20, 0, 0, 1, false );
		// x = 150 lies beyond the width of 100.
		Particle outside = add( 150, 20, 0, 0, 1, false );
		inside.setPainter( recorder );
		outside.setPainter( recorder );

		universe.setPaintMode( ParticleUniverse.PAINT_INSIDE );
		universe.repaint( true );
		assertEquals( List.of( inside ), painted );
		universe.setPaintMode( ParticleUniverse.PAINT_ALL );
		universe.repaint( true );
		// The list keeps the first repaint's entry, so the second repaint, which paints both, adds
		// inside and outside after it.
		assertEquals( List.of( inside, inside, outside ), painted );
	}

	@Test
	void fieldChangesAndListCopiesWaitForTheLock() throws Exception {
		ForceField field = new GlobalHomogenousField( 1, 0 );
		// Each operation runs on a thread while the test holds the lock; the thread must still be
		// alive after 200 ms, showing it waits for the lock, and it finishes once the lock is
		// released.
		List<Runnable> uses = List.of( () -> universe.addField( field ), () -> universe.removeField( field ), universe::getParticleListClone, universe::getFieldListClone );
		for( Runnable use : uses ) {
			Thread t = new Thread( use );
			synchronized( universe.PARTICLES_LOCK ) {
				t.start();
				t.join( 200 );
				assertTrue( t.isAlive() );
			}
			t.join();
		}
	}
}
