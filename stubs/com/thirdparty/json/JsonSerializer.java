// Stand-in for a third-party JSON serializer (not served): hands on to the served Gson.
package com.thirdparty.json;

import com.google.gson.Gson;

public class JsonSerializer {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
