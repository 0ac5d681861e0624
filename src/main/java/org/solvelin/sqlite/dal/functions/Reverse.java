package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.sqlite.SQLiteConnection;

/**
 * REVERSE(text): returns the text with its characters in reverse order,
 * or NULL when the text is NULL.
 */
public class Reverse extends Functions.AbstractFunction {
    public Reverse(SQLiteConnection conn) {
        super("REVERSE", conn);
    }
    @Override
    protected void xFunc() throws SQLException {
        // value_text gives the text form of numeric arguments, so REVERSE(123) yields '321'.
        String s = value_text(0);
        if( s == null ) {
            result();
            return;
        }
        String reversed = StringUtils.reverse(s);
        if( reversed == null ) {
            result();
        } else {
            result(reversed);
        }
    }
}
