/*
 * Builds the bottom control strip of the test window: an fps progress bar, a pause button, labels
 * for canvas size and mouse position, three mode toggle buttons and a right-aligned credit label.
 * The constructor runs initComponents, which sets the text and icons of the components and lays
 * them out in one row with GroupLayout. The components are public final fields so other classes
 * can read them and wire them up. Only moveToggle and addToggle share a button group, so selecting
 * one clears the other.
 */
package particles.test;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Spodni panel s ovladanim castic vcetne stavoveho radku
 *
 */
public class TestUI1BottomPanel extends JPanel {

    /** Creates new form TestUI1BottomPanel */
    public TestUI1BottomPanel() {
        // Field initializers run before this call, so all public components already exist when
        // initComponents configures them.
        initComponents();
    }

	private void initComponents() {

        // The only component created here rather than where it is declared.
        jLabel1 = new JLabel();

        fpsProgress.setToolTipText("");
        // Starts full at 100, with the text fps painted over the bar.
        fpsProgress.setValue(100);
        fpsProgress.setString("fps");
        fpsProgress.setStringPainted(true);

        pauseButton.setText("Pozastavit");

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("<html>&copy Example Author, <a href=\"http://author.example\">author.example</a></html>");
        
        // Uses the multiplication sign between w and h.
        canvasDimLabel.setText("w\u00d7h");
        canvasDimLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        mousePosLabel.setText(" ");
        mousePosLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        // Icons load from the class's own package; if the resource is missing, getResource returns
        // null and the ImageIcon constructor throws.
        moveToggle.setIcon(new ImageIcon(getClass().getResource("move.png")));

        workingModeButtonGroup.add(moveToggle);
        
        addToggle.setIcon(new ImageIcon(getClass().getResource("addParticles.png")));
        // Add mode is selected at start; the group keeps only one of move and add selected.
        addToggle.setSelected(true);
        workingModeButtonGroup.add(addToggle);

        // Not added to the group, so it toggles on its own, apart from the two mode buttons.
        drawParticlesToggle.setIcon(new ImageIcon(getClass().getResource("drawParticles.png")));
    	
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        
        // Fixed widths of 107, 67 and 86 for the bar and the two labels; the last gap is at least
        // 76 and stretches, pushing the credit label to the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                    layout.createSequentialGroup()
                    .addComponent(fpsProgress, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(pauseButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(canvasDimLabel, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(mousePosLabel, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(moveToggle)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(addToggle)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(drawParticlesToggle)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 76, Short.MAX_VALUE)
                    .addComponent(jLabel1))
        );
        // All components share one baseline-aligned row; the credit label starts at height 14 and
        // can grow.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE)
                    .addComponent(fpsProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pauseButton)
                    .addComponent(addToggle)
                    .addComponent(moveToggle)
                    .addComponent(canvasDimLabel)
                    .addComponent(mousePosLabel)
                    .addComponent(drawParticlesToggle))
        );
    }
    
    /**
     * Public and final so code outside the panel can reach them, but cannot replace them.
     */
    public final JToggleButton addToggle = new JToggleButton();
    public final JLabel canvasDimLabel = new JLabel();
    public final JToggleButton drawParticlesToggle = new JToggleButton();
    public final JProgressBar fpsProgress = new JProgressBar();
    private JLabel jLabel1;
    public final JLabel mousePosLabel = new JLabel();
    public final JToggleButton moveToggle = new JToggleButton();
    public final JButton pauseButton = new JButton();
    /**
     * Holds moveToggle and addToggle, making them act as one choice of working mode.
     */
    public final ButtonGroup workingModeButtonGroup = new ButtonGroup();
    
}
