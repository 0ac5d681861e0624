/*
 * Exposes ST_Area(blob) as a SQL function that returns the area of a geopackage-encoded geometry
 * as a double. The blob is decoded with the connection. A NULL argument, or a blob that parses to
 * null, gives SQL NULL. Any Throwable from parsing or from area() is rethrown as SQLException,
 * which makes the statement fail.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Area extends Functions.AbstractFunction {

    public ST_Area(SQLiteConnection conn) {
        super("ST_Area", conn);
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
                result(geom.area());
                return;
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't get geometry's area", ex);
        }
    }

}
