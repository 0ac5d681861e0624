/*
 * Implements the SQL function ST_MaxY with a new parser that reads only the envelope: the header's
 * stored bounds when present, otherwise the bounds of the parsed WKB.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.sqlite.dal.geopackage.GeopackageGeometryParser;
import org.solvelin.sqlite.dal.geopackage.GeopackageUtils;
import org.sqlite.SQLiteConnection;

/**
 * SQL function ST_MaxY(geom) returns the maximum Y of the geometry's envelope, or NULL when the
 * blob is NULL.
 */
public class ST_MaxY extends Functions.AbstractFunction {


    public ST_MaxY(SQLiteConnection conn) {
        super("ST_MaxY", conn);
    }

    protected void xFunc() throws SQLException {
        try {
            byte[] bytes = this.value_blob(0);
            if( bytes==null ) {
                this.result();
                return;
            }
            GeopackageGeometryParser parser = GeopackageUtils.createGeometryParser();
            // For a header with an XY envelope, maxY is the double at byte offset 32, after minX,
            // maxX and minY.
            parser.parseEnvelope(bytes);
            // Without the parseEnvelope call above, getMaxY would return the field's initial 0.0.
            this.result(parser.getMaxY());

        } catch (Throwable ex) {
            throw new SQLException("Can't get maxy ordinate", ex);
        }
    }


}
