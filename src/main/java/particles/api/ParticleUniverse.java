package particles.api;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a universe of particles that move and produce given forces
 * for each other. Universe is entity that stores particles, forces fields
 * and moves particles according to time, position and forces fields.
 */
public class ParticleUniverse {
    /**
     * Both lists are guarded by PARTICLES_LOCK. Fields holds particle fields as well as fields
     * added with addField.
     */
    List<Particle> particles = new LinkedList<Particle>();
    List<ForceField> fields = new LinkedList<ForceField>();
    BufferedImage img;
    Graphics2D gr;
    AffineTransform startTx;
    int width, height, imgtype;
    int xImgShift = 0, yImgShift = 0;
    int imgWidth, imgHeight;
    double xCoordShift = 0, yCoordShift = 0;
    Color bgcolor;
    public static final int PAINT_ALL = 0;
    public static final int PAINT_INSIDE = 1;
    static final int maxPaintMode = PAINT_INSIDE;
    int paintMode = PAINT_ALL;
    boolean bounceOffBounds = false;
    /**
     * Passed to every field on each step.
     */
    double gravConst = 2.4;
    /**
     * Public so callers can hold it across several operations on the particle list.
     */
    public final Object PARTICLES_LOCK = new Object();
    
    /**
     * Creates the universe with the given width and height.
     * @param width Thw width of the universe.
     * @param height The height of the universe.
     * @param imgtype The image type of the universe. Must be one of the
     * constants defined in {@link java.awt.image.BufferedImage}.
     * @param bgcolor The background color of the universe.
     */
    public ParticleUniverse(int width, int height, int imgtype, Color bgcolor) {
        // Width and height must be positive for the image. The initial transform is kept so
        // setImgShift can reset instead of stacking translations.
        img = new BufferedImage(width, height, imgtype);
        gr = (Graphics2D)img.getGraphics();
        startTx = gr.getTransform();
        this.bgcolor = bgcolor;
        this.width = width; this.height = height;
        this.imgtype = imgtype;
        imgWidth = width;
        imgHeight = height;
    }

    /**
     * Creates the universe with the given width and height and black
     * background.
     * @param width Thw width of the universe.
     * @param height The height of the universe.
     * @param imgtype The image type of the universe. Must be one of the
     * constants defined in {@link java.awt.image.BufferedImage}.
     */
    public ParticleUniverse(int width, int height, int imgtype) {
        this(width, height, imgtype, Color.BLACK);
    }
    
    /**
     * Sets the gravitational constant of the universe to the given value.
     * Gravitational constant affects the force of gravitation.
     * @param gc The new constant.
     */
    public void setGravitationalConstant(double gc) { gravConst = gc; }
    
    /**
     * Returns the current gravitational constant of the universe. This constant
     * affects the force of gravitation.
     */
    public double getGravitationalConstant() { return gravConst; }
    
    /**
     * Adds a particle to the universe.
     * @param p The new particle.
     */
    public void addParticle(Particle p) {
        // The particle's field is registered only if it exists at this moment.
        synchronized (PARTICLES_LOCK) {
            particles.add(p);
            GravitationalField f = p.getField();
            if (f != null) fields.add(f);
        }
    }
    
    /**
     * Removes the given particle from the universe.
     * @param p The particle to remove.
     */
    public void removeParticle(Particle p) {
        synchronized (PARTICLES_LOCK) {
            particles.remove(p);
            GravitationalField f = p.getField();
            if (f != null) fields.remove(f);
        }
    }
    
    /**
     * Removes the particle with the given index from the universe.
     * @param index The index of the particle to remove.
     */
    public void removeParticleAt(int index) {
        synchronized (PARTICLES_LOCK) {
            // An index outside the list throws IndexOutOfBoundsException before any field is
            // touched.
            Particle p = particles.remove(index);
            GravitationalField f = p.getField();
            if (f != null) fields.remove(f);
        }
    }
    
    /**
     * Returns the particle at the given position.
     * @return The particle.
     */
    public Particle get(int index) {
        synchronized (PARTICLES_LOCK) {
            return particles.get(index);
        }
    }
    
