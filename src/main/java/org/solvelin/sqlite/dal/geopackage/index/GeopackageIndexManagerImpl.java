/*
 * Treats rtree as the only index kind in use and creates a new instance on each call.
 */
package org.solvelin.sqlite.dal.geopackage.index;

import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;

public class GeopackageIndexManagerImpl implements GeopackageIndexManager {

    @Override
    public void checkGeometryIndexes(JDBCConnection conn, String tableName, FeatureAttributeDescriptor attr) {
        // No implementation yet of NGA index
        GeopackageIndex index = new GeopackageIndexRTree();
        // The flag is only ever set to true here. When no index is found, the attribute's tag is
        // left as it was.
        if( index.hasIndex(conn, tableName, attr.getName()) ) {
            index.setHasIndex(attr,true);
        }
    }
    
    @Override
    public GeopackageIndex getGeometryIndex(FeatureAttributeDescriptor attr) {
        GeopackageIndex index = new GeopackageIndexRTree();
        if( index.hasIndex(attr) ) {
            return index;
        }
        // Returns null when the attribute flag is missing or 0, so callers must handle that case.
        return null;
    }

}
