/*
 * Stand-in for the host program's GeometryManager, which can't be had here.
 */
package org.solvelin.fmap.geom;

import org.solvelin.fmap.geom.primitive.Envelope;

public class GeometryManager {

    /**
     * The subtype (the dimensions of the envelope) is not kept: envelopes here are XY.
     */
    public Envelope createEnvelope(double minX, double minY, double maxX, double maxY, int subType) {
        return new Envelope(new org.locationtech.jts.geom.Envelope(minX, maxX, minY, maxY));
    }
}
