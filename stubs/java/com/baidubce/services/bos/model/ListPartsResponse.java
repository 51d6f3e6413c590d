/*
 * Stand-in for the list of parts already uploaded.
 */
package com.baidubce.services.bos.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ListPartsResponse extends BosResponse {
    private final List<PartSummary> parts = new ArrayList<>();

    @Override
    public void parse(int status, String eTag, String crc32, String body) {
        super.parse(status, eTag, crc32, body);
        try {
            JSONArray arr = new JSONObject(body).optJSONArray("parts");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject p = arr.getJSONObject(i);
                PartSummary s = new PartSummary();
                s.a = p.getInt("partNumber");
                s.b = p.optString("eTag");
                parts.add(s);
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad list parts answer: " + body, e);
        }
    }

    public List<PartSummary> getParts() { return parts; }
}
