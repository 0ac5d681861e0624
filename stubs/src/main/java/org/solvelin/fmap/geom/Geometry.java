/*
 * Stand-in for the host program's Geometry, which can't be had here: a small working
 * replacement that hands the work to JTS and keeps the projection beside the JTS geometry.
 */
package org.solvelin.fmap.geom;

import java.util.Arrays;

import org.cresques.cts.ICoordTrans;
import org.cresques.cts.IProjection;
import org.locationtech.jts.geom.CoordinateFilter;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTWriter;
import org.solvelin.fmap.geom.aggregate.Aggregate;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.fmap.geom.primitive.OrientablePrimitive;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.fmap.geom.type.GeometryType;

public class Geometry {

    protected final org.locationtech.jts.geom.Geometry jts;
    private IProjection projection;

    public Geometry(org.locationtech.jts.geom.Geometry jts, IProjection projection) {
        this.jts = jts;
        this.projection = projection;
    }

    /**
     * Wraps a JTS geometry in the class that matches its type: points, line strings and
     * multi-geometries or collections each have their own.
     */
    public static Geometry create(org.locationtech.jts.geom.Geometry jts, IProjection projection) {
        if (jts instanceof org.locationtech.jts.geom.Point) {
            return new Point(jts, projection);
        }
        if (jts instanceof org.locationtech.jts.geom.LineString) {
            return new OrientablePrimitive(jts, projection);
        }
        if (jts instanceof org.locationtech.jts.geom.GeometryCollection) {
            return new Aggregate(jts, projection);
        }
        return new Geometry(jts, projection);
    }

    protected Geometry derive(org.locationtech.jts.geom.Geometry result) {
        return create(result, this.projection);
    }

    public double area() {
        return jts.getArea();
    }

    public double perimeter() {
        return jts.getLength();
    }

    public double distance(Geometry other) {
        return jts.distance(other.jts);
    }

    public boolean isEmpty() {
        return jts.isEmpty();
    }

    public boolean isSimple() {
        return jts.isSimple();
    }

    public boolean isValid() {
        return jts.isValid();
    }

    public String convertToWKTQuietly() {
        return new WKTWriter(3).write(jts);
    }

    /**
     * Little-endian WKB, with Z only where a coordinate has one.
     */
    public byte[] convertToWKB() {
        boolean hasZ = Arrays.stream(jts.getCoordinates()).anyMatch(c -> !Double.isNaN(c.getZ()));
        return new WKBWriter(hasZ ? 3 : 2, ByteOrderValues.LITTLE_ENDIAN).write(jts);
    }

    public Geometry force2D() throws Exception {
        return derive(new WKBReader().read(new WKBWriter(2).write(jts)));
    }

    public Geometry boundary() {
        return derive(jts.getBoundary());
    }

    public Geometry buffer(double distance) {
        return derive(jts.buffer(distance));
    }

    public Geometry centroid() {
        return derive(jts.getCentroid());
    }

    public Geometry convexHull() {
        return derive(jts.convexHull());
    }

    public Geometry difference(Geometry other) {
        return derive(jts.difference(other.jts));
    }

    public Geometry union(Geometry other) {
        return derive(jts.union(other.jts));
    }

    public Geometry intersection(Geometry other) {
        return derive(jts.intersection(other.jts));
    }

    public boolean contains(Geometry other) {
        return jts.contains(other.jts);
    }

    public boolean within(Geometry other) {
        return jts.within(other.jts);
    }

    public boolean touches(Geometry other) {
        return jts.touches(other.jts);
    }

    public boolean overlaps(Geometry other) {
        return jts.overlaps(other.jts);
    }

    public boolean crosses(Geometry other) {
        return jts.crosses(other.jts);
    }

    public boolean covers(Geometry other) {
        return jts.covers(other.jts);
    }

    public boolean coveredBy(Geometry other) {
        return jts.coveredBy(other.jts);
    }

    public boolean intersects(Geometry other) {
        return jts.intersects(other.jts);
    }

    public boolean disjoint(Geometry other) {
        return jts.disjoint(other.jts);
    }

    public GeometryType getGeometryType() {
        return new GeometryType(jts.getGeometryType());
    }

    public IProjection getProjection() {
        return projection;
    }

    public void setProjection(IProjection projection) {
        this.projection = projection;
    }

    public Geometry cloneGeometry() {
        return derive(jts.copy());
    }

    /**
     * Moves every coordinate through the transformation, in place; the geometry then carries the
     * transformation's target projection.
     */
    public void reProject(ICoordTrans ct) {
        jts.apply((CoordinateFilter) ct::convert);
        jts.geometryChanged();
        this.projection = ct.getPDest();
    }

    public Envelope getEnvelope() {
        return new Envelope(new org.locationtech.jts.geom.Envelope(jts.getEnvelopeInternal()));
    }
}
