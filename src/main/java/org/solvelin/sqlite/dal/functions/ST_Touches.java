/*
 * Tests whether the first of two GeoPackage geometry blobs touches the second and returns 1 or 0.
 * Both arguments are checked for NULL before either is parsed, and one parser decodes both blobs
 * in turn. NULL at any step yields SQL NULL. Any exception is wrapped in an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Touches extends Functions.AbstractFunction {

    public ST_Touches(SQLiteConnection conn) {
        super("ST_Touches", conn);
    }

    protected void xFunc() throws SQLException {
        try {
            byte[] bytes1 = this.value_blob(0);
            if( bytes1==null ) {
                this.result();
                return;
            }
            byte[] bytes2 = this.value_blob(1);
            if( bytes2==null ) {
                this.result();
                return;
            }
            SQLiteConnection conn = this.getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry g1 = parser.parseToGeometry(conn, bytes1);
            if( g1==null ) {
                this.result();
                return;
            }
            Geometry g2 = parser.parseToGeometry(conn, bytes2);
            if( g2==null ) {
                this.result();
                return;
            }
            // SQLite has no boolean type, so true is returned as 1 and false as 0. The first
            // geometry is the receiver of touches and the second is its argument.
            this.result(g1.touches(g2) ? 1 : 0 );

        } catch (Throwable ex) {
            throw new SQLException("Can't evaluate if the first geometry touches the second", ex);
        }
    }

}
