package org.solvelin.sqlite.dal.functions;

import java.sql.SQLException;

import org.solvelin.json.Json;
import org.solvelin.json.JsonPathContext;
import org.sqlite.SQLiteConnection;

/**
 * from https://www.sqlite.org/json1.html
 *
 *
 * <code>
 *
 * SELECT json_value('[1,2,"three"]', '$.type') null SELECT json_value('[1,2,"three"]',
 * '$[2]') → 'three' SELECT json_value('[1,2,"three"]', '$[3]') → (NULL) SELECT
 * json_value('[1,2,"three"]', '$[#]') → 'three' SELECT
 * json_value('[1,2,"three"]', '$[#-1]') → 1 SELECT
 * json_value('{"a": {"b": ["c", "d"]}}', '$.a.b[1]') → 'd' SELECT
 * json_value('{"one": "ONE", "two": "TWO"}', '$.one') → 'ONE' SELECT
 * json_value('{"one": "ONE", "two": "TWO"}', 'one') → 'ONE' SELECT
 * json_value('{"one": "ONE", "two": "TWO"}', '$[one]') → 'ONE'
 *
 * The json_value(JSON,PATH) function extracts a value from a JSON string using SQLite's JSONPath notation. The function returns the extracted value in a native SQS data type: text, integer, real, or null depending on the subtype of the value extracted. If the PATH within the second argument selects an array or object, then a text representation of that array or object is returned. If the PATH of the second argument selects for a nonexistant element, then the result is NULL.
 * </code>
 *
 */
public class Json_value extends Functions.AbstractFunction {

    public Json_value(SQLiteConnection conn) {
        super("JSON_VALUE", conn);
    }

    /**
     * Returns NULL when either argument is NULL or the path selects nothing. Strings come back as
     * text, Double and Float as real, and Long as integer. Any other Number goes through intValue,
     * and everything else comes back as its toString text.
     */
    @Override
    protected void xFunc() throws SQLException {
        String json = value_text(0);
        if (json == null) {
            result();
            return;
        }
        String path = value_text(1);
        if (path == null) {
            result();
            return;
        }
        JsonPathContext context = Json.createJsonPathContext(json);
        Object value = context.get(path);
        if (value == null) {
            result();
        } else if (value instanceof String) {
            result((String) value);
        } else if (value instanceof Double) {
            result(((Number) value).doubleValue());
        } else if (value instanceof Float) {
            result(((Number) value).doubleValue());
        } else if (value instanceof Long) {
            result(((Number) value).longValue());
        } else if (value instanceof Number) {
            // intValue narrows silently. A fractional value loses its fraction, and a value
            // outside int range wraps.
            result(((Number) value).intValue());
        } else {
            result(value.toString());
        }
    }
}
