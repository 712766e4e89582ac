package particles.api;

import java.awt.Graphics;

/**
 * Represents a painter which paints the set of particles.
 */
public interface ParticlePainter {
    /**
     * Sets the shift for painting particles different from zero.
     * @param xShift X-shift to paint the particles with.
     * @param yShift Y-shift to paint the particles with.
     */
    void setShift(double xShift, double yShift);
    
    /**
     * Returns the X-shift for painting particles.
     */
    double getXShift();
    
    /**
     * Returns the Y-shift for painting particles.
     */
    double getYShift();
    
    /**
     * Paints the given particle on the given graphics object.
     * @param g The graphics to paint on.
     * @param p The particle to paint.
     */
    void paint(Graphics g, Particle p);
}
