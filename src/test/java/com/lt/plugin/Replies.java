/*
 * A test callback that records each reply's code, data and keepCallback in three parallel lists;
 * index i in each list belongs to the i-th reply.
 */
package com.lt.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * A PluginCallback for tests: keeps every reply in order.
 */
public class Replies implements PluginCallback {

    public final List<Integer> codes = new ArrayList<>();
    public final List<String> data = new ArrayList<>();
    public final List<Boolean> keep = new ArrayList<>();

    @Override
    public void onResult(int code, String data, boolean keepCallback) {
        codes.add(code);
        this.data.add(data);
        keep.add(keepCallback);
    }

    public String last() {
        // Throws IndexOutOfBoundsException when no reply has arrived yet.
        return data.get(data.size() - 1);
    }
}
