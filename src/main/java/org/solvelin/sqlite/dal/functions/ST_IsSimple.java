package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_IsSimple(geom) returns 1 if the geometry is simple and 0 if not.
 */
public class ST_IsSimple extends Functions.AbstractFunction {

    public ST_IsSimple(SQLiteConnection conn) {
        super("ST_IsSimple", conn);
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
                result(geom.isSimple() ? 1 : 0);
                return;
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't evaluate if the geometry is simple", ex);
        }
    }

}
