/*
 * Checks the acceleration two field kinds give a particle of mass 2 at the origin, and the zero
 * they give when inactive or at the field's own centre.
 */
package particles.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ForceFieldTest {

	Particle particle = new Particle( 0, 0, 0, 0, 2, null, false, -1 );

	@Test
	void homogeneousFieldGivesForceOverMassAndNothingWhileAsleep() {
		GlobalHomogenousField field = new GlobalHomogenousField( 10, -4 );
		// 10/2 = 5 and -4/2 = -2; the 2.4 passed in does not change a homogeneous field's result.
		assertArrayEquals( new double[] { 5, -2 }, field.getAcceleration( particle, 2.4 ) );
		field.setActive( false );
		assertArrayEquals( new double[] { 0, 0 }, field.getAcceleration( particle, 2.4 ) );
	}

	@Test
	void gravitationalFieldPullsTowardItsCentreAndNotAtIt() {
		GravitationalField field = new GravitationalField( 3, 4, 10 );
		// The centre lies 5 away; 2.4·10/5² = 0.96, split along the unit vector (0.6, 0.8) gives
		// 0.576 and 0.768.
		assertArrayEquals( new double[] { 0.576, 0.768 }, field.getAcceleration( particle, 2.4 ), 1e-12 );
		field.setPosition( 0, 0 );
		// At zero distance the field yields no acceleration instead of dividing by zero.
		assertArrayEquals( new double[] { 0, 0 }, field.getAcceleration( particle, 2.4 ) );
	}
}
