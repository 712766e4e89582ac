/*
 * Reads particles from a file or stream in one of two formats and returns them as a list of
 * Particle objects. The XML path builds a DOM and reads the attributes of each particle element,
 * falling back to defaults on bad values. The raw path, parseOld, reads one particle per line and
 * skips bad lines with a message. Both paths hand every particle the same painter passed by the
 * caller. The XML defaults match what ParticleFileTransformer leaves out when writing, so its
 * output reads back the same.
 */
package particles.api.files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import particles.api.Particle;
import particles.api.ParticlePainter;

/**
 * 
 * Trida pro nacitani souboru.
 * Z nacteneho kodu pak vygeneruje kolekci vsech castic.
 * Umi nacist XML a stary textovy format, ktery ma tento tvar:
 * jedna cast je na jednom radku, jsou v nem tyto hodnoty:
 * 
 * xpos ypos xvel yvel hasGravitationalField mass age maxage
 * 
 * Pod tim si predstavme:
 * pozice x
 * pozice y
 * rychlost x
 * rychlost y
 * true/false (zda ma gravitacni pole)
 * hmotnost
 * "stari" od jehoz hodnoty se zacne pocitat vysledny vek
 * max. vek
 *
 */
public final class ParticleFileParser {
	
	/**
	 * Format codes for the type argument of parse; any other value makes parse return an empty
	 * list.
	 */
	public static final int TYPE_RAW = 0;
	public static final int TYPE_XML = 1;

	public static List<Particle> parse(File f, StringBuffer err, ParticlePainter defaultPainter, int type) throws FileNotFoundException,
																						IOException, SAXException
	{
		// try-with-resources closes the file stream even when parsing throws.
		try (FileInputStream in = new FileInputStream(f)) {
			return parse(in, err, defaultPainter, type);
		}
	}
	
