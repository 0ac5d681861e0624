/*
 * Implements the SQL function ST_EndPoint. A new parser decodes the GeoPackage blob in argument 0
 * into a Geometry. Only an OrientablePrimitive has a vertex taken: its last one, which a new
 * builder writes back as a blob. For any other geometry type nothing is set on the builder, so the
 * function returns NULL rather than failing.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.primitive.OrientablePrimitive;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_EndPoint(geom) returns the last vertex of an orientable primitive,
 * encoded as a geometry blob.
 */
public class ST_EndPoint extends Functions.AbstractFunction {


    public ST_EndPoint(SQLiteConnection conn) {
        super("ST_EndPoint", conn);
    }

    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = this.value_blob(0);
            if( bytes==null ) {
                // With no value, result() makes the SQL result NULL, so a NULL argument passes
                // through as NULL.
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
            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            if( geom instanceof OrientablePrimitive ) {
                OrientablePrimitive line = (OrientablePrimitive) geom;
                // Vertices are indexed from 0, so a line with 4 vertices gives getVertex(3).
                Point p = line.getVertex(line.getNumVertices()-1);
                builder.setGeometry(conn, p);
            }

            // The builder returns null bytes when no geometry was set, which is the case for a
            // non-orientable input reaching this line.
            bytes = builder.build();
            if( bytes==null ) {
                this.result();
            } else {
                this.result(bytes);
            }

        } catch (Throwable ex) {
            // Bytes that are not a GeoPackage geometry make the parser throw
            // IllegalArgumentException, and that too arrives here, wrapped with its cause.
            throw new SQLException("Can't get geometry's end point", ex);
        }
    }

}
