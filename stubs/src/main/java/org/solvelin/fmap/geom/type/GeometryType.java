/*
 * Stand-in for the host program's GeometryType, which can't be had here. Codes: 1 point,
 * 2 curve, 3 surface, 4 solid, 7 multipoint, 8 multicurve, 9 multisurface; a geometry collection
 * has none of them.
 */
package org.solvelin.fmap.geom.type;

public class GeometryType {

    private final int type;

    public GeometryType(String jtsGeometryType) {
        switch (jtsGeometryType) {
            case "Point": this.type = 1; break;
            case "LineString":
            case "LinearRing": this.type = 2; break;
            case "Polygon": this.type = 3; break;
            case "MultiPoint": this.type = 7; break;
            case "MultiLineString": this.type = 8; break;
            case "MultiPolygon": this.type = 9; break;
            default: this.type = 0;
        }
    }

    public boolean isSubTypeOf(int type) {
        return this.type == type;
    }
}
