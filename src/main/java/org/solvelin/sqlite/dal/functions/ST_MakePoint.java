/*
 * Implements ST_MakePoint with two or three numeric SQL arguments. Each argument is checked for
 * NULL, then read as a double. GeometryUtils makes a 2D or 3D point, and the GeoPackage builder
 * encodes it. No projection is set on the point here.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.GeometryUtils;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_MakePoint(x, y [, z]) builds a point, with Z where z is given, and returns it
 * encoded as a geometry blob.
 */
public class ST_MakePoint extends Functions.AbstractFunction {


    public ST_MakePoint(SQLiteConnection conn) {
        super("ST_MakePoint", conn);
    }

    protected void xFunc() throws SQLException {

        try {

            // NULL is tested through value_text because SQLite's double accessor reads NULL as
            // 0.0. The third argument is checked only when it is present.
            if( this.value_text(0)==null || this.value_text(1)==null
                    || (this.args()>2 && this.value_text(2)==null) ) {
                this.result();
                return;
            }
            SQLiteConnection conn = this.getConnection();
            // For example, ST_MakePoint(1, 2) gives point (1 2), and ST_MakePoint(1, 2, 3) adds Z
            // 3.
            double x = this.value_double(0);
            double y = this.value_double(1);
            Point p = null;
            if( this.args()>2 ) {
                p = GeometryUtils.createPoint(x, y, this.value_double(2));
            } else {
                p = GeometryUtils.createPoint(x, y);
            }

            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            builder.setGeometry(conn, p);
            byte[] bytes = builder.build();
            // A null encoding is returned as SQL NULL.
            if( bytes==null ) {
                this.result();
            } else {
                this.result(bytes);
            }
        } catch (Throwable ex) {
            // Any Throwable, including a non-numeric argument failure, is wrapped with its cause
            // kept.
            throw new SQLException("Can't create point", ex);
        }
    }
}
