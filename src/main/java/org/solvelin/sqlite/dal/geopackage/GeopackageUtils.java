package org.solvelin.sqlite.dal.geopackage;

/**
 * Creates the parsers and builders of GeoPackage geometry blobs. Each call gives a new object, so
 * nothing carries over between rows.
 */
public class GeopackageUtils {

    public static GeopackageGeometryParser createGeometryParser() {
        return new GeopackageGeometryParser();
    }

    public static GeopackageGeometryBuilder createGeometryBuilder() {
        return new GeopackageGeometryBuilder();
    }

}
