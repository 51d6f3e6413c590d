/*
 * Stand-in for the cloud storage SDK's JSON helper: the part list that completes a multipart upload.
 */
package com.baidubce.util;

import com.baidubce.services.bos.model.PartETag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JsonUtils {
    public static String b(List<?> partETags) throws JSONException {
        JSONArray parts = new JSONArray();
        for (Object o : partETags) {
            PartETag p = (PartETag) o;
            parts.put(new JSONObject().put("partNumber", p.a).put("eTag", p.b));
        }
        return new JSONObject().put("parts", parts).toString();
    }
}
