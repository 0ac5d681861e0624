/*
 * Stand-in for the host program's Json, which can't be had here.
 */
package org.solvelin.json;

public class Json {

    public static JsonPathContext createJsonPathContext(String json) {
        return new JsonPathContext(json);
    }
}
