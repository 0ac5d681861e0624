/*
 * Returns a new GeoPackage blob for a geometry tagged with another projection. The geometry is
 * parsed, its projection is replaced by the CRS looked up from the SRID argument, and it is
 * serialized again; no transformation is applied to the coordinates. A NULL geometry, or a null
 * parse or build result, gives SQL NULL. An SRID that looks up to null, or any other failure, ends
 * as an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.cresques.cts.IProjection;
import org.solvelin.expressionevaluator.ExpressionRuntimeException;
import org.solvelin.fmap.crs.CRSFactory;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_SetSRID extends Functions.AbstractFunction {

    public ST_SetSRID(SQLiteConnection conn) {
        super("ST_SetSRID", conn);
    }

    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = this.value_blob(0);
            if( bytes==null ) {
                this.result();
                return;
            }
            // The SRID is read as text and prefixed with "EPSG:", so 25830 becomes the code
            // "EPSG:25830".
            String srid = this.value_text(1);
            SQLiteConnection conn = this.getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry geom = parser.parseToGeometry(conn, bytes);
            if( geom==null ) {
                this.result();
                return;
            }
            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            IProjection proj = CRSFactory.getCRS("EPSG:"+srid);
            if( proj==null ) {
                // This exception is caught by the outer handler and reaches the caller wrapped in
                // an SQLException.
                throw new ExpressionRuntimeException("Invalid SRID '"+srid+"'.");
            }
            // Only the in-memory geometry parsed from this call is changed. The input blob itself
            // is left as it was.
            geom.setProjection(proj);

            builder.setGeometry(conn, geom);
            byte[] result = builder.build();
            if( result==null ) {
                this.result();
            } else {
                this.result(result);
            }

        } catch (Throwable ex) {
            throw new SQLException("Can't assign the projection to the geometry", ex);
        }
    }

}
