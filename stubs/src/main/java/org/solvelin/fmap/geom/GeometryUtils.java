/*
 * Stand-in for the host program's GeometryUtils, which can't be had here: builds geometries with
 * JTS.
 */
package org.solvelin.fmap.geom;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKTReader;
import org.solvelin.fmap.geom.primitive.Point;

public class GeometryUtils {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    public static Point createPoint(double x, double y) {
        return (Point) Geometry.create(FACTORY.createPoint(new Coordinate(x, y)), null);
    }

    public static Point createPoint(double x, double y, double z) {
        return (Point) Geometry.create(FACTORY.createPoint(new Coordinate(x, y, z)), null);
    }

    public static Geometry createFrom(String wkt) throws Exception {
        return Geometry.create(new WKTReader(FACTORY).read(wkt), null);
    }

    public static Geometry createFrom(byte[] wkb) throws Exception {
        return Geometry.create(new WKBReader(FACTORY).read(wkb), null);
    }
}
