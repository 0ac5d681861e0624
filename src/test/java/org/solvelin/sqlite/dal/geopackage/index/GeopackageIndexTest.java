/*
 * Checks the R-tree and NGA GeoPackage spatial indexes of a roads table in a new in-memory
 * database: creating and removing an index, the bounding-box filters, the index envelope, and the
 * manager that attaches an index to a column descriptor. The SQL functions are registered first so
 * that the inserts can build geometry blobs with ST_GeomFromText. The index classes are driven
 * through a JDBCConnection that wraps the same connection, so they and the test's own statements
 * see one database.
 */
package org.solvelin.sqlite.dal.geopackage.index;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;
import org.solvelin.fmap.geom.GeometryLocator;
import org.solvelin.fmap.geom.GeometryUtils;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.sqlite.dal.functions.Functions;
import org.sqlite.SQLiteConnection;

class GeopackageIndexTest {

    private Connection conn;
    private JDBCConnection jdbc;
    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so each test also
     * gets a new index object.
     */
    private final GeopackageIndex rtree = new GeopackageIndexRTree();

    @BeforeEach
    void open() throws SQLException {
        conn = DriverManager.getConnection("jdbc:sqlite::memory:");
        Functions.register_all(conn.unwrap(SQLiteConnection.class));
        jdbc = new JDBCConnection(conn);
        execute("CREATE TABLE roads (fid INTEGER PRIMARY KEY, geom BLOB)");
    }

    @AfterEach
    void close() throws SQLException {
        conn.close();
    }

