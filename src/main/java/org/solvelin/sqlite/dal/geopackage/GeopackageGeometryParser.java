package org.solvelin.sqlite.dal.geopackage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.solvelin.fmap.crs.CRSFactory;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.GeometryUtils;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.sqlite.SQLiteConnection;

/**
 * Reads a GeoPackage geometry blob: "GP", version 0, a flags byte (bit 0 byte order, bits 1 to 3
 * the envelope contents, bit 4 empty), the int32 srs_id, the envelope doubles, then WKB.
 */
public class GeopackageGeometryParser {

    // Doubles in the envelope for each contents indicator: none, XY, XYZ, XYM, XYZM.
    private static final int[] ENVELOPE_DOUBLES = {0, 4, 6, 6, 8};

    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    /**
     * The header in its own byte order. Bytes that are not a GeoPackage geometry fail.
     */
    private ByteBuffer getHeader(byte[] bytes) {
        if (bytes.length < 8 || bytes[0] != 'G' || bytes[1] != 'P' || bytes[2] != 0
                || getEnvelopeContents(bytes) >= ENVELOPE_DOUBLES.length
                || bytes.length < getHeaderSize(bytes)) {
            throw new IllegalArgumentException("Not a GeoPackage geometry");
        }
        ByteOrder order = (bytes[3] & 1) == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        return ByteBuffer.wrap(bytes).order(order);
    }

    private int getEnvelopeContents(byte[] bytes) {
        return (bytes[3] >> 1) & 7;
    }

    private int getHeaderSize(byte[] bytes) {
        return 8 + 8 * ENVELOPE_DOUBLES[getEnvelopeContents(bytes)];
    }

    /**
     * The geometry, with projection EPSG:srs_id where srs_id is above 0.
     */
    public Geometry parseToGeometry(SQLiteConnection conn, byte[] bytes) throws Exception {
        int srsId = getHeader(bytes).getInt(4);
        Geometry geom = GeometryUtils.createFrom(parseToWKB(bytes));
        if (srsId > 0) {
            geom.setProjection(CRSFactory.getCRS("EPSG:" + srsId));
        }
        return geom;
    }

    /**
     * The WKB part, as stored.
     */
    public byte[] parseToWKB(byte[] bytes) {
        getHeader(bytes);
        return Arrays.copyOfRange(bytes, getHeaderSize(bytes), bytes.length);
    }

    /**
     * Reads the XY bounds from the header's envelope, or from the geometry where the header has
     * none.
     */
    public void parseEnvelope(byte[] bytes) throws Exception {
        ByteBuffer header = getHeader(bytes);
        if (getEnvelopeContents(bytes) == 0) {
            Envelope envelope = parseToGeometry(null, bytes).getEnvelope();
            minX = envelope.getMinimum(0);
            minY = envelope.getMinimum(1);
            maxX = envelope.getMaximum(0);
            maxY = envelope.getMaximum(1);
        } else {
            minX = header.getDouble(8);
            maxX = header.getDouble(16);
            minY = header.getDouble(24);
            maxY = header.getDouble(32);
        }
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

}
