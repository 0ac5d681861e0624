/*
 * Implements the SQL function ST_GeometryN. The blob in argument 0 is parsed, and when it is an
 * Aggregate, the part at index n from argument 1 is taken. A new builder re-encodes that part as a
 * GeoPackage blob. Any other geometry type leaves the builder empty, so build gives null and the
 * function returns NULL.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_GeometryN(geom, n) returns part n of an aggregate geometry, encoded as a
 * geometry blob.
 */
public class ST_GeometryN extends Functions.AbstractFunction {

    public ST_GeometryN(SQLiteConnection conn) {
        super("ST_GeometryN", conn);
    }

    protected void xFunc() throws SQLException {
        try {
            byte[] bytes1 = this.value_blob(0);
            // Argument 1 is checked for NULL through its text form because value_int returns a
            // plain int, and SQLite reads a NULL as 0 there, which would look like a real index.
            if( bytes1==null || this.value_text(1)==null ) {
                this.result();
                return;
            }
            // n is passed to getPrimitiveAt unchanged, so no offset is applied between the SQL
            // argument and the geometry's indexing.
            int n = this.value_int(1);
            SQLiteConnection conn = this.getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry geom = parser.parseToGeometry(conn, bytes1);
            if( geom==null ) {
                this.result();
                return;
            }
            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            if( geom instanceof org.solvelin.fmap.geom.aggregate.Aggregate ) {
                Geometry part = ((org.solvelin.fmap.geom.aggregate.Aggregate) geom).getPrimitiveAt(n);
                builder.setGeometry(conn, part);
            }

            // The builder gives null only when the geometry it holds is null: either nothing was
            // set, or getPrimitiveAt returned null.
            byte[] bytes = builder.build();
            if( bytes==null ) {
                this.result();
            } else {
                this.result(bytes);
            }

        } catch (Throwable ex) {
            // Any failure while reading the index or the part is wrapped with its cause, so SQLite
            // reports an error instead of NULL.
            throw new SQLException("I can't get the part N of the geometry", ex);
        }
    }

}
