// Stand-in for the Facebook SDK 3.x GraphUser: the user's Graph fields ("id", "name", "email",
// "gender", ...) as a map.
package com.facebook.model;

import java.util.Map;

public class GraphUser {
    private final Map<String, Object> fields;

    public GraphUser(Map<String, Object> fields) {
        this.fields = fields;
    }

    public Map<String, Object> asMap() {
        return fields;
    }

    public String getId() {
        return (String) fields.get("id");
    }

    public String getName() {
        return (String) fields.get("name");
    }
}
