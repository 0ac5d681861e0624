/*
 * Computes the perimeter of a geometry decoded from a GeoPackage blob and returns it as a double.
 * NULL input or a null parse result gives SQL NULL, and failures are rethrown as an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Perimeter extends Functions.AbstractFunction {

    public ST_Perimeter(SQLiteConnection conn) {
        super("ST_Perimeter", conn);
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
            // No reprojection is applied before measuring, so the value depends only on the
            // coordinates as parsed from the blob.
            this.result(geom.perimeter());

        } catch (Throwable ex) {
            throw new SQLException("Can't get geometry's perimeter", ex);
        }
    }

}
