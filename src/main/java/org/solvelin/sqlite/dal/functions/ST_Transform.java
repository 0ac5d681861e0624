/*
 * Reprojects a GeoPackage geometry blob into another coordinate system and returns the result as a
 * new blob. The geometry is parsed first. The source and target projections are then chosen from
 * the argument count, and a coordinate transformation between them is applied to a clone. The
 * clone is serialized with the builder. NULL input or a null parse or build result gives SQL NULL,
 * while a wrong argument count or any other failure becomes an SQLException.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.cresques.cts.ICoordTrans;
import org.cresques.cts.IProjection;
import org.solvelin.expressionevaluator.ExpressionRuntimeException;
import org.solvelin.fmap.crs.CRSFactory;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Transform extends Functions.AbstractFunction {


    public ST_Transform(SQLiteConnection conn) {
        super("ST_Transform", conn);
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
            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();

            IProjection to_proj = null;
            IProjection from_proj = null;
            Integer to_srid = null;
            Integer from_srid = null;
            // With two arguments, ST_Transform(g, 25830) targets "EPSG:25830" and takes the source
            // projection from the geometry itself. With three, ST_Transform(g, 4326, 25830) reads
            // the source from argument 1 and the target from argument 2, ignoring the geometry's
            // own projection.
            switch(this.args()) {
                case 2:
                    to_srid = this.value_int(1);
                    to_proj = CRSFactory.getCRS("EPSG:"+to_srid);
                    from_proj = geom.getProjection();
                    break;
                case 3:
                    to_srid = this.value_int(2);
                    from_srid = this.value_int(1);
                    to_proj = CRSFactory.getCRS("EPSG:"+to_srid);
                    from_proj = CRSFactory.getCRS("EPSG:"+from_srid);
                    break;
                default:
                    throw new ExpressionRuntimeException("Incorrect number of arguments.");
            }

            // In the two-argument form, a geometry without a projection leaves from_proj null.
            // This call then throws, and the caller gets an SQLException.
            ICoordTrans ct = from_proj.getCT(to_proj);
            // reProject is applied to the clone, so the transformation never touches the geometry
            // object that was parsed from the blob.
            Geometry reprojectedGeom = geom.cloneGeometry();
            reprojectedGeom.reProject(ct);
            builder.setGeometry(conn, reprojectedGeom);

            byte[] result = builder.build();
            if( result==null ) {
                this.result();
            } else {
                this.result(result);
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't transform the geometry", ex);
        }
    }


}
