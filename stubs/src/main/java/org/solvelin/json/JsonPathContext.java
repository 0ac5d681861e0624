/*
 * Stand-in for the host program's JsonPathContext, which can't be had here: evaluates JSON paths
 * with json-path.
 */
package org.solvelin.json;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

public class JsonPathContext {

    private static final Configuration CONFIGURATION = Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS);

    private final DocumentContext document;

    JsonPathContext(String json) {
        this.document = JsonPath.using(CONFIGURATION).parse(json);
    }

    /**
     * The value at the path: a String, Integer, Long, Double or Boolean, an object or array as
     * its JSON text, or null where the path selects nothing.
     */
    public Object get(String path) {
        Object value = document.read(path);
        if (value instanceof Map || value instanceof List) {
            return CONFIGURATION.jsonProvider().toJson(value);
        }
        // json-path gives a decimal written with more than 18 characters as BigDecimal, and an
        // integer beyond the range of Long as BigInteger.
        if (value instanceof BigDecimal || value instanceof BigInteger) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
