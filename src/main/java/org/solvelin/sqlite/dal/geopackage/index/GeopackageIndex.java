/*
 * Describes one kind of GeoPackage spatial index on a geometry column: checking for it and
 * creating it in the database, building SQL for removal, bounding-box filters and the extent
 * query, and recording on a feature attribute whether the column is indexed. The methods that
 * return SQL only build text, which the caller runs. hasIndex with a connection, createIndex and
 * getEnvelope run their SQL against the connection themselves.
 */
package org.solvelin.sqlite.dal.geopackage.index;

import java.sql.SQLException;
import java.util.List;

import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.primitive.Envelope;

public interface GeopackageIndex {

    public boolean hasIndex(JDBCConnection conn, String tablename, String fieldnamegeom);
    
    public void createIndex(
            JDBCConnection conn,
            String tablename, 
            String fieldnamegeom,
            String fieldnameid
        ) throws SQLException ;

    public String getBBoxIntersectsFilter(String tablename,String fieldnameid, String fieldnamegeom,double minX, double  minY, double  maxX, double  maxY);
    
    public String getBBoxIntersectsFilter(String tablename,String fieldnameid, String fieldnamegeom,String minX, String  minY, String  maxX, String  maxY);
    
    public String getBBoxIntersectsFilter(String tablename,String fieldnameid, String fieldnamegeom,Envelope env);
    
    public String getBBoxIntersectsFilter(String tablename,String  fieldnameid, String fieldnamegeom, Geometry geom);
    
    public List<String> getCreateIndexSQL(String tablename,String fieldnamegeom, String fieldnameid);
    
    public String getEnvelopeSQL(String tablename,String fieldnamegeom);

    public Envelope getEnvelope(JDBCConnection conn, String tablename,String fieldnamegeom) throws SQLException;
    
    public void setHasIndex(FeatureAttributeDescriptor attr, boolean hasIndex);
    /**
     * Reads only the flag written by setHasIndex and does not touch the database.
     */
    public boolean hasIndex(FeatureAttributeDescriptor attr);

    public List<String> getRemoveIndexSQL(String tablename, String fieldnamegeom);
    
}