	public static List<Particle> parse(InputStream data, StringBuffer err, ParticlePainter defaultPainter, int type) throws FileNotFoundException,
																								IOException, SAXException
	{
		
		// Stays empty and is returned as is when type matches neither format code.
		List<Particle> particles = new LinkedList<Particle>();
		
		if (type == TYPE_XML){
			DocumentBuilder parser = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// externi entity a DTD se nenacitaji
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				parser = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				// Unlike parseOld, this path does not check err for null, so the caller must pass
				// a buffer when asking for XML.
				err.append("Nepodařilo se vytvořit parser. Další informace naleznete v chybové konzoli.");
				ex.printStackTrace();
				// Returns null, not an empty list, so callers must handle both.
				return null;
			}
			Document doc = parser.parse(data);
			// Only the first universe element is used; if there is none, root is null and the next
			// line throws NullPointerException.
			Element root =  (Element) doc.getElementsByTagName("universe").item(0);
			// getElementsByTagName returns all particle descendants in document order, including
			// nested ones.
			NodeList particleNodeList = root.getElementsByTagName("particle");
			for (int i = 0; i < particleNodeList.getLength(); i++){
				Element e = (Element) particleNodeList.item(i);
				String sxpos = e.getAttribute("xpos");
				String sypos = e.getAttribute("ypos");
				String sxvel = e.getAttribute("xvel");
				String syvel = e.getAttribute("yvel");
				String smass = e.getAttribute("mass");
				String sage = e.getAttribute("age");
				String sttl = e.getAttribute("ttl");
				String shasGravity = e.getAttribute("hasGravity");
				String saffectedByForces = e.getAttribute("affectedbyforces");
				
				double xpos,ypos,xvel,yvel,mass,age,ttl;
				
				// Each numeric attribute that is missing or cannot be parsed falls back on its own
				// default: 0 for position, velocity and age, 50 for mass, -1 for ttl. One bad
				// attribute never drops the particle.
				try {
					xpos = Double.parseDouble(sxpos);
				} catch (NumberFormatException ex){
					xpos = 0;
				}
				try {
					ypos = Double.parseDouble(sypos);
				} catch (NumberFormatException ex) {
					ypos = 0;
				}
				try {
					xvel = Double.parseDouble(sxvel);
				} catch (NumberFormatException ex) {
					xvel = 0;
				}
				try {
					yvel = Double.parseDouble(syvel);
				} catch (NumberFormatException ex) {
					yvel = 0;
				}
				try {
					mass = Double.parseDouble(smass);
				} catch (NumberFormatException ex) {
					mass = 50;
				}
				try {
					age = Double.parseDouble(sage);
				} catch (NumberFormatException ex) {
					age = 0;
				}
				try {
					ttl = Double.parseDouble(sttl);
				} catch (NumberFormatException ex) {
					ttl = -1;
				}
				
				// Gravity and force response default to true; when the attribute is read,
				// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
				// text turns the flag off.
				boolean hasGravity = true;
				if (shasGravity != "")
					hasGravity = Boolean.parseBoolean(shasGravity);
				
				boolean affectedByForces = true;
				if (saffectedByForces != "")
					affectedByForces = Boolean.parseBoolean(saffectedByForces);
				
				Particle p = new Particle(xpos, ypos, xvel, yvel, mass, defaultPainter, hasGravity, ttl);
				p.setAffectedByForces(affectedByForces);
				// Age is set after construction, so the constructor cannot receive it.
				p.setAge(age);
				
				particles.add(p);
				
			}
		} else if (type == TYPE_RAW){
			particles = parseOld(data, err, defaultPainter);
		}
		
		
		return particles;
		
	}
	
	public static List<Particle> parseOld(InputStream data, StringBuffer err, ParticlePainter defaultPainter) throws FileNotFoundException, IOException{
		List<Particle> particles = new LinkedList<Particle>();
		// InputStreamReader without a charset decodes with the platform default encoding.
		BufferedReader in = new BufferedReader(new InputStreamReader(data));
		// promenne pro parsovani dat:
		String line;
		String[] warray;
		List<String> words;
		String word;
		// cislo radku
		int lnum = 0;
		
		while(true){ // dokud se nedostane k posledni radce
			lnum++;
			line = in.readLine();
			if (line == null){
				break;
			}
			// Blank lines are skipped before any checks and never produce an error.
			if (line.trim().isEmpty()) // nebereme v uvahu prazdne radky
				continue;
			// Splits on single spaces only; tabs are not separators. Repeated spaces leave empty
			// tokens, which the loop below removes, e.g. "1  2" gives ["1", "", "2"] and then
			// ["1", "2"].
			warray = line.split(" ");
			words = new ArrayList<String>(Arrays.asList(warray));
			
			// odstraneni prazdnych stringu:
			int i = 0;
			// i only advances when a token is kept, because remove(i) shifts the next token into
			// slot i.
			while (i < words.size()){
				word = words.get(i);
				if (word != null && !word.trim().isEmpty()){
					words.set(i,word.trim());
					i++;
				} else
					words.remove(i);
			}
			// chybny radek se preskoci a pokracuje se dalsim
			if (words.size() != 8){
				String errMsg = "Počet parametrů na řádku " +lnum+ "není správný!";
				if(err != null)
					err.append("\n" +errMsg);
				else
					System.err.println(errMsg);
				continue;
			}
			Particle p;
			double x,y,xvel,yvel,mass,age,ttl;
			boolean gravity, affectedByForces;
			// These defaults are never used, because each failed parse below runs continue and
			// skips the particle.
			x =0; y=0; xvel=0; yvel=0; mass=50; age=0; ttl=-1; gravity=true; affectedByForces=true;
			try {
				x = Double.parseDouble(words.get(0));
			} catch(NumberFormatException e){
				String errMsg = "Parametr 1 (x) na řádku " +lnum+ " není číslo!";
				if(err != null)
					err.append("\n" +errMsg);
				else
					System.err.println(errMsg);
				continue;
			}
			try {
				y = Double.parseDouble(words.get(1));
			} catch(NumberFormatException e){
				String errmsg = "Parametr 2 (y) na řádku " +lnum+ " není číslo!";
				if(err != null)
					err.append("\n" +errmsg);
				else
					System.err.println(errmsg);
				continue;
			}
			try {
				xvel = Double.parseDouble(words.get(2));
			} catch(NumberFormatException e){
				String errmsg = "Parametr 3 (rychlost x) na řádku " +lnum+ " není číslo!";
				if(err != null)
					err.append("\n" +errmsg);
				else
					System.err.println(errmsg);
				continue;
			}
			try {
				yvel = Double.parseDouble(words.get(3));
			} catch(NumberFormatException e){
				String errmsg = "Parametr 4 (rychlost y) na řádku " +lnum+ " není číslo!";
				if(err != null)
					err.append("\n" +errmsg);
				else
					System.err.println(errmsg);
				continue;
			}
			// The gravity token is not checked: anything other than "true" in any case gives
			// false. The raw format has no force-response flag.
			gravity =  Boolean.parseBoolean(words.get(4));
			try {
				mass = Double.parseDouble(words.get(5));
			} catch(NumberFormatException e){
				String errmsg = "Parametr 6 (hmotnost) na řádku " +lnum+ " není číslo!";
				if(err != null)
					err.append("\n" +errmsg);
				else
					System.err.println(errmsg);
				continue;
			}
			try {
				age = Double.parseDouble(words.get(6));
			} catch(NumberFormatException e){
				String errmsg = "Parametr 7 (věk) na řádku " +lnum+ " není číslo!";
				if(err != null)
					err.append("\n" +errmsg);
				else
					System.err.println(errmsg);
				continue;
			}
			try {
				ttl = Double.parseDouble(words.get(7));
			} catch(NumberFormatException e){
				String errmsg = "Parametr 8 (maximální věk) na řádku " +lnum+ " není číslo!";
				if(err != null)
					err.append("\n" +errmsg);
				else
					System.err.println(errmsg);
				continue;
			}
			p = new Particle(x,y,xvel, yvel, mass, defaultPainter, gravity, ttl);
			p.setAge(age);
			particles.add(p);
		}
		// Closing the reader also closes the stream passed in.
		in.close();
		
		return particles;
	}

}
