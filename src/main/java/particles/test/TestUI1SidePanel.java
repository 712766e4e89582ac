/*
 * Builds a tabbed Swing side panel holding the controls for simulation settings, display options,
 * the particle table with its buttons, defaults for a new particle, the global field table and the
 * file buttons. Every control is a public final field created by its initializer before the
 * constructor calls initComponents, which sets texts, spinner models and initial selections and
 * then places the controls into tabs through rows. The panel adds no listeners of its own, so
 * other code reads and wires the public fields directly.
 */
package particles.test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

/**
 * Postranni panel s nastavenim simulace, zobrazeni, novych castic
 * a s tabulkami castic a globalnich poli
 *
 */
public class TestUI1SidePanel extends JPanel {

    /** Creates new form TestUI1SidePanel */
    public TestUI1SidePanel() {
        // Field initializers run before this body, so every control already exists when
        // initComponents configures it.
        initComponents();
    }

	/**
	 * TestUI1 divides by fps and by calculations per frame, so neither spinner goes below 1. The
	 * default values are those that ParticleFileParser uses for missing attributes.
	 */
	private void initComponents() {

        fpsSpin.setModel( new SpinnerNumberModel( 25, 1, 1000, 1 ) );
        maximumFpsCheck.setText( "Maximální fps" );
        calcSpinner.setModel( new SpinnerNumberModel( 4, 1, 1000, 1 ) );
        // Unlike the two spinners above, the frame time may be set to 0.
        frameCalcTimeSpinner.setModel( new SpinnerNumberModel( 40, 0, 10000, 1 ) );
        // The double arguments make this model hold Double values, while the int arguments of the
        // three spinners above make theirs hold Integer values, so code reading getValue must cast
        // accordingly.
        gravConstSpinner.setModel( new SpinnerNumberModel( 2.4, -1000., 1000., 0.1 ) );
        bounceOffBoundsCheck.setText( "Odrážet od okrajů" );

        colorCheck.setText( "Barevné částice" );
        colorCheck.setSelected( true );
        velocityColorRadio.setText( "Podle rychlosti" );
        velocityColorRadio.setSelected( true );
        accelColorRadio.setText( "Podle zrychlení" );
        // The group makes the two colouring modes mutually exclusive, with velocity preselected.
        colorButtonGroup.add( velocityColorRadio );
        colorButtonGroup.add( accelColorRadio );
        trailCheck.setText( "Stopa" );
        trailCheck.setSelected( true );
        clearCheck.setText( "Mazat pozadí" );
        clearCheck.setSelected( true );

        addParticleButton.setText( "Přidat" );
        removeParticleButton.setText( "Odebrat vybrané" );
        clearUniverseButton.setText( "Odebrat vše" );
        reverseButton.setText( "Obrátit vybrané" );
        reverseAllButton.setText( "Obrátit vše" );

        defaultHasGravity.setText( "Gravitace" );
        defaultHasGravity.setSelected( true );
        defaultIsAffectedByForces.setText( "Vliv sil" );
        defaultIsAffectedByForces.setSelected( true );

        openParticleFileButton.setText( "Otevřít částice..." );
        saveParticleFileButton.setText( "Uložit částice..." );
        saveImageButton.setText( "Uložit obrázek..." );

        JPanel particlePanel = new JPanel( new BorderLayout() );
        // The scroll pane in CENTER takes all remaining height, so the table grows with the tab
        // while the buttons keep their own height below it.
        particlePanel.add( new JScrollPane( particleTable ), BorderLayout.CENTER );
        // Five buttons in two columns give three rows, the last with one empty cell.
        particlePanel.add( rows( 2, addParticleButton, removeParticleButton, clearUniverseButton,
                reverseButton, reverseAllButton ), BorderLayout.PAGE_END );

        // Two columns pair each label with its control; an empty string becomes an empty label
        // that fills the second cell, so the next label starts a new row.
        tabbed.addTab( "Simulace", rows( 2,
                "Snímků za sekundu", fpsSpin,
                maximumFpsCheck, "",
                "Výpočtů na snímek", calcSpinner,
                "Čas snímku (ms)", frameCalcTimeSpinner,
                "Gravitační konstanta", gravConstSpinner,
                bounceOffBoundsCheck, "" ) );
        tabbed.addTab( "Zobrazení", rows( 2,
                colorCheck, "",
                velocityColorRadio, accelColorRadio,
                "Síla barvy", colorSlider,
                trailCheck, "",
                "Délka stopy", trailSizeSlider,
                clearCheck, "" ) );
        tabbed.addTab( "Částice", particlePanel );
        tabbed.addTab( "Nová částice", rows( 2,
                "X", defaultX,
                "Y", defaultY,
                "Rychlost X", defaultXVel,
                "Rychlost Y", defaultYVel,
                "Hmotnost", defaultWeight,
                "Max. věk (-1 = bez konce)", defaultTTL,
                defaultHasGravity, defaultIsAffectedByForces ) );
        tabbed.addTab( "Pole", new JScrollPane( globalFieldTable ) );
        // One column stacks the three file buttons vertically.
        tabbed.addTab( "Soubory", rows( 1, openParticleFileButton, saveParticleFileButton, saveImageButton ) );

        this.setLayout( new BorderLayout() );
        this.add( tabbed, BorderLayout.CENTER );
    }

