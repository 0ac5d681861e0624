/*
 * Returns the X coordinate of a point geometry stored as a GeoPackage blob. NULL input or a null
 * parse result gives SQL NULL, and errors become an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_X extends Functions.AbstractFunction {

    public ST_X(SQLiteConnection conn) {
        super("ST_X", conn);
    }

    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = this.value_blob(0);
            if( bytes==null ) {
                this.result();
                return;
            }
            SQLiteConnection conn = this.getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry geom = parser.parseToGeometry(conn, bytes);
            if( geom==null ) {
                this.result();
                return;
            }
            // The cast requires a Point. Any other geometry type throws ClassCastException, which
            // the catch turns into an SQLException instead of returning NULL.
            this.result(((Point)geom).getX());

        } catch (Throwable ex) {
            throw new SQLException("Can't get the coordinate X of the geometry", ex);
        }
    }

}
