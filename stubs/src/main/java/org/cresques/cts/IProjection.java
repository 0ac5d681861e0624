/*
 * Stand-in for the host program's IProjection, which can't be had here.
 */
package org.cresques.cts;

public interface IProjection {

    /**
     * The code of the projection, such as "EPSG:4326".
     */
    public String getAbrev();

    public ICoordTrans getCT(IProjection dest);
}