    /**
     * Returns the force field with the given index. The value of the force
     * field represents the influence that one particle brings to another, and
     * not the force that a given particle (in the universe) brings to other
     * particles.
     * @param index The index of the field.
     * @return The force field.
     */
    public ForceField getForceField(int index) {
        synchronized (PARTICLES_LOCK) {
            return fields.get(index);
        }
    }
    
    /**
     * Returns the index of the given particles.
     * @param p The particle to find.
     * @return The index of the particle. -1 if there is no such particle in the
     * universe.
     */
    public int indexOf(Particle p) {
        synchronized (PARTICLES_LOCK) {
            return particles.indexOf(p);
        }
    }
    
    /**
     * Removes all the particles from the universe. 
     */
    public void clear() {
        synchronized (PARTICLES_LOCK) {
            // The field clear removes every field, including ones added with addField.
            clearParticles();
            fields.clear();
        }
    }

    /**
     * Removes all the particles from the universe. 
     */
    public void clearParticles() {
        synchronized (PARTICLES_LOCK) {
            // The particles are destroyed and leave the list at once, with their own fields.
            for (Particle p : particles) {
                p.destroy();
                if (p.getField() != null) fields.remove(p.getField());
            }
            particles.clear();
        }
    }

    /**
     * Returns the list of all the particles in this universe. The list
     * is not associated with the universe.
     * @return The list of particles.
     */
    public List<Particle> getParticleListClone() {
        // A new list, but the particles in it are the same objects as in the universe.
        synchronized (PARTICLES_LOCK) {
            return new LinkedList<Particle>(particles);
        }
    }
    
    /**
     * Adds force field to act on all the particles in the universe.
     * This is for forces that are not generated by particles, like
     * rocket's engine field.
     * @param fld The new field.
     */
    public void addField(ForceField fld) {
        synchronized (PARTICLES_LOCK) { fields.add(fld); }
    }
    
    /**
     * Removes the given force field from the universe.
     * @param fld The field to remove.
     */
    public void removeField(ForceField fld) {
        synchronized (PARTICLES_LOCK) { fields.remove(fld); }
    }
    
    /**
     * Returns the list of all the force fields in this universe. The list
     * is not associated with the universe.
     * @return The list of fields.
     */
    public List<ForceField> getFieldListClone() {
        synchronized (PARTICLES_LOCK) {
            return new LinkedList<ForceField>(fields);
        }
    }
    
    /**
     * Makes the universe's next time step.
     * @param nextTime The interval of universe's time to step for.
     */
    public void nextStep(double nextTime) {
        // Three passes in order: drop dead particles, then compute every acceleration, then move.
        // Accelerations come from positions before anyone moves, so results do not depend on list
        // order.
        synchronized (PARTICLES_LOCK) {
            {
                Iterator<Particle> it = particles.iterator();
                while (it.hasNext()) {
                    Particle p = it.next();
                    if (!p.isAlive()) {
                        // A dead particle's field is removed so it stops attracting others.
                        if (p.getField() != null) fields.remove(p.getField());
                        it.remove();
                    }
                }
            }
            
            {
                Iterator<Particle> pit = particles.iterator();
                while(pit.hasNext()) {
                    Particle p = pit.next();
                    // A particle not affected by forces keeps whatever acceleration it last had.
                    if (p.isAffectedByForces()) {
                        double ax = 0, ay = 0;
                        // Every field acts, including the particle's own, which gives zero because
                        // its center coincides with the particle.
                        Iterator<ForceField> fit = fields.iterator();
                        while (fit.hasNext()) {
                            ForceField f = fit.next();
                            ax += f.getAcceleration(p, gravConst)[0];
                            ay += f.getAcceleration(p, gravConst)[1];
                        }
                        p.setAcceleration(ax, ay);
                    }
                    // Bouncing applies to all particles, affected by forces or not.
                    if (!bounceOffBounds) continue;
                    double x = p.getX(), y = p.getY();
                    double xvel = p.getXVelocity();
                    double yvel = p.getYVelocity();
                    // Bounds are the image area in world coordinates, [-shift, size - shift). For
                    // example, width 800 with xCoordShift 100 gives x in [-100, 700).
                    double w = width - xCoordShift;
                    double h = height - yCoordShift;
                    if (x >= w) {
                        // Velocity is made to point inward with abs, so a particle already heading
                        // back is not flipped out again.
                        x = w-1; xvel = -Math.abs(xvel);
                    } else if (x < -xCoordShift) {
                        x = -xCoordShift; xvel = Math.abs(xvel);
                    }
                    if (y >= h) {
                        y = h-1; yvel = -Math.abs(yvel);
                    } else if (y < -yCoordShift) {
                        y = -yCoordShift; yvel = Math.abs(yvel);
                    }
                    p.setPosition(x, y);
                    p.setVelocity(xvel, yvel);
                }
            }
            
            {
                Iterator<Particle> pit = particles.iterator();
                while(pit.hasNext()) {
                    Particle p = pit.next();
                    // Particles destroyed in this call stay in the list until the next call.
                    p.nextStep(nextTime);
                }
            }
        }
    }
    
