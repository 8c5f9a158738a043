package cn.valmevex.mydoctor.framework;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Maps JSON objects onto entities the way responses are mapped (see JsonEntityMapper).
 */
public class JsonMapper {

    /**
     * The class comes from the object's "_type"; null when it is missing or unknown.
     */
    public static Object fromJson(JSONObject json) {
        return JsonEntityMapper.jsonToEntityByType(json);
    }

    public static Object parse(JSONObject json) {
        return JsonEntityMapper.jsonToEntityByType(json);
    }

    public static Object parse(JSONObject json, Class<?> cls) {
        return JsonEntityMapper.jsonToEntity(json, cls);
    }

    /**
     * type must be a class; any other type gives null.
     */
    public static Object parseAs(JSONObject json, Type type) {
        return type instanceof Class ? JsonEntityMapper.jsonToEntity(json, (Class<?>) type) : null;
    }

    public static String toJson(Entity data) {
        return JsonEntityMapper.toJson(data);
    }
}
