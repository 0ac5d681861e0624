/*
 * Implements the SQL function ST_Distance over two geometry blobs. Both are decoded with one
 * GeoPackage parser and the calling connection. The double from Geometry.distance is returned, and
 * no reprojection happens between the two geometries.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Distance extends Functions.AbstractFunction {

    public ST_Distance(SQLiteConnection conn) {
        super("ST_Distance", conn);
    }

    /**
     * Returns the shortest distance between the geometries, in the units of their coordinates. NULL
     * is returned if either argument is NULL or parses to no geometry.
     */
    @Override
    protected void xFunc() throws SQLException {
        try {
            byte[] bytes1 = value_blob(0);
            // A NULL in either argument returns before any parser is made.
            if (bytes1 == null) {
                result();
                return;
            }
            byte[] bytes2 = value_blob(1);
            if (bytes2 == null) {
                result();
                return;
            }

            SQLiteConnection conn = getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            // geom1 is parsed and tested before bytes2 is decoded, so a null first geometry ends
            // the call early.
            Geometry geom1 = parser.parseToGeometry(conn, bytes1);
            if (geom1 == null) {
                result();
                return;
            }
            Geometry geom2 = parser.parseToGeometry(conn, bytes2);
            if (geom2 == null) {
                result();
                return;
            }
            // For example, points at (0 0) and (3 4) give the planar distance 5.0.
            result(geom1.distance(geom2));
            return;
        } catch (Throwable ex) {
            // Every Throwable becomes an SQLException with its cause kept.
            throw new SQLException("I can't get the distance between the geometries", ex);
        }
    }

}