    /**
     * Sets the way the particles get painted on the universe storage image.
     * @param mode The new mode. Must be one of the constants:
     * {@link #PAINT_ALL}, {@link #PAINT_INSIDE}.
     * @throws IllegalArgumentException if the mode is invalid.
     */
    public void setPaintMode(int mode) {
        // Valid modes are 0 through maxPaintMode.
        if (mode < 0 || mode > maxPaintMode) throw new IllegalArgumentException();
        paintMode = mode;
    }
    
    /**
     * Returns the way the particles get painted on the universe storage image.
     * @return The mode. One of the constants:
     * {@link #PAINT_ALL}, {@link #PAINT_INSIDE}.
     */
    public int getPaintMode() { return paintMode; }
    
    /**
     * Sets whether the particles can leave from the bounds of the universe.
     * If they are enabled, they bounce off the bounds. Otherwise, they
     * ignore them.
     * @param bounce The new state to set.
     */
    public void setBouncingOffBounds(boolean bounce) { bounceOffBounds = bounce; }
    
    /**
     * Repaints all the particles on the storage image of the universe.
     * Does not paint the image on the graphics.
     * @param clear Whether to fill the image with the background color first.
     */
    public void repaint(boolean clear) {
        synchronized (PARTICLES_LOCK) {
            if (clear) {
                gr.setColor(bgcolor);
                gr.fillRect(0, 0, width, height);
            }
            Iterator<Particle> pit = particles.iterator();
            while(pit.hasNext()) {
                Particle p = pit.next();
                if (paintMode == PAINT_ALL) {
                        // The shift is set before every paint, since painters may be shared
                        // between particles.
                        p.getPainter().setShift(xCoordShift, yCoordShift);
                        p.paint(gr);
                } else if (paintMode == PAINT_INSIDE) {
                    double x = p.getX() + xCoordShift;
                    double y = p.getY() + yCoordShift;
                    // Screen position is world position plus shift. A particle is drawn only if it
                    // lies within (-1, width] and (-1, height].
                    if (x > -1 && x <= width && y > -1 && y <= height) {
                        p.getPainter().setShift(xCoordShift, yCoordShift);
                        p.paint(gr);
                    }
                }
            }
        }
    }
    
    /**
     * Paints the image of the universe on the given graphics. Does not
     * do anything with the image itself - only paints the image on the
     * given graphics. Further repaints and changes can be done without
     * the damage for the whole situation.
     * @param g The graphics to paint the universe's image on.
     */
    public void paint(Graphics g) {
        g.drawImage(img, xImgShift, yImgShift, null);
    }
 
    /**
     * Returns the width of this universe.
     */
    public int getWidth() { return width; }
    
    /**
     * Returns the height of this universe.
     */
    public int getHeight() { return height; }
    
    /**
     * Sets the width of this universe to the given value.
     * @param w The new width.
     */
    public void setWidth(int w) {
        width = w;
        refreshImgSize();
    }

