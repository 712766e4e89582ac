package particles.api;

/**
 * Represents a gravitational field around a point. Returns acceleration vector
 * you get when moving according to the point in
 * classic gravitational field.
 */
public class GravitationalField implements ForceField {
    double x, y; // The position of the gravitational center.
    double mass; // The mass of the gravitational center.
  
    /**
     * Creates a new field around a point with given position and mass.
     * @param x The X-coordinate of the gravitational center.
     * @param y The Y-coordinate of the gravitational center.
     * @param weight The mass of the gravitational center.
     */
    public GravitationalField(double x, double y, double weight) {
        mass = weight;
        this.x = x;
        this.y = y;
    }
    
    @Override
    public double[] getAcceleration(Particle p, double g) {
        double dx = x - p.getX();
        double dy = y - p.getY();
        // A particle exactly on the center, such as one feeling its own field, gets zero
        // acceleration instead of a division by zero distance.
        if (dx == 0 && dy == 0) {
            return new double[] {0, 0};
        }
        
        // Magnitude is g*mass/r², along the unit vector toward the center. For example, center (3,
        // 4), particle at origin, g 2.4, mass 10: r² = 25, r = 5, aLength = 0.96, result (0.576,
        // 0.768).
        double rpower = dx*dx + dy*dy;
        double r = Math.sqrt(rpower);
        double aLength = (g * mass)/rpower;
        return new double[] {dx/r * aLength, dy/r * aLength};
    }

    /**
     * Sets the position of the gravitational center to the given one.
     * @param x The new X-coordinate of the gravitational center.
     * @param y The new Y-coordinate of the gravitational center.
     */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Returns the X-coordinate of the gravitational center.
     */
    public double getX() { return x; }
    
    /**
     * Returns the Y-coordinate of the gravitational center.
     */
    public double getY() { return y; }
    
    /**
     * Sets the mass of the gravitational center to the given one.
     * @param weight The new gravitational mass.
     */
    public void setWeight(double weight) { mass = weight; }
    
    /**
     * Returns the mass of the gravitational center.
     * @return The mass.
     */
    public double getWeight() { return mass; }

}
