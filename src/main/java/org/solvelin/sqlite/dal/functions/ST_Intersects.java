/*
 * Implements the SQL predicate ST_Intersects over two geometry blobs. Both are decoded by one
 * GeoPackage parser with the calling connection. The intersects test of the first geometry against
 * the second is returned as an integer.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Intersects extends Functions.AbstractFunction {

    public ST_Intersects(SQLiteConnection conn) {
        super("ST_Intersects", conn);
    }

    /**
     * Returns 1 if the geometries share any point and 0 if not. NULL is returned if either argument
     * is NULL or parses to no geometry.
     */
    @Override
    protected void xFunc() throws SQLException {
        try {
            byte[] bytes1 = value_blob(0);
            // Both arguments are checked for NULL before a parser is made, so a NULL row costs no
            // decoding.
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
            // The first geometry is parsed and tested before the second is decoded.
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
            // The geometries are compared as parsed, with no reprojection step here.
            result(geom1.intersects(geom2) ? 1 : 0);
            return;
        } catch (Throwable ex) {
            // Any Throwable becomes an SQLException with its cause kept.
            throw new SQLException("I can't evaluate if the first geometry intersects the second", ex);
        }
    }

}
