// Stand-in for Crashlytics Answers' custom event: a name with string attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
