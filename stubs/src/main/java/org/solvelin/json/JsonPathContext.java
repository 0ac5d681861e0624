/*
 * Stand-in for the host program's JsonPathContext, which can't be had here: evaluates JSON paths
 * with json-path.
 */
package org.solvelin.json;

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
        return value;
    }
}
