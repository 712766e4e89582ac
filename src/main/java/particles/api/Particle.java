package particles.api;

import java.awt.Graphics;

/**
 * Represents a particle of matter.
 */
public class Particle {
    /**
     * Acceleration is set from outside (by the universe) and consumed by nextStep.
     */
    double x, y, xv, yv, xa, ya;
    double mass;
    double ttl, age; // Time-to-live (in the same dimensionless units as the time).
    // If destroying by time should not be used, the ttl must be set to -1.
    boolean alive = true;
    boolean affectedByForces = true;
    ParticlePainter painter;
    GravitationalField field = null;
    
    /**
     * Creates a new particle with given parameters.
     * @param x The X-coordinate of the new particle.
     * @param y The Y-coordinate of the new particle.
     * @param xv The X-component of the new particle velocity.
     * @param yv The Y-component of the new particle velocity.
     * @param mass The mass of the new particle.
     * @param painter The painter for the new particle.
     * @param hasGravity Whether the new particle has own gravitational field.
     * @param timeToLive The time-to-live of the new particle. The time-to-live
     * is presented in the dimensionless units of time. If destroying by time
     * should not be used, the ttl must be set to -1.
     */
    public Particle(double x, double y, double xv, double yv, double mass,
            ParticlePainter painter, boolean hasGravity, double timeToLive) {
        this.x = x;
        this.y = y;
        this.xv = xv;
        this.yv = yv;
        this.mass = mass;
        this.painter = painter;
        // Must follow the assignments above, because the field takes the particle's current x, y
        // and mass.
        if (hasGravity) { createGravitationalField(); }
        ttl = timeToLive;
    }
    
    /**
     * Sets the current position of the particle to the given coordinates.
     * @param x The new X-coordinate.
     * @param y The new Y-coordinate.
     */
    public void setPosition(double x, double y) {
        this.x = x; this.y = y;
        // Keeps the particle's own field centered on it, so others are attracted to where it is
        // now.
        if (field != null) {
            field.setPosition(x, y);
        }
    }
    
    /**
     * Sets the current velocity of the particle to the given components.
     * @param x The X-component of the new velocity.
     * @param y The Y-component of the new velocity.
     */
    public void setVelocity(double x, double y) {
        xv = x;
        yv = y;
    }
    
    /**
     * Sets the current acceleration of the particle to the given components.
     * @param x The X-component of the new acceleration.
     * @param y The Y-component of the new acceleration.
     */
    public void setAcceleration(double x, double y) {
        xa = x;
        ya = y;
    }
    
    /**
     * Sets the mass of the particle to the given value.
     * @param mass The new mass.
     */
    public void setWeight(double mass) {
        this.mass = mass;
        // The field's mass follows the particle's mass, so its pull scales with it.
        if (field != null) field.setWeight(mass);
    }
    
    /**
     * Creates a gravitational field around the particle with its current
     * mass.
     */
    public void createGravitationalField() {
        // Replaces any existing field. A universe registers a particle's field only when the
        // particle is added or removed, so a field created or dropped later is not reflected in
        // its field list.
        field = new GravitationalField(x, y, mass);
    }

    /**
     * Destroys the gravitational field around the particle.
     */
    public void destroyGravitationalField() {
        field = null;
    }
    
    /**
     * Returns the X-coordinate of the particle.
     */
    public double getX() { return x; }
    
    /**
     * Returns the Y-coordinate of the particle.
     */
    public double getY() { return y; }
    
    /**
     * Returns the X-component of the particle's velocity.
     */
    public double getXVelocity() { return xv; }
    
    /**
     * Returns the Y-component of the particle's velocity.
     */
    public double getYVelocity() { return yv; }
    
    /**
     * Returns the X-component of the particle's acceleration.
     */
    public double getXAcceleration() { return xa; }
    
    /**
     * Returns the Y-component of the particle's acceleration.
     */
    public double getYAcceleration() { return ya; }
    
