package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

public class ST_Envelope extends Functions.AbstractFunction {

    public ST_Envelope(SQLiteConnection conn) {
        super("ST_Envelope", conn);
    }

    /**
     * Returns the geometry's envelope, as a geometry, re-encoded by the geopackage builder. A NULL
     * argument, an unparsed geometry or null built bytes yield NULL, and any Throwable becomes
     * SQLException.
     */
    @Override
    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = value_blob(0);
            if (bytes == null) {
                result();
                return;
            }
            SQLiteConnection conn = getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry geom = parser.parseToGeometry(conn, bytes);
            if (geom == null) {
                result();
                return;
            } else {
                GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
                // The envelope comes as a geometry without projection, so it takes the one of geom.
                Geometry envelope = geom.getEnvelope().getGeometry();
                envelope.setProjection(geom.getProjection());
                builder.setGeometry(conn, envelope);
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
            throw new SQLException("Can't get geometry's envelope", ex);
        }
    }

}
