package cn.valmevex.mydoctor.framework;

import org.json.JSONObject;

/**
 * Maps a JSON object onto the entity its "_type" names.
 */
public class JsonModelParser {

    /**
     * Null when "_type" is missing or names no class.
     */
    public static Object parse(JSONObject json) {
        return JsonEntityMapper.jsonToEntityByType(json);
    }
}
