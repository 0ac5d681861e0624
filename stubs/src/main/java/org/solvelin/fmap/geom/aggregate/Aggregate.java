/*
 * Stand-in for the host program's Aggregate (multi-geometries and collections), which can't be
 * had here.
 */
package org.solvelin.fmap.geom.aggregate;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.geom.Geometry;

public class Aggregate extends Geometry {

    public Aggregate(org.locationtech.jts.geom.Geometry jts, IProjection projection) {
        super(jts, projection);
    }

    public int getPrimitivesNumber() {
        return jts.getNumGeometries();
    }

    /**
     * Counts from 0.
     */
    public Geometry getPrimitiveAt(int index) {
        return derive(jts.getGeometryN(index));
    }
}
