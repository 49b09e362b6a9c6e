/*
 * Reads the static int fields of two drawable id tables by reflection and checks both against the
 * same rules.
 */
package com.lt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class DrawableIdsTest {

    /**
     * Ids by name are distinct, rise with the names and all lie under 0x7F07; the blank finals
     * are set by the static block.
     */
    private static void checkTable(Class<?> table) throws Exception {
        // TreeMap sorts entries by field name, so the loop below compares the ids in name order.
        Map<String, Integer> ids = new TreeMap<>();
        for (Field field : table.getDeclaredFields()) {
            ids.put(field.getName(), field.getInt(null));
        }
        assertTrue(ids.size() > 100);
        int previous = 0;
        for (Map.Entry<String, Integer> id : ids.entrySet()) {
            // The top 16 bits must equal 0x7F07; for example, 0x7F070012 >>> 16 gives 0x7F07. The
            // field name serves as the failure message.
            assertEquals(id.getKey(), 0x7F07, id.getValue() >>> 16);
            // previous starts at 0 and each id must be larger than the one before, which also
            // proves the ids are distinct.
            assertTrue(id.getKey(), id.getValue() > previous);
            previous = id.getValue();
        }
    }

    @Test
    public void bothTablesKeepTheirRules() throws Exception {
        checkTable(DrawableIds.class);
        checkTable(com.ui.res.drawable.DrawableIds.class);
    }
}
