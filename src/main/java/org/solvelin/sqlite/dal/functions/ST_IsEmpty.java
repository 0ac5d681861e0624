package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_IsEmpty(geom) returns 1 if the geometry is empty and 0 if not.
 */
public class ST_IsEmpty extends Functions.AbstractFunction {

    public ST_IsEmpty(SQLiteConnection conn) {
        super("ST_IsEmpty", conn);
    }

    /**
     * A NULL argument, or a blob that parses to no geometry, yields NULL, and any Throwable
     * becomes SQLException.
     */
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
                result(geom.isEmpty() ? 1 : 0);
                return;
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't evaluate if the geometry is empty", ex);
        }
    }

}
