/*
 * Builds the SQL for a GeoPackage rtree spatial index from the rtree template group, ordering the
 * creation and removal statements so that each one runs against objects that exist. Creation
 * returns ten statements, which createIndex runs in turn. Removal is built directly with
 * String.format instead of templates. The extent query comes from the bbox_of_index template and
 * is read by AbstractGeopackageIndex.getEnvelope.
 */
package org.solvelin.sqlite.dal.geopackage.index;

import java.util.ArrayList;
import java.util.List;

import org.solvelin.sqlite.dal.utils.TemplateUtils;

public class GeopackageIndexRTree extends AbstractGeopackageIndex {

    /**
     * Tag key that setHasIndex and hasIndex(attr) use for attributes indexed by rtree.
     */
    private static final String ATTRIBUTE_INDEX_FLAG_NAME = "gpkg_rtree_index";
    public static final String GROUP_NAME = "rtree";
    
    @Override
    protected String getGroup() {
        return GeopackageIndexRTree.GROUP_NAME;
    }
    
    @Override
    protected String getAttributeIndexFlagName() {
        return GeopackageIndexRTree.ATTRIBUTE_INDEX_FLAG_NAME;
    }

    @Override
    public List<String> getCreateIndexSQL(String tablename, String fieldnamegeom, String fieldnameid) {
        List<String> sqls = new ArrayList<>();
        // Order matters because createIndex stops at the first failure. The extensions table comes
        // first so the final insert has a target. The rtree table comes before the load of the rows
        // already in the table and the triggers that write to it. Registration comes last, so the
        // extension is only recorded once everything else has succeeded.
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(),"create_table_gpkg_extensions")
        );
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "create_rtree_table", tablename, fieldnamegeom)
        );
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "load_rtree_table", tablename, fieldnamegeom, fieldnameid)
        );
        // Six triggers follow: one for delete, one for insert and four for update, each filled
        // with the table, geometry and id column names.
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "create_trigger_rtree_delete", tablename, fieldnamegeom, fieldnameid)
        );
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "create_trigger_rtree_insert", tablename, fieldnamegeom, fieldnameid)
        );
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "create_trigger_rtree_update1", tablename, fieldnamegeom, fieldnameid)
        );
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "create_trigger_rtree_update2", tablename, fieldnamegeom, fieldnameid)
        );
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "create_trigger_rtree_update3", tablename, fieldnamegeom, fieldnameid)
        );
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "create_trigger_rtree_update4", tablename, fieldnamegeom, fieldnameid)
        );
        // Only the table and geometry column are passed, so the id column plays no part in the
        // registration.
        sqls.add(
                TemplateUtils.getSqlTemplate(this.getGroup(), "insert_into_table_gpkg_extensions", tablename, fieldnamegeom)
        );
        return sqls;
    }

    @Override
    public String getEnvelopeSQL(String tablename, String fieldnamegeom) {
        // getEnvelope expects the single row from this query to have the columns rows, minx, miny,
        // maxx and maxy.
        String sql = TemplateUtils.getSqlTemplate(this.getGroup(), "bbox_of_index",tablename, fieldnamegeom);
        return sql;
    }

    @Override
    public List<String> getRemoveIndexSQL(String tablename, String fieldnamegeom) {
        List<String> sqls = new ArrayList<>();
        sqls.add(
                String.format(
                    "DROP TRIGGER IF EXISTS \"rtree_%s_%s_delete\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TRIGGER IF EXISTS \"rtree_%s_%s_insert\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TRIGGER IF EXISTS \"rtree_%s_%s_update1\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TRIGGER IF EXISTS \"rtree_%s_%s_update2\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TRIGGER IF EXISTS \"rtree_%s_%s_update3\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TRIGGER IF EXISTS \"rtree_%s_%s_update4\"", 
                    tablename, fieldnamegeom
                )
        );
        // The _node, _parent and _rowid tables are the shadow tables SQLite keeps for an rtree
        // virtual table. Dropping the virtual table normally removes them as well, and IF EXISTS
        // keeps the later drops from failing when they are already gone.
        sqls.add(
                String.format(
                    "DROP TABLE IF EXISTS \"rtree_%s_%s\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TABLE IF EXISTS \"rtree_%s_%s_node\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TABLE IF EXISTS \"rtree_%s_%s_parent\"", 
                    tablename, fieldnamegeom
                )
        );
        sqls.add(
                String.format(
                    "DROP TABLE IF EXISTS \"rtree_%s_%s_rowid\"", 
                    tablename, fieldnamegeom
                )
        );
        return sqls;
    }


}
