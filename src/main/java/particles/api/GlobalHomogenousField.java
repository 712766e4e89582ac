package particles.api;

/**
 * Represents a field of force that acts on all the particles with the same
 * force.
 */
public class GlobalHomogenousField implements ForceField {
    private double xforce, yforce;
    private boolean active = true;

    public GlobalHomogenousField(double xforce, double yforce) {
        this.xforce = xforce;
        this.yforce = yforce;
    }
    
    /**
     * Sets whether this field is active (true) or sleeps (false).
     * @param active The new sleep state.
     */
    public void setActive(boolean active) { this.active = active; }
    
    /**
     * Checks whether this field is active.
     */
    public boolean isActive() { return active; }
    
    /**
     * Returns the X-force of this field.
     */
    public double getXForce() { return xforce; }
    
    /**
     * Sets the X-force of this field.
     * @param xforce The new force.
     */
    public void setXForce(double xforce) { this.xforce = xforce; }
    
    /**
     * Returns the Y-force of this field.
     */
    public double getYForce() { return yforce; }
    
    /**
     * Sets the Y-force of this field.
     * @param yforce The new force.
     */
    public void setYForce(double yforce) { this.yforce = yforce; }
    
    @Override
    public double[] getAcceleration(Particle p, double g) {
        // A sleeping field gives no acceleration.
        if (!active) return new double[] {0, 0};
        // Force is divided by the particle's mass, so heavier particles accelerate less. For
        // example, force (10, 0) on mass 2 gives (5, 0). A mass of zero yields infinite or NaN
        // components.
        return new double[] {xforce/p.getMass(), yforce/p.getMass()};
    }
}
