package particles.api;

/**
 * Represents a generic force field. Returns accelerations that can be
 * applied to a given particle.
 */
public interface ForceField {
    /**
     * Returns the acceleration of the point
     * @param p The particle to act on.
     * @param g The gravitational constant.
     * @return A double array in the format [x, y] representing the two components
     * of this acceleration.
     */
    double[] getAcceleration(Particle p, double g);
}
