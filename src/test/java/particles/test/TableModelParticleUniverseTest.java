/*
 * Checks that editing the gravity column in the table model adds or removes that particle's field
 * in the universe.
 */
package particles.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import particles.api.Particle;

class TableModelParticleUniverseTest {

	TableModelParticleUniverse universe = new TableModelParticleUniverse( 100, 100, BufferedImage.TYPE_INT_RGB, Color.BLACK );

	@Test
	void gravityColumnSwapsTheParticlesFieldInTheUniverse() {
		Particle a = new Particle( 0, 0, 0, 0, 1000, null, true, -1 );
		Particle b = new Particle( 10, 0, 0, 0, 1, null, false, -1 );
		universe.addParticle( a );
		universe.addParticle( b );
		TableModelParticleUniverse.ParticleTableModel model = universe.getModel();

		// Turning off gravity for row 0, the heavy particle, removes its field, so the light
		// particle feels no pull.
		model.setValueAt( false, 0, model.GRAVITACE );
		universe.nextStep( 0.01 );
		assertEquals( 0., b.getXAcceleration() );

		// Turning gravity on for row 1 gives the light particle a field, which pulls the heavy one
		// by 2.4·1/10² = 0.024.
		model.setValueAt( true, 1, model.GRAVITACE );
		universe.nextStep( 0.01 );
		assertEquals( 0.024, a.getXAcceleration(), 1e-9 );
	}
}
