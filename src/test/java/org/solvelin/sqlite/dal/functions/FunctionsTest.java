/*
 * Runs the SQL functions that Functions.register_all adds, on a new in-memory SQLite database for
 * each test, and compares the values of the first result row with expected arrays. The open method
 * must run before any query, because an unregistered function makes the statement fail to prepare.
 * The row and one helpers bind parameters by position and read each column with getObject. The
 * expected arrays therefore mix Integer, Long, Double, String, byte[] and null to match the types
 * the driver returns.
 */
package org.solvelin.sqlite.dal.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sqlite.SQLiteConnection;

class FunctionsTest {

    /**
     * These constants are SQL fragments, not values, so each use builds the geometry again inside
     * the query. LINE is a 3-4-5 segment, and BOX is a 4 by 3 rectangle, with area 12 and
     * perimeter 14.
     */
    private static final String LINE = "ST_GeomFromText('LINESTRING(0 0, 3 4)')";
    private static final String BOX = "ST_GeomFromText('POLYGON((0 0,4 0,4 3,0 3,0 0))')";

    private Connection conn;

    @BeforeEach
    void open() throws SQLException {
        // A ":memory:" database belongs to this one connection and is gone after close, so no
        // table or row carries over between tests.
        conn = DriverManager.getConnection("jdbc:sqlite::memory:");
        // The registration needs the driver's own SQLiteConnection, which unwrap reaches through
        // the JDBC interface.
        Functions.register_all(conn.unwrap(SQLiteConnection.class));
    }

    @AfterEach
    void close() throws SQLException {
        conn.close();
    }

