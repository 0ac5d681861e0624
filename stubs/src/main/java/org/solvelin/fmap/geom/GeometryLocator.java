/*
 * Stand-in for the host program's GeometryLocator, which can't be had here.
 */
package org.solvelin.fmap.geom;

public class GeometryLocator {

    private static final GeometryManager MANAGER = new GeometryManager();

    public static GeometryManager getGeometryManager() {
        return MANAGER;
    }
}
