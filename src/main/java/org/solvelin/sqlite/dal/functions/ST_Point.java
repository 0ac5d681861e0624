/*
 * Builds a GeoPackage point blob from two numeric arguments, X then Y. The point is created in
 * memory and handed to a geometry builder together with the connection. The built bytes are
 * returned, or SQL NULL if the builder yields null. Failures become an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.GeometryUtils;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Point extends Functions.AbstractFunction {


    public ST_Point(SQLiteConnection conn) {
        super("ST_Point", conn);
    }

    protected void xFunc() throws SQLException {

        try {

            // Testing the text form catches SQL NULL in either argument. Reading it as a double
            // would give 0.0 and build a point at the origin instead.
            if( this.value_text(0)==null || this.value_text(1)==null ) {
                this.result();
                return;
            }
            SQLiteConnection conn = this.getConnection();
            double x = this.value_double(0);
            double y = this.value_double(1);
            Point p = GeometryUtils.createPoint(x, y);

            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            builder.setGeometry(conn, p);
            byte[] bytes = builder.build();
            if( bytes==null ) {
                this.result();
            } else {
                this.result(bytes);
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't create point", ex);
        }
    }
}
