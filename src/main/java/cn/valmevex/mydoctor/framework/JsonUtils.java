package cn.valmevex.mydoctor.framework;

import com.valmevex.yuguolibrary.text.StringUtils2;

import org.json.JSONObject;

/**
 * Entities passed between screens as JSON text.
 */
public class JsonUtils {

    public static String toJson(Entity data) {
        return JsonEntityMapper.toJson(data);
    }

    /**
     * Null when cls cannot be instantiated.
     */
    public static <T> T fromJson(JSONObject json, Class<T> cls) {
        return cls.cast(JsonEntityMapper.jsonToEntity(json, cls));
    }

    /**
     * The register type as the API names it, e.g. "doctor" gives "DOCTOR". Empty text gives
     * "DOCTOR".
     */
    public static String parseRegisterType(String value) {
        if (StringUtils2.isNullOrEmpty(value)) {
            return "DOCTOR";
        }
        return value.trim().toUpperCase();
    }
}
