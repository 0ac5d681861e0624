/*
 * Stand-in for the host program's Point, which can't be had here.
 */
package org.solvelin.fmap.geom.primitive;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.geom.Geometry;

public class Point extends Geometry {

    public Point(org.locationtech.jts.geom.Geometry jts, IProjection projection) {
        super(jts, projection);
    }

    public double getX() {
        return ((org.locationtech.jts.geom.Point) jts).getX();
    }

    public double getY() {
        return ((org.locationtech.jts.geom.Point) jts).getY();
    }

    /**
     * NaN for a point without Z.
     */
    public double getZ() {
        return jts.getCoordinate().getZ();
    }
}
