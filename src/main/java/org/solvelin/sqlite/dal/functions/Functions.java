/*
 * Registers a fixed list of SQL functions on one SQLite connection through the org.sqlite.Function
 * API of sqlite-jdbc. Each function object holds its SQL name and the connection it was built
 * with, and exposes both through the nested Function interface. register_all builds every object
 * with the same connection, then passes each name and library function object to
 * org.sqlite.Function.create. The two abstract bases provide this plumbing, so a subclass only
 * writes the call body. If create throws for one entry, the loop stops and the entries after it
 * stay unregistered on that connection.
 */
package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.sqlite.SQLiteConnection;

public class Functions {

    /**
     * Base for plain (non-aggregate) functions. getFunction returns the instance itself, so one
     * object is both the descriptor read by register_all and the callback that sqlite-jdbc
     * invokes.
     */
    public static abstract class AbstractFunction extends org.sqlite.Function implements Function {

        /**
         * Kept so subclass bodies can get the connection back through getConnection; the geometry
         * functions pass it to their parsers and builders.
         */
        private final SQLiteConnection conn;
        private final String name;

        public AbstractFunction(String name, SQLiteConnection conn) {
            this.conn = conn;
            this.name = name;
        }

        @Override
        public SQLiteConnection getConnection() {
            return conn;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public org.sqlite.Function getFunction() {
            return this;
        }

    }

    /**
     * Same name and connection plumbing for aggregates. getFunction narrows its return type to
     * Aggregate, which Java allows as a covariant override because Aggregate extends
     * org.sqlite.Function.
     */
    public static abstract class AbstractAggregate extends org.sqlite.Function.Aggregate implements Function {

        private final SQLiteConnection conn;
        private final String name;

        public AbstractAggregate(String name, SQLiteConnection conn) {
            this.conn = conn;
            this.name = name;
        }

        @Override
        public SQLiteConnection getConnection() {
            return conn;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public org.sqlite.Function.Aggregate getFunction() {
            return this;
        }

    }

    /**
     * Inside Functions, the simple name Function means this interface and not the library class.
     * That is why the library type is always written in full as org.sqlite.Function.
     */
    public static interface Function {

        public SQLiteConnection getConnection();

        public String getName();

        public org.sqlite.Function getFunction();
    }

    /**
     * Connects each object to the connection given here. The SQL name registered is the string the
     * subclass passed to its constructor; for example, ST_Area registers "ST_Area".
     */
    public static void register_all(SQLiteConnection conn) throws SQLException {
        Function[] functions = new Function[]{
            new Json_value(conn),
            new Reverse(conn),
            new Reverseinstr(conn),
            new ST_IsEmpty(conn),
            new ST_Intersects(conn),
            new ST_Distance(conn),
            new ST_AsBinary(conn),            
            new ST_MaxX(conn),
            new ST_MaxY(conn),
            new ST_MinX(conn),
            new ST_MinY(conn),            
            new ST_GeomFromWKB(conn),            
            new ST_Extent(conn),            
            new ST_Area(conn),
            new ST_AsText(conn),
            new ST_Boundary(conn),
            new ST_Buffer(conn),
            new ST_Centroid(conn),
            new ST_Contains(conn),
            new ST_ConvexHull(conn),
            new ST_CoveredBy(conn),
            new ST_Covers(conn),
            new ST_Crosses(conn),
            new ST_Difference(conn),
            new ST_Dimension(conn),
            new ST_Disjoint(conn),
            new ST_EndPoint(conn),
            new ST_Envelope(conn),
            new ST_Force2D(conn),
            new ST_GeometryN(conn),
            new ST_GeomFromText(conn),
            new ST_Intersection(conn),
            new ST_IsSimple(conn),
            new ST_IsValid(conn),
            new ST_MakePoint(conn),
            new ST_NumGeometries(conn),
            new ST_NumPoints(conn),
            new ST_Overlaps(conn),
            new ST_Perimeter(conn),
            new ST_Point(conn),
            new ST_PointN(conn),
            new ST_SetSRID(conn),
            new ST_SRID(conn),
            new ST_StartPoint(conn),
            new ST_Touches(conn),            
            new ST_Transform(conn),            
            new ST_Union(conn),            
            new ST_Within(conn),
            new ST_X(conn),
            new ST_Y(conn),
            new ST_Z(conn),
        };
        for (Function function : functions) {
            org.sqlite.Function.create(
                    conn,
                    function.getName(),
                    function.getFunction()
            );
        }
    }
}
