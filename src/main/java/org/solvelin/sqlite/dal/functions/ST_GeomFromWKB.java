/*
 * Implements ST_GeomFromWKB, with one or two SQL arguments. The blob goes to GeometryUtils to
 * build a Geometry. An optional second argument sets a projection looked up by EPSG code. The
 * GeoPackage builder then encodes the geometry with the calling connection.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.cresques.cts.IProjection;
import org.solvelin.expressionevaluator.ExpressionRuntimeException;
import org.solvelin.fmap.crs.CRSFactory;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.GeometryUtils;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_GeomFromWKB(wkb [, srid]) builds a geometry from its WKB and returns it encoded as a
 * geometry blob. The srid, an EPSG number, gives the geometry its projection.
 */
public class ST_GeomFromWKB extends Functions.AbstractFunction {


    public ST_GeomFromWKB(SQLiteConnection conn) {
        super("ST_GeomFromWKB", conn);
    }

    protected void xFunc() throws SQLException {

        try {

            byte[] wkb = this.value_blob(0);
            // Only a NULL blob returns NULL; bytes that fail to decode raise an error through the
            // catch instead.
            if( wkb==null ) {
                this.result();
                return;
            }
            SQLiteConnection conn = this.getConnection();
            // The blob is handed unchanged to the byte[] form of GeometryUtils.createFrom.
            Geometry geom = GeometryUtils.createFrom(wkb);
            // With a single argument the geometry keeps whatever projection createFrom gave it.
            if( this.args()>1 ) {
                String srid = this.value_text(1);
                // For example, a second argument of 4326 is looked up as EPSG:4326.
                IProjection proj = CRSFactory.getCRS("EPSG:"+srid);
                if( proj==null ) {
                    // An unresolved code fails the call rather than yielding a geometry without
                    // projection.
                    throw new ExpressionRuntimeException("Invalid SRID '"+srid+"'.");
                }
                geom.setProjection(proj);
            }

            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            builder.setGeometry(conn, geom);
            byte[] bytes = builder.build();
            // A null encoding is returned as SQL NULL.
            if( bytes==null ) {
                this.result();
            } else {
                this.result(bytes);
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't create geometry from WKB", ex);
        }
    }
}
