/*
 * Builds a JSON object for a registered flag, holding its name, its default value and its options
 * list, with the options kept in the flag's array order.
 */
package io.rollout.flags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flag as JSON: name, default value and options.
 */
public class FlagSerializer {

    public JSONObject serialize(BaseVariant flag) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", flag.getName());
        json.put("defaultValue", flag.getDefaultValue());
        json.put("options", new JSONArray(java.util.Arrays.asList(flag.getOptions())));
        return json;
    }
}
