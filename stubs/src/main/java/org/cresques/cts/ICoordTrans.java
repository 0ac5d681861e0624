/*
 * Stand-in for the host program's ICoordTrans, which can't be had here.
 */
package org.cresques.cts;

import org.locationtech.jts.geom.Coordinate;

public interface ICoordTrans {

    public IProjection getPDest();

    /**
     * Moves the coordinate's X and Y to the target projection, in place.
     */
    public void convert(Coordinate coordinate);
}
