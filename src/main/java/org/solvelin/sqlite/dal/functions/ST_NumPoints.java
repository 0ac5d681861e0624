/*
 * Returns the vertex count of a geometry parsed from a GeoPackage blob, when that geometry is an
 * OrientablePrimitive. The blob is decoded through the connection. NULL input, a null parse result
 * or any other geometry type give SQL NULL, and exceptions are wrapped in an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.primitive.OrientablePrimitive;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_NumPoints  extends Functions.AbstractFunction {
    public ST_NumPoints(SQLiteConnection conn) {
        super("ST_NumPoints", conn);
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
            // Any other geometry type falls through to SQL NULL instead of a count.
            if( geom instanceof OrientablePrimitive ) {
                this.result(((OrientablePrimitive) geom).getNumVertices());
                return;
            }
            this.result();
            return;

        } catch (Throwable ex) {
            throw new SQLException("I can't get the number of point of the geometry", ex);
        }
    }

}