    /** The values of the first row, or null where the query gives no row. */
    private Object[] row(String sql, Object... params) throws SQLException {
        // Queries that return no row give null here, so one, which takes element 0, would then
        // throw NullPointerException; callers of one rely on a row being present.
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters start at 1. Queries that write ?1 several times reuse the single
                // bound value, as in jsonValue and the header test.
                st.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                // The array has one slot for each column, so a query with eight expressions yields
                // eight values in SELECT order.
                Object[] values = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                return values;
            }
        }
    }

    private Object one(String sql, Object... params) throws SQLException {
        return row(sql, params)[0];
    }

    @Test
    void registersAllFunctions() throws SQLException {
        List<String> names = new ArrayList<>();
        try (ResultSet rs = conn.createStatement().executeQuery("PRAGMA function_list")) {
            while (rs.next()) {
                // Registered names are mixed case, such as ST_MaxY, so they are upper-cased before
                // the lookup against the upper-case expected list.
                names.add(rs.getString("name").toUpperCase());
            }
        }
        String[] expected = {"JSON_VALUE", "REVERSE", "REVERSEINSTR", "ST_ISEMPTY", "ST_INTERSECTS",
            "ST_DISTANCE", "ST_ASBINARY", "ST_MAXX", "ST_MAXY", "ST_MINX", "ST_MINY", "ST_GEOMFROMWKB",
            "ST_EXTENT", "ST_AREA", "ST_ASTEXT", "ST_BOUNDARY", "ST_BUFFER", "ST_CENTROID", "ST_CONTAINS",
            "ST_CONVEXHULL", "ST_COVEREDBY", "ST_COVERS", "ST_CROSSES", "ST_DIFFERENCE", "ST_DIMENSION",
            "ST_DISJOINT", "ST_ENDPOINT", "ST_ENVELOPE", "ST_FORCE2D", "ST_GEOMETRYN", "ST_GEOMFROMTEXT",
            "ST_INTERSECTION", "ST_ISSIMPLE", "ST_ISVALID", "ST_MAKEPOINT", "ST_NUMGEOMETRIES",
            "ST_NUMPOINTS", "ST_OVERLAPS", "ST_PERIMETER", "ST_POINT", "ST_POINTN", "ST_SETSRID",
            "ST_SRID", "ST_STARTPOINT", "ST_TOUCHES", "ST_TRANSFORM", "ST_UNION", "ST_WITHIN", "ST_X",
            "ST_Y", "ST_Z"};
        // The length check catches a name dropped from the array. Only containment is tested, so
        // extra registered functions still pass.
        assertEquals(51, expected.length);
        for (String name : expected) {
            assertTrue(names.contains(name), name);
        }
    }

    @Test
    void jsonValue() throws SQLException {
        String json = "{\"a\": {\"b\": [\"c\", \"d\"]}, \"n\": 7, \"big\": 12345678901, \"x\": 1.5,"
                + " \"pi\": 3.14159265358979323846, \"huge\": 123456789012345678901234}";
        // JSON_VALUE returns an object as compact JSON text and a number as Integer, Long or
        // Double by size: 7 fits an int, 12345678901 needs a long, and 123456789012345678901234
        // exceeds a long, so it comes back as the nearest double. The path 'x', written without
        // '$.', still finds 1.5.
        assertArrayEquals(new Object[]{"d", "{\"b\":[\"c\",\"d\"]}", 7, 12345678901L, 1.5, 3.141592653589793,
            1.2345678901234568E23},
                row("SELECT JSON_VALUE(?1, '$.a.b[1]'), JSON_VALUE(?1, '$.a'), JSON_VALUE(?1, '$.n'),"
                        + " JSON_VALUE(?1, '$.big'), JSON_VALUE(?1, 'x'), JSON_VALUE(?1, '$.pi'), JSON_VALUE(?1, '$.huge')", json));
    }

    @Test
    void reverseAndReverseinstr() throws SQLException {
        // REVERSE(123) reverses the text "123". REVERSEINSTR gives the 1-based start of the last
        // match: in 'abcabc', 'bc' last starts at 5. In 'photo😀.jpg', the '.' is at 7, so the
        // emoji counts as one character even though it is two UTF-16 units, which would give 8.
        assertArrayEquals(new Object[]{"cba", "321", 5, 7},
                row("SELECT REVERSE('abc'), REVERSE(123), REVERSEINSTR('abcabc', 'bc'),"
                        + " REVERSEINSTR('photo\uD83D\uDE00.jpg', '.')"));
    }

    @Test
    void geometryInAndOut() throws SQLException {
        assertEquals("LINESTRING (0 0, 3 4)", one("SELECT ST_AsText(" + LINE + ")"));
        // Going through ST_AsBinary and back keeps the coordinates, ST_GeomFromWKB's second
        // argument sets srid 4326, and a third ST_MakePoint argument gives a Z point.
        assertArrayEquals(new Object[]{"POINT (1 2)", 4326, "POINT (1 2)", "POINT Z(1 2 3)"},
                row("SELECT ST_AsText(ST_GeomFromWKB(ST_AsBinary(ST_Point(1, 2)), 4326)),"
                        + " ST_SRID(ST_GeomFromWKB(ST_AsBinary(ST_Point(1, 2)), 4326)),"
                        + " ST_AsText(ST_MakePoint(1, 2)), ST_AsText(ST_MakePoint(1, 2, 3))"));
    }

    @Test
    void measures() throws SQLException {
        // With BOX being 4 by 3, the area is 12 and the perimeter is 2*(4+3)=14. The distance from
        // (0,0) to (3,4) is sqrt(9+16)=5, and a polygon has dimension 2.
        assertArrayEquals(new Object[]{12.0, 14.0, 5.0, 2},
                row("SELECT ST_Area(" + BOX + "), ST_Perimeter(" + BOX + "),"
                        + " ST_Distance(ST_Point(0, 0), ST_Point(3, 4)), ST_Dimension(" + BOX + ")"));
    }

    @Test
    void coordinatesAndBounds() throws SQLException {
        // ST_Z of the two-dimensional ST_Point(1, 2) is NULL rather than 0, because ST_Z maps a
        // NaN Z to NULL. The bounds 0,0 to 4,3 are BOX's corners.
        assertArrayEquals(new Object[]{1.0, 2.0, 3.0, null, 0.0, 0.0, 4.0, 3.0},
                row("SELECT ST_X(ST_MakePoint(1, 2, 3)), ST_Y(ST_MakePoint(1, 2, 3)), ST_Z(ST_MakePoint(1, 2, 3)),"
                        + " ST_Z(ST_Point(1, 2)), ST_MinX(" + BOX + "), ST_MinY(" + BOX + "),"
                        + " ST_MaxX(" + BOX + "), ST_MaxY(" + BOX + ")"));
    }

    @Test
    void properties() throws SQLException {
        // Boolean results come back as the integers 1 and 0. The linestring and the polygon both
        // trace a bow tie that crosses itself, so the line is not simple and the polygon is not
        // valid.
        assertArrayEquals(new Object[]{1, 0, 0, 0, 1},
                row("SELECT ST_IsEmpty(ST_GeomFromText('POINT EMPTY')), ST_IsEmpty(ST_Point(1, 2)),"
                        + " ST_IsSimple(ST_GeomFromText('LINESTRING(0 0, 2 2, 0 2, 2 0)')),"
                        + " ST_IsValid(ST_GeomFromText('POLYGON((0 0, 2 2, 0 2, 2 0, 0 0))')), ST_IsValid(" + BOX + ")"));
    }

    @Test
    void predicates() throws SQLException {
        String inner = "ST_GeomFromText('POLYGON((1 1,2 1,2 2,1 2,1 1))')";
        String right = "ST_GeomFromText('POLYGON((4 0,6 0,6 3,4 3,4 0))')";
        String half = "ST_GeomFromText('POLYGON((2 0,6 0,6 3,2 3,2 0))')";
        String across = "ST_GeomFromText('LINESTRING(-1 1, 5 1)')";
        // The expected values rest on the shapes' placement. 'right' shares only the edge x=4 with
        // BOX, so it touches and intersects but does not overlap and is not disjoint. 'half'
        // shares the area x 2 to 4, so it overlaps. 'across' runs from outside BOX through its
        // inside, so it crosses.
        assertArrayEquals(new Object[]{1, 0, 1, 1, 1, 1, 0, 1, 1, 1, 0},
                row("SELECT ST_Contains(" + BOX + ", " + inner + "), ST_Contains(" + inner + ", " + BOX + "),"
                        + " ST_Within(" + inner + ", " + BOX + "), ST_Covers(" + BOX + ", " + inner + "),"
                        + " ST_CoveredBy(" + inner + ", " + BOX + "), ST_Touches(" + BOX + ", " + right + "),"
                        + " ST_Overlaps(" + BOX + ", " + right + "), ST_Overlaps(" + BOX + ", " + half + "),"
                        + " ST_Crosses(" + across + ", " + BOX + "), ST_Intersects(" + BOX + ", " + right + "),"
                        + " ST_Disjoint(" + BOX + ", " + right + ")"));
    }

    @Test
    void constructiveOperations() throws SQLException {
        String wide = "ST_GeomFromText('POLYGON((1 0,6 0,6 3,1 3,1 0))', 4326)";
        // The convex hull of the open path 0 0, 4 0, 4 3 is the triangle with area 4*3/2=6. The
        // envelope lists its corners starting at 0 0 and going up the Y axis first.
        assertArrayEquals(new Object[]{"LINESTRING (0 0, 4 0, 4 3, 0 3, 0 0)", "POINT (2 1.5)",
            "POLYGON ((0 0, 0 4, 3 4, 3 0, 0 0))", "POINT (1 2)", 6.0},
                row("SELECT ST_AsText(ST_Boundary(" + BOX + ")), ST_AsText(ST_Centroid(" + BOX + ")),"
                        + " ST_AsText(ST_Envelope(" + LINE + ")), ST_AsText(ST_Force2D(ST_MakePoint(1, 2, 3))),"
                        + " ST_Area(ST_ConvexHull(ST_GeomFromText('LINESTRING(0 0, 4 0, 4 3)')))"));
        // 'wide' spans x 1 to 6 and BOX spans x 0 to 4, both with height 3. The intersection is
        // therefore 3*3=9, the union 6*3=18 and the difference 1*3=3. The union keeps srid 4326
        // from 'wide' although BOX has none. The buffered unit circle's area, rounded, is 3.1.
        assertArrayEquals(new Object[]{9.0, 18.0, 3.0, 4326, 3.1},
                row("SELECT ST_Area(ST_Intersection(" + wide + ", " + BOX + ")), ST_Area(ST_Union(" + wide + ", " + BOX + ")),"
                        + " ST_Area(ST_Difference(" + BOX + ", " + wide + ")), ST_SRID(ST_Union(" + wide + ", " + BOX + ")),"
                        + " ROUND(ST_Area(ST_Buffer(ST_Point(0, 0), 1)), 1)"));
    }

    @Test
    void parts() throws SQLException {
        String multi = "ST_GeomFromText('MULTIPOINT((1 2),(3 4),(5 6))')";
        // ST_PointN and ST_GeometryN count from 0, since index 1 gives the second point, (3 4).
        // The point-only and collection-only functions give NULL for the wrong geometry type:
        // ST_EndPoint of a point, and ST_GeometryN and ST_NumGeometries of a linestring.
        assertArrayEquals(new Object[]{2, "POINT (0 0)", "POINT (3 4)", "POINT (3 4)", null, 3, "POINT (3 4)", null, null},
                row("SELECT ST_NumPoints(" + LINE + "), ST_AsText(ST_StartPoint(" + LINE + ")),"
                        + " ST_AsText(ST_EndPoint(" + LINE + ")), ST_AsText(ST_PointN(" + LINE + ", 1)),"
                        + " ST_EndPoint(ST_Point(1, 2)), ST_NumGeometries(" + multi + "),"
                        + " ST_AsText(ST_GeometryN(" + multi + ", 1)), ST_GeometryN(" + LINE + ", 0),"
                        + " ST_NumGeometries(" + LINE + ")"));
    }

    @Test
    void extentOfAllRowsAndPerGroup() throws SQLException {
        conn.createStatement().execute("CREATE TABLE t (k TEXT, g BLOB)");
        conn.createStatement().execute("INSERT INTO t VALUES"
                + " ('a', ST_GeomFromText('POINT(1 2)', 4326)), ('a', ST_GeomFromText('POINT(5 7)', 4326)),"
                + " ('b', ST_GeomFromText('LINESTRING(10 10, 20 30)', 4326)), ('b', NULL)");
        // ST_Extent is an aggregate that skips the NULL row and joins the bounds of the rest: x
        // from 1 to 20 and y from 2 to 30. It keeps srid 4326.
        assertArrayEquals(new Object[]{"POLYGON ((1 2, 1 30, 20 30, 20 2, 1 2))", 4326},
                row("SELECT ST_AsText(ST_Extent(g)), ST_SRID(ST_Extent(g)) FROM t"));
        assertEquals("POLYGON ((1 2, 1 7, 5 7, 5 2, 1 2))", one("SELECT ST_AsText(ST_Extent(g)) FROM t WHERE k = 'a'"));
        List<String> groups = new ArrayList<>();
        try (ResultSet rs = conn.createStatement().executeQuery("SELECT ST_AsText(ST_Extent(g)) FROM t GROUP BY k ORDER BY k")) {
            while (rs.next()) {
                groups.add(rs.getString(1));
            }
        }
        assertEquals(List.of("POLYGON ((1 2, 1 7, 5 7, 5 2, 1 2))", "POLYGON ((10 10, 10 30, 20 30, 20 10, 10 10))"), groups);
        // When every aggregated value is NULL, the extent itself is NULL.
        assertNull(one("SELECT ST_Extent(g) FROM t WHERE g IS NULL"));
    }

    @Test
    void setSridAndTransform() throws SQLException {
        String madrid = "ST_GeomFromText('POINT(-3.7 40.4)', 4326)";
        // ST_Transform with one srid takes the source from the geometry. The three-argument form
        // supplies the source for a point that has none, and both forms give the same X, which is
        // checked to within 1.0. ST_SetSRID only relabels, so X stays 1.0, and a point built
        // without an srid reports 0.
        Object[] moved = row("SELECT ST_SRID(ST_Transform(" + madrid + ", 25830)), ST_X(ST_Transform(" + madrid + ", 25830)),"
                + " ST_X(ST_Transform(ST_Point(-3.7, 40.4), 4326, 25830)), ST_SRID(ST_SetSRID(ST_Point(1, 2), 25830)),"
                + " ST_X(ST_SetSRID(ST_Point(1, 2), 25830)), ST_SRID(ST_Point(1, 2))");
        assertEquals(25830, moved[0]);
        assertEquals(440598, (Double) moved[1], 1.0);
        assertEquals(440598, (Double) moved[2], 1.0);
        assertArrayEquals(new Object[]{25830, 1.0, 0}, new Object[]{moved[3], moved[4], moved[5]});
    }

    @Test
    void nullArgumentsGiveNull() throws SQLException {
        Object[] values = row("SELECT JSON_VALUE(NULL, '$'), REVERSE(NULL), REVERSEINSTR(NULL, 'a'), ST_AsText(NULL),"
                + " ST_Area(NULL), ST_MinX(NULL), ST_Contains(NULL, ST_Point(1, 2)), ST_Union(ST_Point(1, 2), NULL),"
                + " ST_GeomFromText(NULL), ST_GeomFromWKB(NULL), ST_Transform(NULL, 4326), ST_Z(NULL), ST_IsEmpty(NULL),"
                + " ST_Point(NULL, 2), ST_MakePoint(1, 2, NULL), ST_Buffer(ST_Point(1, 2), NULL), ST_PointN(" + LINE + ", NULL),"
                + " ST_GeometryN(ST_GeomFromText('MULTIPOINT((1 2))'), NULL)");
        // An array of nulls as long as the row asserts that each function returns NULL as soon as
        // any of its arguments is NULL.
        assertArrayEquals(new Object[values.length], values);
    }

    @Test
    void missingValuesGiveNull() throws SQLException {
        // Index 3 is past the end of a three-element array, the key 'two' is absent, and 'x' does
        // not occur in 'abc'. Each of these gives NULL, not an error.
        assertArrayEquals(new Object[]{null, null, null},
                row("SELECT JSON_VALUE('[1,2,\"three\"]', '$[3]'), JSON_VALUE('{\"one\": 1}', '$.two'), REVERSEINSTR('abc', 'x')"));
    }

    @Test
    void failures() {
        // Each of these must surface as SQLException: ST_X of a polygon, the 999999 srid,
        // ST_Transform without a target or from a point with no srid, malformed WKT, and blobs the
        // geometry parser does not accept. The functions wrap whatever they throw, for example
        // ST_Z in a SQLException.
        String[] failing = {
            "SELECT ST_X(" + BOX + ")",
            "SELECT ST_SetSRID(ST_Point(1, 2), 999999)",
            "SELECT ST_GeomFromText('POINT(1 2)', 999999)",
            "SELECT ST_Transform(ST_Point(1, 2))",
            "SELECT ST_Transform(ST_Point(1, 2), 25830)",
            "SELECT ST_GeomFromText('POINT(1')",
            "SELECT ST_AsText(X'0102030405060708')",
            "SELECT ST_MinX(CAST('not a geometry' AS BLOB))",
            "SELECT ST_AsBinary(X'4750010100000000')",
            "SELECT ST_AsBinary(X'4750000E00000000')",
        };
        for (String sql : failing) {
            assertThrows(SQLException.class, () -> one(sql), sql);
        }
    }

    @Test
    void readsHeadersOfEveryByteOrderAndEnvelope() throws SQLException {
        byte[] wkb = (byte[]) one("SELECT ST_AsBinary(ST_GeomFromText('LINESTRING(1 2, 3 5)'))");
        // Big-endian, no envelope, srs_id 4326: the bounds come from the geometry.
        byte[] bare = ByteBuffer.allocate(8 + wkb.length).put(new byte[]{'G', 'P', 0, 0}).putInt(4326).put(wkb).array();
        assertArrayEquals(new Object[]{1.0, 2.0, 3.0, 5.0, 4326, "LINESTRING (1 2, 3 5)"},
                row("SELECT ST_MinX(?1), ST_MinY(?1), ST_MaxX(?1), ST_MaxY(?1), ST_SRID(?1), ST_AsText(?1)", bare));
        // Big-endian with an XYZ envelope (contents 2, six doubles) and a negative srs_id: the bounds
        // come from the header, and the geometry has no projection.
        ByteBuffer withZ = ByteBuffer.allocate(56 + wkb.length).put(new byte[]{'G', 'P', 0, 4}).putInt(-1);
        // The header bounds, 0 to 10 and 0 to 20, differ on purpose from the line's own bounds, 1
        // to 3 and 2 to 5, so the results show which source was read. Flags 4 gives contents (4 >>
        // 1) & 7 = 2, which is six doubles, and a header of 8 + 48 = 56 bytes.
        withZ.putDouble(0).putDouble(10).putDouble(0).putDouble(20).putDouble(0).putDouble(0).put(wkb);
        // ST_SRID is 0 because parseToGeometry sets a projection only for an srs_id above 0.
        assertArrayEquals(new Object[]{10.0, 20.0, 0, "LINESTRING (1 2, 3 5)"},
                row("SELECT ST_MaxX(?1), ST_MaxY(?1), ST_SRID(?1), ST_AsText(?1)", withZ.array()));
        // ST_AsBinary returns exactly the bytes after the 56-byte header, whatever their own WKB
        // byte order, so the stored WKB must survive unchanged.
        assertArrayEquals(wkb, (byte[]) one("SELECT ST_AsBinary(?)", withZ.array()));
    }
}
