/*
 * Implements an aggregate in SQLite's step and final protocol. xStep runs once per row and merges
 * each parsed geometry's envelope into one running envelope. xFinal turns that envelope into a
 * geometry, gives it the saved projection and encodes it. The two fields carry state from one call
 * to the next within one aggregate evaluation.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryBuilder;
import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * Aggregate SQL function ST_Extent(geom) returns the envelope of the geometries of all its rows
 * as a geometry blob, with the projection of the first one. NULL rows are skipped, and no rows
 * give NULL.
 */
public class ST_Extent extends Functions.AbstractAggregate {

    /**
     * Stays null until the first parsed geometry arrives; xFinal uses that null to detect that no
     * row was usable.
     */
    private Envelope envelope;
    /**
     * Set only from the first geometry; the projections of later rows are neither compared nor
     * kept.
     */
    private IProjection projection;

    public ST_Extent(SQLiteConnection conn) {
        super("ST_Extent", conn);
    }

    @Override
    protected void xStep() throws SQLException {
        try {
            byte[] bytes = value_blob(0);
            if (bytes == null) {
                return;
            }
            SQLiteConnection conn = getConnection();
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            Geometry geom = parser.parseToGeometry(conn, bytes);
            // A blob that parses to no geometry is skipped like a NULL row.
            if (geom == null) {
                return;
            }
            if (envelope == null) {
                envelope = geom.getEnvelope();
                projection = geom.getProjection();
            } else {
                // For example, envelopes 0 0–10 10 and then 30 5–40 8 give 0 0–40 10.
                envelope.add(geom.getEnvelope());
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't add the geometry to the extent", ex);
        }
    }

    @Override
    protected void xFinal() throws SQLException {
        try {
            if (envelope == null) {
                result();
                return;
            }
            // The envelope is turned into a geometry because the builder encodes geometries, not
            // envelopes.
            Geometry geom = envelope.getGeometry();
            geom.setProjection(projection);
            GeopackageGeometryBuilder builder = GeopackageUtils.createGeometryBuilder();
            builder.setGeometry(getConnection(), geom);
            byte[] bytes = builder.build();
            // A null encoding is reported as SQL NULL, the same as when there are no rows.
            if (bytes == null) {
                result();
            } else {
                result(bytes);
            }
        } catch (Throwable ex) {
            throw new SQLException("Can't build the extent of the geometries", ex);
        }
    }

}
