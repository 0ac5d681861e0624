/*
 * Stand-in for the host program's OrientablePrimitive (here, line strings), which can't be had
 * here.
 */
package org.solvelin.fmap.geom.primitive;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.geom.Geometry;

public class OrientablePrimitive extends Geometry {

    public OrientablePrimitive(org.locationtech.jts.geom.Geometry jts, IProjection projection) {
        super(jts, projection);
    }

    public int getNumVertices() {
        return jts.getNumPoints();
    }

    /**
     * Counts from 0.
     */
    public Point getVertex(int index) {
        return (Point) derive(((org.locationtech.jts.geom.LineString) jts).getPointN(index));
    }
}
