/*
 * Stand-in for the Adobe image editor's content-pack parser (outside code that can't be had):
 * reads a pack JSON object with the getters CdsManualLoader calls. parse returns 0 when the pack
 * has its identifier, type and items, 1 otherwise, and getStatus tells why.
 */
package com.adobe.creativesdk.aviary.internal.cds.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CdsContentParser {
    private JSONObject pack = new JSONObject();
    private final List<ContentItem> items = new ArrayList<>();
    private String status = "not parsed";

    public static class ContentItem {
        private final String identifier;
        private final String displayName;
        private final String options;

        ContentItem(JSONObject item) throws JSONException {
            identifier = item.getString("identifier");
            displayName = item.optString("displayName");
            options = item.has("options") ? item.getString("options") : null;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getOptions() {
            return options;
        }
    }

    public int parse(JSONObject object) {
        try {
            pack = object;
            object.getString("identifier");
            object.getString("packType");
            JSONArray array = object.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                items.add(new ContentItem(array.getJSONObject(i)));
            }
            status = "ok";
            return 0;
        } catch (JSONException e) {
            status = e.getMessage();
            return 1;
        }
    }

    public String getStatus() {
        return status;
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public String getIdentifier() {
        return pack.optString("identifier");
    }

    public String getPackType() {
        return pack.optString("packType");
    }

    public String getVersionKey() {
        return pack.optString("versionKey");
    }

    public String getDisplayName() {
        return pack.optString("displayName");
    }

    public String getDisplayDescription() {
        return pack.optString("displayDescription");
    }

    public String getContentURL() {
        return pack.optString("contentURL");
    }

    public String getContentVersion() {
        return pack.optString("contentVersion");
    }

    public String getIconURL() {
        return pack.optString("iconURL");
    }

    public String getIconVersion() {
        return pack.optString("iconVersion");
    }

    public boolean isFree() {
        return pack.optBoolean("isFree");
    }

    public boolean isFreeWithLogin() {
        return pack.optBoolean("isFreeWithLogin");
    }

    public String getShopBackgroundColor() {
        return pack.optString("shopBackgroundColor");
    }

    public String getAuthor() {
        return pack.optString("author");
    }

    public String getAuthorHyperlink() {
        return pack.optString("authorHyperlink");
    }

    public String getSocialMediaString() {
        return pack.optString("socialMediaString");
    }

    public String getFeatureImageURL() {
        return pack.optString("featureImageURL");
    }

    public String getFeatureImageVersion() {
        return pack.optString("featureImageVersion");
    }

    public String getPreviewURL() {
        return pack.optString("previewURL");
    }

    public String getPreviewVersion() {
        return pack.optString("previewVersion");
    }

    public String getDetailImageURL() {
        return pack.optString("detailImageURL");
    }

    public String getDetailImageVersion() {
        return pack.optString("detailImageVersion");
    }
}
