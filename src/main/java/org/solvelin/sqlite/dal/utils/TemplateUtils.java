package org.solvelin.sqlite.dal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Gives the SQL templates kept as resources, one file a template:
 * templates/&lt;group&gt;/&lt;name&gt;.sql beside this class, filled with String.format.
 */
public class TemplateUtils {

    /**
     * The template's args are used in order, as %1$s, %2$s ...
     */
    public static String getSqlTemplate(String group, String name, Object... args) {
        String resource = "templates/" + group + "/" + name + ".sql";
        try (InputStream in = TemplateUtils.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("Can't find SQL template '" + name + "' of group '" + group + "'");
            }
            return String.format(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(), args);
        } catch (IOException ex) {
            throw new UncheckedIOException("Can't read SQL template '" + name + "' of group '" + group + "'", ex);
        }
    }

}
