/*
 * Parses a JSON string once, keeping its integer "type" field and the whole object. Values are
 * then read by index from fields named "d" plus the number, so getString(1) reads key "d1".
 */
package app.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class EventPayload {
    private int type;
    private JSONObject json;

    public EventPayload(String jsonStr) {
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        type = jsonObject.getIntValue("type");
        json = jsonObject;
    }

    public boolean getBoolean(int index) {
        return json.getBooleanValue("d" + index);
    }

    public String getString(int index) {
        return json.getString("d" + index);
    }

    public float getFloat(int index) {
        return json.getFloat("d" + index);
    }

    public int getType() { return type; }
}
