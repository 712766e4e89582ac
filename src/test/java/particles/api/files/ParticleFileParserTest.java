/*
 * Checks that a particle's age survives a write and a read of the XML format, and which default
 * values the XML reader uses for missing or unparsable attributes.
 */
package particles.api.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import particles.api.Particle;

class ParticleFileParserTest {

	static List<Particle> parseXml( String xml ) throws Exception {
		// Parses the text as XML, passing an empty StringBuffer and null as the other arguments.
		return ParticleFileParser.parse( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ), new StringBuffer(), null, ParticleFileParser.TYPE_XML );
	}

	@Test
	void ageSurvivesWritingAndReadingXml() throws Exception {
		Particle p = new Particle( 1, 2, 0, 0, 50, null, true, 20 );
		p.setAge( 8 );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes the particle with the transformer and reads the bytes back with the parser, so
		// both sides must agree on the age.
		ParticleFileTransformer.transformToStream( List.of( p ), out );
		assertEquals( 8., parseXml( out.toString( "UTF-8" ) ).get( 0 ).getAge() );
	}

	@Test
	void xmlFallsBackToDefaultsForMissingOrBadAttributes() throws Exception {
		// The first particle has an unparsable xpos and an empty mass and lacks all other
		// attributes; the second turns off gravity and the influence of forces.
		List<Particle> read = parseXml( "<universe><particle xpos='abc' mass=''/><particle hasGravity='false' affectedbyforces='false'/></universe>" );
		Particle p = read.get( 0 );
		// Defaults: 0 for position, velocity and age, 50 for mass and -1 for time to live.
		assertEquals( List.of( 0., 0., 0., 0., 50., 0., -1. ), List.of( p.getX(), p.getY(), p.getXVelocity(), p.getYVelocity(), p.getMass(), p.getAge(), p.getTimeToLive() ) );
		// Without a hasGravity attribute the particle gets a field and is affected by forces.
		assertNotNull( p.getField() );
		assertTrue( p.isAffectedByForces() );
		assertNull( read.get( 1 ).getField() );
		assertFalse( read.get( 1 ).isAffectedByForces() );
	}
}
