package cn.valmevex.mydoctor.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The advertisements configured for a fixed banner slot.
 */
public class FixedStreamTiao {

    public List<YGAdvertisement> configureList;

    /**
     * Parses the slot's JSON; null for a null, empty or malformed text.
     */
    public static FixedStreamTiao fromJson(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FixedStreamTiao.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
