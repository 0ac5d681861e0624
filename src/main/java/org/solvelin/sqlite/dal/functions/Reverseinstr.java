package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.sqlite.SQLiteConnection;

/**
 * REVERSEINSTR(string, substring): returns the 1-based position of the last
 * occurrence of substring in string, or NULL when it is not found.
 */
public class Reverseinstr extends Functions.AbstractFunction {
    public Reverseinstr(SQLiteConnection conn) {
        super("REVERSEINSTR", conn);
    }
    @Override
    protected void xFunc() throws SQLException {
        String string = value_text(0);
        if( string == null ) {
            result();
            return;
        }
        String substring = value_text(1);
        if( substring == null ) {
            result();
            return;
        }
        
        // lastIndexOf is 0-based and counts UTF-16 units; the SQL result is 1-based and counts
        // characters, as INSTR and SUBSTR do. For example, ('abcabc', 'bc') finds index 4 and
        // returns 5.
        int index = string.lastIndexOf(substring);
        if( index < 0 ) {
            result();
        } else {
            result(string.codePointCount(0, index) + 1);
        }                
        
    }
}
