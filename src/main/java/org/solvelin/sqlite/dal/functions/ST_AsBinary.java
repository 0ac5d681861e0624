/*
 * Exposes ST_AsBinary(blob), which turns a geopackage blob into WKB bytes. Unlike its siblings, it
 * calls parseToWKB without the connection and builds no Geometry object. A NULL argument or a null
 * WKB result gives SQL NULL, and any Throwable becomes SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_AsBinary extends Functions.AbstractFunction {

    public ST_AsBinary(SQLiteConnection conn) {
        super("ST_AsBinary", conn);
    }

    @Override
    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = value_blob(0);
            if (bytes == null) {
                result();
                return;
            }
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            byte[] wkb = parser.parseToWKB(bytes);
            if (wkb == null) {
                result();
                return;
            } else {
                result(wkb);
                return;
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't get wkb", ex);
        }
    }

}
