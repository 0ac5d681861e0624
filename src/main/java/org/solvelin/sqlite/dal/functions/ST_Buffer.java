/*
 * Exposes ST_Buffer(blob, distance), which parses a geopackage geometry with the connection,
 * buffers it by the distance argument and re-encodes the result through a geopackage builder. Both
 * arguments must be non-NULL before any parsing starts.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Buffer extends Functions.AbstractFunction {

    public ST_Buffer(SQLiteConnection conn) {
        super("ST_Buffer", conn);
    }

    /**
     * Returns the buffer re-encoded by the geopackage builder. A NULL geometry or distance, an
     * unparsed geometry or null built bytes yield NULL, and any Throwable becomes SQLException.
     */
    @Override
    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = value_blob(0);
            // A NULL distance is tested through value_text because value_double reads SQL NULL as
            // 0.0. Without this check, a NULL distance would silently produce a zero-width buffer
            // instead of NULL.
            if (bytes == null || value_text(1) == null) {
                result();
                return;
            }
            // SQLite applies its numeric conversion here, so a text argument such as '2.5' reads
            // as 2.5 and an integer 3 reads as 3.0.
            double distance = value_double(1);
            SQLiteConnection conn = getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry geom = parser.parseToGeometry(conn, bytes);
            if (geom == null) {
                result();
                return;
            } else {
                GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
                builder.setGeometry(conn, geom.buffer(distance));
                bytes = builder.build();
                if (bytes == null) {
                    result();
                    return;
                } else {
                    result(bytes);
                    return;
                }
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't build geometry's buffer", ex);
        }
    }

}
