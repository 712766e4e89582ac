/*
 * Checks one integration step of a particle and when a particle with a finite time to live stops
 * being alive.
 */
package particles.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParticleTest {

	@Test
	void stepMovesByTheOldVelocityThenUpdatesIt() {
		Particle p = new Particle( 0, 0, 2, 0, 1, null, true, -1 );
		p.setAcceleration( 4, 0 );
		p.nextStep( 0.5 );
		// 1.5 = 2·0.5 + 4·0.5²/2, and the velocity becomes 2 + 4·0.5 = 4.
		assertEquals( 1.5, p.getX() );
		assertEquals( 4., p.getXVelocity() );
		// A particle created with gravity carries a field that moves along with it.
		assertEquals( 1.5, p.getField().getX() );
	}

	@Test
	void particleDiesOneStepAfterItsAgeReachesItsTimeToLive() {
		Particle p = new Particle( 0, 0, 0, 0, 1, null, false, 1 );
		p.nextStep( 0.5 );
		p.nextStep( 0.5 );
		// Two steps of 0.5 bring the age to 1, equal to the time to live, yet it is still alive;
		// only the next step ends it.
		assertEquals( 1., p.getAge() );
		assertTrue( p.isAlive() );
		p.nextStep( 0.5 );
		assertFalse( p.isAlive() );

		// A time to live of -1 never expires, however many steps pass.
		Particle endless = new Particle( 0, 0, 0, 0, 1, null, false, -1 );
		for( int i = 0; i < 10; i++ ) {
			endless.nextStep( 1 );
		}
		assertTrue( endless.isAlive() );
	}
}
