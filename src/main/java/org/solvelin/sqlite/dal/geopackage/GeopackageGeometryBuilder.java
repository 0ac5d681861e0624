package org.solvelin.sqlite.dal.geopackage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.sqlite.SQLiteConnection;

/**
 * Writes a geometry as a GeoPackage geometry blob, little-endian, with an XY envelope and the
 * srs_id taken from the EPSG code of its projection (0 without one).
 */
public class GeopackageGeometryBuilder {

    private static final int HEADER_SIZE = 40;
    // Bit 0: little-endian. Bits 1 to 3: envelope contents 1, XY.
    private static final byte FLAGS = 0x03;
    private static final byte EMPTY_FLAG = 0x10;

    private Geometry geometry;

    public void setGeometry(SQLiteConnection conn, Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Null when no geometry was set.
     */
    public byte[] build() {
        if (geometry == null) {
            return null;
        }
        IProjection projection = geometry.getProjection();
        int srsId = projection == null ? 0 : Integer.parseInt(projection.getAbrev().split(":")[1]);
        Envelope envelope = geometry.getEnvelope();
        byte[] wkb = geometry.convertToWKB();
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 'G').put((byte) 'P').put((byte) 0);
        buffer.put(geometry.isEmpty() ? (byte) (FLAGS | EMPTY_FLAG) : FLAGS);
        buffer.putInt(srsId);
        buffer.putDouble(envelope.getMinimum(0)).putDouble(envelope.getMaximum(0));
        buffer.putDouble(envelope.getMinimum(1)).putDouble(envelope.getMaximum(1));
        buffer.put(wkb);
        return buffer.array();
    }

}
