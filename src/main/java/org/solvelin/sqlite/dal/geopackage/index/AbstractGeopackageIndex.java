/*
 * Implements the shared behaviour of a GeoPackage spatial index by filling SQL templates from a
 * group that each subclass names, so a subclass supplies only that group, the attribute tag key
 * and the SQL lists for creation, envelope and removal. Queries run on the given JDBCConnection,
 * and the statement and result set are closed quietly in finally blocks. A table that SQLite
 * reports as missing is read as "no index" or "no extent" rather than as an error, and other
 * database failures surface as RuntimeException. Whether an attribute is indexed is also kept on
 * the attribute's tags, apart from the database check.
 */
package org.solvelin.sqlite.dal.geopackage.index;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;
import org.solvelin.fmap.dal.store.jdbc2.JDBCUtils;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.GeometryLocator;
import org.solvelin.fmap.geom.GeometryManager;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.sqlite.dal.utils.TemplateUtils;
import org.sqlite.SQLiteException;

public abstract class AbstractGeopackageIndex implements GeopackageIndex {
    
    /**
     * Template group that every SQL lookup in this class goes through, which selects the index
     * kind whose statements are produced.
     */
    protected abstract String getGroup();
    
    /**
     * Tag key for the per-attribute index flag; each subclass has its own key, so the flags of
     * different index kinds stay independent.
     */
    protected abstract String getAttributeIndexFlagName();
    
    @Override
    public boolean hasIndex(JDBCConnection conn, String tablename, String fieldnamegeom) {
        String sql = TemplateUtils.getSqlTemplate(this.getGroup(), "has_index", tablename, fieldnamegeom);
        Statement st=null;
        ResultSet rs=null;
        try {
            st = conn.createStatement(sql);
            rs = JDBCUtils.executeQuery(st, sql);
            // An empty result counts as no index.
            if(!rs.next()) {
                return false;
            }
            int n = rs.getInt(1);
            // Only exactly 1 counts as indexed; a count of 0, or one such as 2, gives false.
            return (n==1);
        } catch (SQLiteException ex) {
            if (ex.getMessage().contains("no such table")) {
                return false;
            }
            throw new RuntimeException("Can't get information about "+this.getGroup()+" index",ex);
            
        } catch (SQLException ex) {
            throw new RuntimeException("Can't get information about "+this.getGroup()+" index",ex);
        } finally {
            JDBCUtils.closeQuietly(rs);
            JDBCUtils.closeQuietly(st);
        }
    }

    @Override
    public void createIndex(
            JDBCConnection conn,
            String tablename, 
            String fieldnamegeom,
            String fieldnameid
        ) throws SQLException {
        
        // Runs the statements in list order. The first statement that fails throws and ends the
        // loop, and statements that already ran are not rolled back here.
        for( String sql : this.getCreateIndexSQL(tablename, fieldnamegeom, fieldnameid)) {
            JDBCUtils.execute(conn.get(), sql);
        }
    }

    @Override
    public String getBBoxIntersectsFilter(String tablename,String fieldnameid, String fieldnamegeom,double minX, double  minY, double  maxX, double  maxY) {
        String sql = TemplateUtils.getSqlTemplate(this.getGroup(), "bboxintersects", tablename, fieldnameid, fieldnamegeom, minX, minY, maxX, maxY);
        return sql;
    }
    
    @Override
    public String getBBoxIntersectsFilter(String tablename,String fieldnameid, String fieldnamegeom,String  minX, String  minY, String  maxX, String  maxY) {
        String sql = TemplateUtils.getSqlTemplate(this.getGroup(), "bboxintersects", tablename, fieldnameid, fieldnamegeom, minX, minY, maxX, maxY);
        return sql;
    }
    
    @Override
    public String getBBoxIntersectsFilter(String tablename,String fieldnameid, String fieldnamegeom,Envelope env) {
        // Axis 0 is read as x and axis 1 as y, so an envelope spanning 2 to 5 in x and 1 to 4 in y
        // gives minX 2, minY 1, maxX 5 and maxY 4.
        String sql = this.getBBoxIntersectsFilter(tablename, fieldnameid, fieldnamegeom, env.getMinimum(0),env.getMinimum(1),env.getMaximum(0),env.getMaximum(1));
        return sql;
    }

    @Override
    public String getBBoxIntersectsFilter(String tablename,String fieldnameid, String fieldnamegeom,Geometry geom) {
        // Only the geometry's envelope is passed on, so the filter compares bounding boxes, not
        // exact shapes.
        return this.getBBoxIntersectsFilter(tablename,fieldnameid, fieldnamegeom, geom.getEnvelope());
    }

    @Override
    public void setHasIndex(FeatureAttributeDescriptor attr, boolean hasIndex) {
        // Stored as 1 or 0 rather than a boolean because hasIndex(attr) reads it back with getInt.
        attr.getTags().set(this.getAttributeIndexFlagName(), hasIndex ? 1 : 0);
    }
    @Override
    public boolean hasIndex(FeatureAttributeDescriptor attr) {
        // A missing tag defaults to 0, so an attribute that was never flagged reads as not
        // indexed.
        return attr.getTags().getInt(this.getAttributeIndexFlagName(),0) == 1;
    }
    
    @Override
    public Envelope getEnvelope(JDBCConnection conn, String tablename, String fieldnamegeom) throws SQLException {

        String sql = this.getEnvelopeSQL(tablename, fieldnamegeom);
        Statement st=null;
        ResultSet rs=null;
        try {
            st = conn.createStatement(sql);
            rs = JDBCUtils.executeQuery(st, sql);
            // The envelope SQL must return a row with the columns rows, minx, miny, maxx and maxy.
            // When there is no row, or when the rows count is 0, the method returns null instead
            // of an empty envelope.
            if(!rs.next()) {
                return null;
            }
            if( rs.getInt("rows")==0) {
                return null;
            }
            double minx = rs.getDouble("minx");
            double miny = rs.getDouble("miny");
            double maxx = rs.getDouble("maxx");
            double maxy = rs.getDouble("maxy");

            GeometryManager geommanager = GeometryLocator.getGeometryManager();
            Envelope env = geommanager.createEnvelope(minx, miny, maxx, maxy, 0);
            return env;
        } catch (SQLiteException ex) {
            if (ex.getMessage().contains("no such table")) {
                return null;
            }
            throw new RuntimeException("Can't get envelop of index for group "+this.getGroup(),ex);
        } catch (Throwable ex) {
            throw new RuntimeException("Can't get envelop of index for group "+this.getGroup(),ex);
        } finally {
            JDBCUtils.closeQuietly(rs);
            JDBCUtils.closeQuietly(st);
        }
    }


}
