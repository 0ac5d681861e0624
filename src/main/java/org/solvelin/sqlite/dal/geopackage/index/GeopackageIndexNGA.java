/*
 * Supplies the ngaindex template group and its own attribute flag key, so its indexed state is
 * kept apart from the rtree flag.
 */
package org.solvelin.sqlite.dal.geopackage.index;

import java.util.ArrayList;
import java.util.List;

import org.solvelin.sqlite.dal.utils.TemplateUtils;

public class GeopackageIndexNGA extends AbstractGeopackageIndex {

    private static final String GROUP_NAME = "ngaindex";
    private static final String ATTRIBUTE_INDEX_FLAG_NAME = "nga_geometry_index";

    @Override
    protected String getGroup() {
        return GeopackageIndexNGA.GROUP_NAME;
    }

    @Override
    protected String getAttributeIndexFlagName() {
        return GeopackageIndexNGA.ATTRIBUTE_INDEX_FLAG_NAME;
    }

    @Override
    public List<String> getCreateIndexSQL(String tablename, String fieldnamegeom, String fieldnameid) {
        List<String> sqls = new ArrayList<>();
        sqls.add(
                TemplateUtils.getSqlTemplate(GeopackageIndexNGA.GROUP_NAME, "create_table_gpkg_extensions")
        );
        return sqls;
    }

    @Override
    public String getEnvelopeSQL(String tablename, String fieldnamegeom) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<String> getRemoveIndexSQL(String tablename, String fieldnamegeom) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