    /**
     * Returns the mass of the particle.
     */
    public double getMass() { return mass; }
    
    /**
     * Checks whether the particle is affected by forces. Paricle that
     * is not affected by forces does not change its velocity by itself,
     * but moves following its current velocity.
     */
    public boolean isAffectedByForces() { return affectedByForces; }
    
    /**
     * Sets whether the particle is affected by forces. Paricle that is not
     * affected by forces does not change its velocity by itself,
     * but moves following its current velocity.
     * @param effect The new state.
     */
    public void setAffectedByForces(boolean effect) { affectedByForces = effect; }
    
    /**
     * Returns the gravitational field of the particle.
     */
    public GravitationalField getField() { return field; }
    
    /**
     * Sets the current painter of the particle to the given one.
     * @param pp The new painter.
     */
    public void setPainter(ParticlePainter pp) { painter = pp; }
    
    /**
     * Returns the current painter of the particle.
     */
    public ParticlePainter getPainter() { return painter; }
    
    /**
     * Makes the particle's next time step.
     * @param dt The measure of time step.
     */
    public void nextStep(double dt) {
        // Position uses the old velocity, so this must come before the velocity update. For
        // example, x 0, xv 2, xa 4, dt 0.5: x becomes 1.5, then xv becomes 4. Dead particles still
        // move here.
        setPosition(
                x + xv*dt + (xa/2) * dt * dt,
                y + yv*dt + (ya/2) * dt * dt
                );
        setVelocity(
                xv + xa*dt,
                yv + ya*dt
                );
        
        // A ttl of -1 means infinite time-to-live, so the particle is never destroyed by age:
        if (!alive) return;
        // Age is checked before it grows, so destruction happens one call after age reaches ttl.
        // For example, ttl 1, dt 0.5: ages 0, 0.5, 1.0, and the third call destroys.
        if (age >= ttl && ttl != -1) {
            destroy();
            return;
        }
        age += dt;
    }
    
    /**
     * Returns the age of the particle.
     */
    public double getAge() { return age; }
    
    /**
     * Sets the age of the particle to the given value, if the particle
     * is alive.
     * @param age The new age.
     */
    public void setAge(double age) {
        // Age of a dead particle is frozen.
        if (!alive) return;
        this.age = age;
    }

    /**
     * Returns the time-to-live of the particle.
     */
    public double getTimeToLive() { return ttl; }
 
    /**
     * Sets the time-to-live of the particle.
     * @param ttl The new time-to-live.
     */
    public void setTimeToLive(double ttl) {
        // Time-to-live of a dead particle is frozen.
        if (!alive) return;
        this.ttl = ttl;
    }
    
    /**
     * Paints the particle using its painter.
     * @param g The graphics object to paint on.
     */
    public void paint(Graphics g) {
        // Dead particles draw nothing. A live particle needs a non-null painter.
        if (!alive) return;
        painter.paint(g, this);
    }
    
    /**
     * Generates cloned particle with the same properties but not
     * present in the universe.
     * @return The cloned particle.
     */
    @Override
    public Particle clone() {
        // The copy gets its own new field if the original has one. It always starts alive, with
        // zero acceleration and no universe.
        Particle p = new Particle(x, y, xv, yv, mass, painter, field != null, ttl);
        p.setAge(age);
        p.setAffectedByForces(isAffectedByForces());
        return p;
    }
    
    /**
     * Destroys the particle and makes it travel to The Great Eternal Dimension :))
     * (will be removed from the universe storage, will stop to be visible).
     * Can not be undone.
     */
    public void destroy() {
        // Only flags the particle. The universe drops it and its field at the start of its next
        // step.
        alive = false;
        try { finalize(); } catch (Throwable ex) {}
    }
    
    /**
     * Checks whether the particle is alive.
     * @return Whether the particle is alive.
     */
    public boolean isAlive() { return alive; }
    
}
