/*
 * Exposes ST_AsText(blob), which decodes a geopackage geometry with the connection and returns its
 * WKT as text from convertToWKTQuietly. A NULL argument or a geometry that parses to null gives
 * SQL NULL. Any Throwable raised while parsing or converting is wrapped in SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_AsText extends Functions.AbstractFunction {

    public ST_AsText(SQLiteConnection conn) {
        super("ST_AsText", conn);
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
                result(geom.convertToWKTQuietly());
                return;
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't get geometry's WKT", ex);
        }
    }

}
