/*
 * Stand-in for the host program's CRSFactory, which can't be had here: looks codes such as
 * "EPSG:25830" up in proj4j's EPSG database and reprojects with proj4j.
 */
package org.solvelin.fmap.crs;

import org.cresques.cts.ICoordTrans;
import org.cresques.cts.IProjection;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class CRSFactory {

    private static final org.locationtech.proj4j.CRSFactory FACTORY = new org.locationtech.proj4j.CRSFactory();

    /**
     * Null for a code that does not exist.
     */
    public static IProjection getCRS(String code) {
        try {
            return new Projection(code, FACTORY.createFromName(code));
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static class Projection implements IProjection {

        private final String code;
        private final CoordinateReferenceSystem crs;

        Projection(String code, CoordinateReferenceSystem crs) {
            this.code = code;
            this.crs = crs;
        }

        @Override
        public String getAbrev() {
            return code;
        }

        @Override
        public ICoordTrans getCT(IProjection dest) {
            CoordinateTransform transform = new CoordinateTransformFactory().createTransform(crs, ((Projection) dest).crs);
            return new ICoordTrans() {
                @Override
                public IProjection getPDest() {
                    return dest;
                }

                @Override
                public void convert(Coordinate coordinate) {
                    ProjCoordinate target = transform.transform(new ProjCoordinate(coordinate.x, coordinate.y), new ProjCoordinate());
                    coordinate.x = target.x;
                    coordinate.y = target.y;
                }
            };
        }
    }
}