	// Lays the items out in a grid of the given columns at the top of a panel. A string becomes a
	// label.
	private static JPanel rows( int columns, Object... items ) {
        // Zero rows lets GridLayout add rows as items arrive; 4 pixel gaps both ways.
        JPanel grid = new JPanel( new GridLayout( 0, columns, 4, 4 ) );
        for( Object item : items ) {
            // Each item must be a String or a Component; any other type throws ClassCastException
            // here.
            grid.add( item instanceof String ? new JLabel( (String)item ) : (Component)item );
        }
        JPanel panel = new JPanel( new BorderLayout() );
        // At PAGE_START the grid keeps its preferred height instead of being stretched over the
        // whole tab.
        panel.add( grid, BorderLayout.PAGE_START );
        return panel;
    }

	private static JSpinner doubleSpinner( double value ) {
        // Null bounds leave the spinner unlimited; boxing the value and step as Double keeps the
        // model's values Double.
        return new JSpinner( new SpinnerNumberModel( Double.valueOf( value ), null, null, Double.valueOf( 1 ) ) );
    }

    public final JTabbedPane tabbed = new JTabbedPane();
    public final JTable particleTable = new JTable();
    public final JTable globalFieldTable = new JTable();

    public final JSpinner fpsSpin = new JSpinner();
    public final JCheckBox maximumFpsCheck = new JCheckBox();
    public final JSpinner calcSpinner = new JSpinner();
    public final JSpinner frameCalcTimeSpinner = new JSpinner();
    public final JSpinner gravConstSpinner = new JSpinner();
    public final JCheckBox bounceOffBoundsCheck = new JCheckBox();

    public final JCheckBox colorCheck = new JCheckBox();
    public final JRadioButton velocityColorRadio = new JRadioButton();
    public final JRadioButton accelColorRadio = new JRadioButton();
    public final ButtonGroup colorButtonGroup = new ButtonGroup();
    /**
     * Colour strength runs 0 to 500, starting at 20.
     */
    public final JSlider colorSlider = new JSlider( 0, 500, 20 );
    public final JCheckBox trailCheck = new JCheckBox();
    /**
     * Trail length runs 0 to 100, starting at 50.
     */
    public final JSlider trailSizeSlider = new JSlider( 0, 100, 50 );
    public final JCheckBox clearCheck = new JCheckBox();

    public final JButton addParticleButton = new JButton();
    public final JButton removeParticleButton = new JButton();
    public final JButton clearUniverseButton = new JButton();
    public final JButton reverseButton = new JButton();
    public final JButton reverseAllButton = new JButton();

    public final JSpinner defaultX = doubleSpinner( 0 );
    public final JSpinner defaultY = doubleSpinner( 0 );
    public final JSpinner defaultXVel = doubleSpinner( 0 );
    public final JSpinner defaultYVel = doubleSpinner( 0 );
    public final JSpinner defaultWeight = doubleSpinner( 50 );
    /**
     * Time to live starts at -1, which the tab's label marks as no end.
     */
    public final JSpinner defaultTTL = doubleSpinner( -1 );
    public final JCheckBox defaultHasGravity = new JCheckBox();
    public final JCheckBox defaultIsAffectedByForces = new JCheckBox();

    public final JButton openParticleFileButton = new JButton();
    public final JButton saveParticleFileButton = new JButton();
    public final JButton saveImageButton = new JButton();

}
