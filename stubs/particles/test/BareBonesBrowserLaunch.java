// Stand-in for the outside browser-launch utility that TestUI1 calls and no package registry serves.
package particles.test;

import java.awt.Desktop;
import java.net.URI;

public class BareBonesBrowserLaunch {

	/**
	 * Opens the page in the desktop's browser. Throws where the desktop cannot browse, and TestUI1
	 * then shows the address itself.
	 */
	public static void openURL( String url ) throws Exception {
		Desktop.getDesktop().browse( new URI( url ) );
	}
}
