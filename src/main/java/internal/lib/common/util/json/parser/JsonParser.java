package internal.lib.common.util.json.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文字列をJSONObjectに変換します。
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * @param json JSON文字列
     * @return 変換したJSONObject
     * @throws JSONException JSONとして読めない場合
     */
    public static JSONObject parse(String json) throws JSONException {
        // Unlike JsonUtils.fromJson, text that cannot be parsed throws instead of giving an empty
        // object.
        return new JSONObject(json);
    }
}
