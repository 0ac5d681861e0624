/*
 * Merges two GeoPackage geometry blobs into their union and returns it as a new blob. Both
 * arguments are checked for NULL first and then decoded with one shared parser; NULL at any step
 * yields SQL NULL. The union is computed on the in-memory geometries and serialized with a
 * builder. Failures are wrapped in an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Union extends Functions.AbstractFunction {


    public ST_Union(SQLiteConnection conn) {
        super("ST_Union", conn);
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
            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            // No projection is checked or changed before the union, so the two inputs are combined
            // exactly as they were parsed. The builder receives the connection together with the
            // union geometry.
            builder.setGeometry(conn, g1.union(g2));
            byte[] bytes = builder.build();
            // A null return from build gives SQL NULL instead of an empty blob.
            if( bytes==null ) {
                this.result();
            } else {
                this.result(bytes);
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't build the geometries' union", ex);
        }
    }

}
