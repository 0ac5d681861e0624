package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_Z(geom) returns the Z coordinate of a point geometry, or NULL for a NULL blob,
 * a null parse result or a point without Z.
 */
public class ST_Z extends Functions.AbstractFunction {

    public ST_Z(SQLiteConnection conn) {
        super("ST_Z", conn);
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
            // The input must be a Point. Any other type fails the cast, and the error is reported
            // as an SQLException.
            double z = ((Point)geom).getZ();
            // A point without Z gives NaN.
            if( Double.isNaN(z) ) {
                this.result();
            } else {
                this.result(z);
            }

        } catch (Throwable ex) {
            throw new SQLException("Can't get the coordinate Z of the geometry", ex);
        }
    }

}
