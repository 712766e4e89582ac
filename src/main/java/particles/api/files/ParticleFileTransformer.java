/*
 * Writes a list of particles as XML with a universe root and one particle element per particle.
 * getDocument builds the DOM tree, transformToString serializes it to indented text, and the
 * stream and file methods write that text out. Attributes that equal the parser's defaults are
 * left out, so the output reads back through ParticleFileParser.
 */
package particles.api.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import particles.api.Particle;

public final class ParticleFileTransformer {
	
	/**
	 * Returns null if serialization fails; the stack trace goes to standard error.
	 */
	public static String transformToString(List<Particle> particles) throws ParserConfigurationException {
		Document doc = getDocument(particles);
		try
		{
			DOMSource domSource = new DOMSource(doc);
		    StringWriter writer = new StringWriter();
		    StreamResult result = new StreamResult(writer);
		    TransformerFactory tf = TransformerFactory.newInstance();
		    Transformer transformer = tf.newTransformer();
		    transformer.setOutputProperty(OutputKeys.INDENT,"yes");
		    // The output has no XML declaration and is indented.
		    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		    transformer.transform(domSource, result);
		    return writer.toString();
		}
		catch(TransformerException ex)
		{
		   ex.printStackTrace();
		   return null;
		}
	}
	
	public static void transformToStream(List<Particle> particles, OutputStream os) throws ParserConfigurationException {
		// Autoflush is on, and close at the end also closes the given stream.
		PrintStream out = new PrintStream(os, true);
		String xml = transformToString(particles);
		out.print(xml);
		out.flush();
		out.close();
	}
	
	public static void transformToFile(List<Particle> particles, File f) throws FileNotFoundException, ParserConfigurationException {
		// The file stream is closed inside transformToStream.
		transformToStream(particles, new FileOutputStream(f));
	}

	public static Document getDocument(List<Particle> particles) throws ParserConfigurationException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document tree = builder.newDocument();
		Element universe = tree.createElement("universe");
		tree.appendChild(universe);
		for (Particle p: particles){
			addElement(p, tree, universe);
		}
		return tree;
	}
	
	/**
	 * mass is always written. ttl is written only when above -1, so a ttl of -5 is left out and
	 * reads back as -1. hasGravity and affectedbyforces are written only as false, because the
	 * parser treats missing flags as true.
	 */
	public static void addElement(Particle p, Document tree, Element parent){
		Element e = tree.createElement("particle");
		e.setAttribute("xpos", String.valueOf(p.getX()));
		e.setAttribute("ypos", String.valueOf(p.getY()));
		e.setAttribute("xvel", String.valueOf(p.getXVelocity()));
		e.setAttribute("yvel", String.valueOf(p.getYVelocity()));
		e.setAttribute("mass", String.valueOf(p.getMass()));
		// age is written only when it is not 0, the parser's default.
		if (p.getAge() != 0)
			e.setAttribute("age", String.valueOf(p.getAge()));
		if (p.getTimeToLive() > -1)
			e.setAttribute("ttl", String.valueOf(p.getTimeToLive()));
		if (p.getField() == null)
			e.setAttribute("hasGravity", String.valueOf(false));
		if (!p.isAffectedByForces())
			e.setAttribute("affectedbyforces", String.valueOf(false));
		
		parent.appendChild(e);
		
	}

}