    /**
     * Sets the height of this universe to the given value.
     * @param h The new height.
     */
    public void setHeight(int h) {
        height = h;
        refreshImgSize();
    }
    
    /**
     * Sets painter's image shift to the given coordinates. Actually, this
     * is not the image's shift because the image of the universe is absolutely
     * independent. This is actually the shift of entire universe's state that
     * is used only for painting the image. This value will be used when
     * the image of the universe is painted on the graphics object.
     * The default value of this shift is (0, 0).
     * @param xshift The new X-shift.
     * @param yshift The new Y-shift.
     */
    public void setImgShift(int xshift, int yshift) {
        xImgShift = xshift;
        yImgShift = yshift;
        // Starting from the saved transform makes shifts absolute. For example, shifting by 10 and
        // then by 20 translates by -20, not -30.
        gr.setTransform(startTx);
        gr.translate(-xshift, -yshift);
    }

    /**
     * Returns the X-component of the image shift.
     */
    public int getXImgShift() { return xImgShift; }
    
    /**
     * Returns the Y-component of the image shift.
     */
    public int getYImgShift() { return yImgShift; }
    
    /**
     * Sets the size of the image of the universe.
     * @param iWidth The new image's width.
     * @param iHeight The new image's height.
     */
    public void setImgSize(int iWidth, int iHeight) {
        imgWidth = iWidth;
        imgHeight = iHeight;
        refreshImgSize();
    }
    
    // Recreates the storage image with the current size, keeping its old content.
    void refreshImgSize() {
        // The image always has the universe size. imgWidth and imgHeight only bound the background
        // fill, and a value of zero or less means full size. Old content is drawn at the origin,
        // so anything past the new size is cropped.
        BufferedImage newImg = new BufferedImage(width, height, imgtype);
        Graphics newGr = newImg.getGraphics();
        newGr.setColor(bgcolor);
        int w;
        if (imgWidth > 0) { w = imgWidth; } else { w = width; }
        int h;
        if (imgHeight > 0) { h = imgHeight; } else { h = height; }
        newGr.fillRect(0, 0, w, h);
        newGr.drawImage(img, 0, 0, null);
        img = newImg;
        gr.dispose();
        gr = (Graphics2D)newGr;
        // A new Graphics starts untranslated, so the image shift is reapplied.
        gr.translate(-xImgShift, -yImgShift);
    }
    
    /**
     * Sets the universe's artificial coordinate shift to the given coordinates.
     * This is not the universe's shift, it influences only the image of the
     * universe. All particles of this universe will be painted with this
     * artificial shift. Does not influence the size of the univers's image.
     * @param xShift The new X-shift.
     * @param yShift The new Y-shift.
     */
    public void setCoordinateShift(double xShift, double yShift) {
        // The image is rebuilt only when the shift actually changes.
        if (xShift != xCoordShift || yShift != yCoordShift) {
            BufferedImage newImg = new BufferedImage(width, height, imgtype);
            Graphics newGr = newImg.getGraphics();
            newGr.setColor(bgcolor);
            int w;
            if (imgWidth > 0) { w = imgWidth; } else { w = width; }
            int h;
            if (imgHeight > 0) { h = imgHeight; } else { h = height; }
            newGr.fillRect(0, 0, w, h);
            // Old content moves by the shift difference, truncated to int. For example, 0 to 12.7
            // draws it 12 pixels right.
            newGr.drawImage(img, (int)(xShift - xCoordShift), (int)(yShift - yCoordShift), null);
            img = newImg;
            gr.dispose();
            gr = (Graphics2D)newGr;
            gr.translate(-xImgShift, -yImgShift);
            // The fields are updated last, because the offset above needs the old values.
            xCoordShift = xShift;
            yCoordShift = yShift;
        }
    }
    
    /**
     * Returns the X-component of the artificial coordinate shift
     * of the universe.
     */
    public double getXCoordinateShift() { return xCoordShift; }
    
    /**
     * Returns the Y-component of the artificial coordinate shift
     * of the universe.
     */
    public double getYCoordinateShift() { return yCoordShift; }
    
}
