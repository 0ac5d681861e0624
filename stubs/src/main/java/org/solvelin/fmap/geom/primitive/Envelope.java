/*
 * Stand-in for the host program's Envelope, which can't be had here: an XY box kept by JTS.
 * Dimension 0 is X and 1 is Y; an empty envelope gives NaN.
 */
package org.solvelin.fmap.geom.primitive;

import org.locationtech.jts.geom.GeometryFactory;
import org.solvelin.fmap.geom.Geometry;

public class Envelope {

    private final org.locationtech.jts.geom.Envelope jts;

    public Envelope(org.locationtech.jts.geom.Envelope jts) {
        this.jts = jts;
    }

    public double getMinimum(int dimension) {
        return jts.isNull() ? Double.NaN : (dimension == 0 ? jts.getMinX() : jts.getMinY());
    }

    public double getMaximum(int dimension) {
        return jts.isNull() ? Double.NaN : (dimension == 0 ? jts.getMaxX() : jts.getMaxY());
    }

    public void add(Envelope envelope) {
        jts.expandToInclude(envelope.jts);
    }

    /**
     * The box as a geometry without projection: a polygon, or a point or line where it is flat.
     */
    public Geometry getGeometry() {
        return Geometry.create(new GeometryFactory().toGeometry(jts), null);
    }
}