    private void execute(String sql) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }

    private List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Each row becomes its columns' getString values joined by spaces, so REAL columns read as
        // "0.0" and a row compares as one string.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                List<String> values = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.add(rs.getString(i));
                }
                rows.add(String.join(" ", values));
            }
        }
        return rows;
    }

    private void insertRoads() throws SQLException {
        // Rows 4 and 5 hold NULL and an empty point. Every expectation below leaves both out of
        // the R-tree, so neither gets a bounding box.
        execute("INSERT INTO roads VALUES (1, ST_GeomFromText('LINESTRING(0 0, 10 10)')),"
                + " (2, ST_GeomFromText('POINT(20 20)')), (3, ST_GeomFromText('LINESTRING(30 5, 40 8)')),"
                + " (4, NULL), (5, ST_GeomFromText('POINT EMPTY'))");
    }

    @Test
    void triggersKeepTheRtreeInStep() throws SQLException {
        assertFalse(rtree.hasIndex(jdbc, "roads", "geom"));
        rtree.createIndex(jdbc, "roads", "geom", "fid");
        assertTrue(rtree.hasIndex(jdbc, "roads", "geom"));
        insertRoads();
        String index = "SELECT id, minx, maxx, miny, maxy FROM rtree_roads_geom ORDER BY id";
        // Each row reads id minx maxx miny maxy. A point gives a box of zero size, such as 20 to
        // 20 on both axes.
        assertEquals(List.of("1 0.0 10.0 0.0 10.0", "2 20.0 20.0 20.0 20.0", "3 30.0 40.0 5.0 8.0"), rows(index));
        execute("UPDATE roads SET geom = ST_GeomFromText('POINT(7 9)') WHERE fid = 2");
        execute("UPDATE roads SET geom = NULL WHERE fid = 3");
        execute("UPDATE roads SET geom = ST_GeomFromText('POINT(1 2)') WHERE fid = 4");
        execute("UPDATE roads SET fid = 6 WHERE fid = 1");
        // The index follows each change: fid 2 moves to 7,9, fid 3 leaves when set to NULL, fid 4
        // joins when NULL becomes a point, and the renumbered fid 1 appears as 6 with the same
        // box.
        assertEquals(List.of("2 7.0 7.0 9.0 9.0", "4 1.0 1.0 2.0 2.0", "6 0.0 10.0 0.0 10.0"), rows(index));
        execute("UPDATE roads SET fid = 7, geom = NULL WHERE fid = 6");
        execute("DELETE FROM roads WHERE fid = 2");
        // Changing the key and clearing the geometry in one update removes the entry, and so does
        // deleting a row.
        assertEquals(List.of("4 1.0 1.0 2.0 2.0"), rows(index));
    }

    @Test
    void removedIndexIsGoneAndInsertsStillWork() throws SQLException {
        rtree.createIndex(jdbc, "roads", "geom", "fid");
        // getRemoveIndexSQL only returns the statements, so the test runs them itself.
        for (String sql : rtree.getRemoveIndexSQL("roads", "geom")) {
            execute(sql);
        }
        assertFalse(rtree.hasIndex(jdbc, "roads", "geom"));
        insertRoads();
        // All five inserts succeed with the index removed, which shows that nothing left behind
        // still refers to the dropped R-tree.
        assertEquals(List.of("5"), rows("SELECT COUNT(*) FROM roads"));
        rtree.createIndex(jdbc, "roads", "geom", "fid");
        assertTrue(rtree.hasIndex(jdbc, "roads", "geom"));
        // Creating the index on a filled table indexes the existing rows, again only those with a
        // non-empty geometry.
        assertEquals(List.of("1", "2", "3"), rows("SELECT id FROM rtree_roads_geom ORDER BY id"));
    }

    @Test
    void bboxFilterKeepsTheRowsThatMeetTheRectangle() throws SQLException {
        rtree.createIndex(jdbc, "roads", "geom", "fid");
        insertRoads();
        Envelope box = GeometryLocator.getGeometryManager().createEnvelope(5, 5, 25, 25, 0);
        // The four filter overloads take the same 5,5 to 25,25 rectangle as numbers, strings, an
        // envelope and its geometry, and must select the same rows. Road 1 (0 to 10) and the point
        // at 20,20 meet the rectangle, while road 3 lies at x 30 to 40.
        String[] filters = {
            rtree.getBBoxIntersectsFilter("roads", "fid", "geom", 5, 5, 25, 25),
            rtree.getBBoxIntersectsFilter("roads", "fid", "geom", "5", "5", "25", "25"),
            rtree.getBBoxIntersectsFilter("roads", "fid", "geom", box),
            rtree.getBBoxIntersectsFilter("roads", "fid", "geom", box.getGeometry()),
        };
        for (String filter : filters) {
            assertEquals(List.of("1", "2"), rows("SELECT fid FROM roads WHERE " + filter + " ORDER BY fid"), filter);
        }
        // A point filter selects by that single location: 35,6 falls inside road 3's box of 30 to
        // 40 by 5 to 8.
        assertEquals(List.of("3"), rows("SELECT fid FROM roads WHERE "
                + rtree.getBBoxIntersectsFilter("roads", "fid", "geom", GeometryUtils.createPoint(35, 6))));
    }

    @Test
    void envelopeOfTheIndex() throws SQLException {
        assertNull(rtree.getEnvelope(jdbc, "roads", "geom"));
        rtree.createIndex(jdbc, "roads", "geom", "fid");
        assertNull(rtree.getEnvelope(jdbc, "roads", "geom"));
        insertRoads();
        Envelope env = rtree.getEnvelope(jdbc, "roads", "geom");
        // The envelope is null with no index and with an empty one. Over the roads it spans x 0 to
        // 40, from road 1 to road 3, and y 0 to 20, from road 1 to the point at 20,20.
        assertArrayEquals(new double[]{0, 0, 40, 20},
                new double[]{env.getMinimum(0), env.getMinimum(1), env.getMaximum(0), env.getMaximum(1)});
    }

    @Test
    void hasIndexWithoutExtensionsTable() {
        assertFalse(rtree.hasIndex(jdbc, "roads", "geom"));
        // With no gpkg_extensions table, both index types answer false instead of throwing.
        assertFalse(new GeopackageIndexNGA().hasIndex(jdbc, "roads", "geom"));
    }

    @Test
    void managerTagsIndexedColumns() throws SQLException {
        execute("CREATE TABLE rivers (fid INTEGER PRIMARY KEY, geom BLOB)");
        rtree.createIndex(jdbc, "roads", "geom", "fid");
        GeopackageIndexManager manager = new GeopackageIndexManagerImpl();
        FeatureAttributeDescriptor roads = new FeatureAttributeDescriptor("geom");
        FeatureAttributeDescriptor rivers = new FeatureAttributeDescriptor("geom");
        assertNull(manager.getGeometryIndex(roads));
        manager.checkGeometryIndexes(jdbc, "roads", roads);
        manager.checkGeometryIndexes(jdbc, "rivers", rivers);
        // checkGeometryIndexes attaches an index only to the descriptor whose table has one, and a
        // descriptor stays null until it is checked.
        assertTrue(manager.getGeometryIndex(roads) instanceof GeopackageIndexRTree);
        assertNull(manager.getGeometryIndex(rivers));
    }

    @Test
    void ngaIndex() throws SQLException {
        GeopackageIndex nga = new GeopackageIndexNGA();
        nga.createIndex(jdbc, "roads", "geom", "fid");
        // Creating the NGA index leaves gpkg_extensions in place but does not mark the column as
        // indexed. hasIndex turns true only after the extension row is inserted.
        assertFalse(nga.hasIndex(jdbc, "roads", "geom"));
        execute("INSERT INTO gpkg_extensions VALUES ('roads', 'geom', 'nga_geometry_index',"
                + " 'http://ngageoint.github.io/GeoPackage/docs/extensions/geometry-index.html', 'read-write')");
        assertTrue(nga.hasIndex(jdbc, "roads", "geom"));
        insertRoads();
        // The test builds nga_geometry_index itself from ST_MinX and the other bound functions,
        // leaving out NULL and empty geometries, just as the R-tree does.
        execute("CREATE TABLE nga_geometry_index (table_name TEXT, geom_id INTEGER,"
                + " min_x REAL, max_x REAL, min_y REAL, max_y REAL)");
        execute("INSERT INTO nga_geometry_index SELECT 'roads', fid, ST_MinX(geom), ST_MaxX(geom),"
                + " ST_MinY(geom), ST_MaxY(geom) FROM roads WHERE geom IS NOT NULL AND NOT ST_IsEmpty(geom)");
        // This rivers entry reuses id 3 with a box that covers the whole query rectangle. The
        // expected result of 1 and 2 shows that the filter matches on table_name as well as on id.
        execute("INSERT INTO nga_geometry_index VALUES ('rivers', 3, 0, 100, 0, 100)");
        assertEquals(List.of("1", "2"), rows("SELECT fid FROM roads WHERE "
                + nga.getBBoxIntersectsFilter("roads", "fid", "geom", 5, 5, 25, 25) + " ORDER BY fid"));
    }
}
