/*
 * Runs one in-memory SQLite session from start to finish. It registers the SQL functions, creates
 * a feature table and its R-tree index, and inserts geometry blobs built by ST_GeomFromText. It
 * then prints per-row function results, an aggregate extent, the index the manager finds, the rows
 * matching a bounding-box filter and the index envelope. The JDBC wrapper, the index objects and
 * the plain Statement all use the same connection, so they see one database.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;
import org.solvelin.sqlite.dal.functions.Functions;
import org.solvelin.sqlite.dal.geopackage.index.GeopackageIndex;
import org.solvelin.sqlite.dal.geopackage.index.GeopackageIndexManagerImpl;
import org.solvelin.sqlite.dal.geopackage.index.GeopackageIndexRTree;
import org.sqlite.SQLiteConnection;

/**
 * Does the host program's part: registers the functions on a SQLite connection, indexes a
 * feature table with the GeoPackage R-tree and queries it.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite::memory:");
                Statement st = conn.createStatement()) {
            // The functions must be registered before any SQL that names them runs, including the
            // INSERT below. unwrap reaches the driver's SQLiteConnection, which is what the
            // registration takes.
            Functions.register_all(conn.unwrap(SQLiteConnection.class));
            JDBCConnection jdbc = new JDBCConnection(conn);

            st.execute("CREATE TABLE roads (fid INTEGER PRIMARY KEY, name TEXT, geom BLOB)");
            GeopackageIndex index = new GeopackageIndexRTree();
            // The index is made while the table is still empty. The geometry column and the fid
            // key column are passed by name.
            index.createIndex(jdbc, "roads", "geom", "fid");
            st.execute("INSERT INTO roads (name, geom) VALUES"
                    + " ('north', ST_GeomFromText('LINESTRING(0 0, 10 10)', 4326)),"
                    + " ('east', ST_GeomFromText('LINESTRING(30 5, 40 8)', 4326)),"
                    + " ('square', ST_GeomFromText('POINT(20 20)', 4326))");
            System.out.println("Created table roads with an R-tree index and inserted 3 rows.");

            // Only the centroid is reprojected, to EPSG:3857; the other columns report the
            // geometry as stored with SRID 4326.
            try (ResultSet rs = st.executeQuery("SELECT name, ST_AsText(geom), ST_NumPoints(geom),"
                    + " ST_SRID(geom), ST_AsText(ST_Transform(ST_Centroid(geom), 3857)) FROM roads")) {
                while (rs.next()) {
                    System.out.printf("%-7s %-26s points=%s srid=%s centroid in EPSG:3857=%s%n",
                            rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
                }
            }
            // ST_Extent folds all three rows into one envelope. For the inserted data its bounds
            // run from X 0 to 40 and from Y 0 to 20.
            try (ResultSet rs = st.executeQuery("SELECT ST_AsText(ST_Extent(geom)) FROM roads")) {
                System.out.println("ST_Extent of all rows: " + rs.getString(1));
            }

            FeatureAttributeDescriptor geom = new FeatureAttributeDescriptor("geom");
            GeopackageIndexManagerImpl manager = new GeopackageIndexManagerImpl();
            // checkGeometryIndexes runs before getGeometryIndex, which then reports what was found
            // for the geom descriptor.
            manager.checkGeometryIndexes(jdbc, "roads", geom);
            System.out.println("Index of roads.geom found by the manager: "
                    + manager.getGeometryIndex(geom).getClass().getSimpleName());

            // The filter text is pasted into the WHERE clause. By envelope, north (0..10) and
            // square (20 20) overlap the box 5 5 to 25 25, while east (X 30..40) does not.
            String filter = index.getBBoxIntersectsFilter("roads", "fid", "geom", 5, 5, 25, 25);
            System.out.print("Roads meeting the box (5 5, 25 25):");
            try (ResultSet rs = st.executeQuery("SELECT name FROM roads WHERE " + filter)) {
                while (rs.next()) {
                    System.out.print(" " + rs.getString(1));
                }
            }
            System.out.println();

            // Ordinate 0 is printed as X and ordinate 1 as Y, with the minimum pair first.
            var env = index.getEnvelope(jdbc, "roads", "geom");
            System.out.printf("Envelope of the index: %s %s, %s %s%n",
                    env.getMinimum(0), env.getMinimum(1), env.getMaximum(0), env.getMaximum(1));
        }
    }
}
