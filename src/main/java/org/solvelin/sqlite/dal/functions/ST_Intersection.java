/*
 * Implements the SQL function ST_Intersection on two GeoPackage geometry blobs. One parser decodes
 * both into Geometry objects, the geometry library computes their intersection, and a new builder
 * writes the result back as one blob. The builder takes the output srs_id from the result's
 * projection.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Intersection extends Functions.AbstractFunction {

    public ST_Intersection(SQLiteConnection conn) {
        super("ST_Intersection", conn);
    }

    /**
     * Returns the part the geometries share, re-encoded by the geopackage builder. NULL is
     * returned if either argument is NULL, either blob parses to no geometry, or the builder
     * yields null bytes.
     */
    @Override
    protected void xFunc() throws SQLException {
        try {
            byte[] bytes1 = value_blob(0);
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
            // Reusing one parser for both blobs is sound because parseToGeometry touches none of
            // the parser's envelope fields.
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
            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            // The projections of the two inputs are neither compared nor reconciled here, so blobs
            // with different srs_id values are intersected on their raw coordinates.
            builder.setGeometry(conn, geom1.intersection(geom2));
            // bytes1 is reused for the output blob; the first input is not needed after parsing.
            bytes1 = builder.build();
            if (bytes1 == null) {
                result();
                return;
            } else {
                result(bytes1);
                return;
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't build the intersection of the geometries", ex);
        }
    }

}
