/*
 * Exposes ST_Dimension(blob), which parses a geopackage geometry with the connection and maps its
 * geometry type to an integer dimension. The result is 0, 1, 2 or 3, or -1 when no branch matches.
 * A NULL argument or a geometry that parses to null gives SQL NULL, and any Throwable is rethrown
 * as SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.type.GeometryType;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Dimension extends Functions.AbstractFunction {

    public ST_Dimension(SQLiteConnection conn) {
        super("ST_Dimension", conn);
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
            }

            // Dimension derived from the geometry type code; -1 when no type matches
            GeometryType type = geom.getGeometryType();
            int dim;
            // The tests run in this order and the first match wins. A type that is a subtype of
            // codes from two branches gets the earlier, lower dimension. The -1 fallback is
            // returned as an integer, not NULL, so callers cannot tell it apart from a NULL input
            // by type alone.
            if (type.isSubTypeOf(1) || type.isSubTypeOf(7)) {
                dim = 0;
            } else if (type.isSubTypeOf(2) || type.isSubTypeOf(8)) {
                dim = 1;
            } else if (type.isSubTypeOf(3) || type.isSubTypeOf(9)) {
                dim = 2;
            } else if (type.isSubTypeOf(4)) {
                dim = 3;
            } else {
                dim = -1;
            }
            result(dim);
            return;

        } catch (Throwable ex) {
            throw new SQLException("Can't get geometry's dimension", ex);
        }
    }

}
