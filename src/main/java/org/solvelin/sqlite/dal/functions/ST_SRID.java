/*
 * Reports the numeric code of a GeoPackage geometry's projection. The blob is parsed into a
 * Geometry, the projection abbreviation is split on colons, and the second part is parsed as an
 * integer. NULL input or a null parse result gives SQL NULL. A geometry without a projection gives
 * 0, and an abbreviation that can't be read this way gives -1.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_SRID extends Functions.AbstractFunction {

    public ST_SRID(SQLiteConnection conn) {
        super("ST_SRID", conn);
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
            IProjection projection = geom.getProjection();
            if( projection == null ) {
                this.result(0);
                return;
            }
            // For the abbreviation "EPSG:4326" the split gives ["EPSG", "4326"] and the result is
            // 4326. Any text after a second colon is ignored.
            String[] parts = projection.getAbrev().split(":");
            // Without a colon, parts[1] is out of bounds, and a non-numeric part makes parseInt
            // fail. Both are caught here and give -1.
            try {
                int code = Integer.parseInt(parts[1]);
                this.result(code);
            } catch(Exception ex) {
                this.result(-1);
            }

        } catch (Throwable ex) {
            throw new SQLException("Can't get the geometry's projection", ex);
        }
    }

}
