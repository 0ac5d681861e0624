/*
 * Exposes ST_ConvexHull(blob), which returns the convex hull of a geopackage geometry as a newly
 * built geopackage blob. Parsing and building both use the connection. A NULL argument, a geometry
 * that parses to null, or a builder that produces null bytes gives SQL NULL. Any Throwable from
 * parsing, convexHull() or building is rethrown as SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_ConvexHull extends Functions.AbstractFunction {

    public ST_ConvexHull(SQLiteConnection conn) {
        super("ST_ConvexHull", conn);
    }

    @Override
    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = value_blob(0);
            if (bytes == null) {
                result();
                return;
            }
            SQLiteConnection conn = getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry geom = parser.parseToGeometry(conn, bytes);
            if (geom == null) {
                result();
                return;
            } else {
                GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
                builder.setGeometry(conn, geom.convexHull());
                bytes = builder.build();
                if (bytes == null) {
                    result();
                    return;
                } else {
                    result(bytes);
                    return;
                }
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't get geometry's convex hull", ex);
        }
    }

}
