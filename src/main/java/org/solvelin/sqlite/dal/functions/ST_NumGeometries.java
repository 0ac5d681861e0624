/*
 * Counts the parts of an aggregate geometry stored as a GeoPackage blob. The blob is decoded into
 * a Geometry through the connection, and only an aggregate yields a number. NULL input, a null
 * parse result or a geometry that is not an aggregate all give SQL NULL, and any exception becomes
 * an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_NumGeometries extends Functions.AbstractFunction {

    public ST_NumGeometries(SQLiteConnection conn) {
        super("ST_NumGeometries", conn);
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
            // A geometry that is not an Aggregate returns NULL rather than 1. For an aggregate of
            // three polygons, getPrimitivesNumber gives 3.
            if( geom instanceof org.solvelin.fmap.geom.aggregate.Aggregate ) {
                this.result(((org.solvelin.fmap.geom.aggregate.Aggregate) geom).getPrimitivesNumber());
                return;
            }
            this.result();
            return;

        } catch (Throwable ex) {
            throw new SQLException("I can't get the number of components of the geometry", ex);
        }
    }

}
