/*
 * Chooses the spatial index for a geometry attribute and checks the database for an existing index
 * on a table's geometry column.
 */
package org.solvelin.sqlite.dal.geopackage.index;

import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;

public interface GeopackageIndexManager {
    
    public GeopackageIndex getGeometryIndex(FeatureAttributeDescriptor attr);
    
    public void checkGeometryIndexes(JDBCConnection conn, String tableName, FeatureAttributeDescriptor attr);

}
