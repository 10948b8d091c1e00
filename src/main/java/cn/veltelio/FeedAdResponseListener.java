/*
 * Turns a feed ad JSON response into a list of Marketing objects, stores that list in the
 * factory's static cache under the request key, then asks the factory to display it. onSuccess
 * copies each entry of the "data" array field by field. A failure is only logged, so nothing is
 * cached or displayed on error.
 */
package cn.veltelio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.veltelio.common.domain.response.Marketing;
import cn.veltelio.common.http.ResponseListener;
import cn.veltelio.common.log.Logger;

/**
 * 信息流广告请求的返回：解析营销位列表，缓存后显示
 */
class FeedAdResponseListener implements ResponseListener<JSONObject> {
    private final FeedAdViewFactory factory;
    private final String key;
    private final int id;

    FeedAdResponseListener(FeedAdViewFactory factory, String key, int id) {
        this.factory = factory;
        this.key = key;
        this.id = id;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // A null response returns early and leaves both the cache and the display untouched.
        if (response == null) {
            return;
        }
        JSONArray array = response.optJSONArray("data");
        List<Marketing> marketings = new ArrayList<Marketing>();
        // A missing "data" array ends the loop at once, so an empty list is still cached and
        // displayed. Null entries are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Marketing marketing = new Marketing();
            marketing.rt = item.optInt("rt");
            marketing.t = item.optString("t");
            marketing.bn = item.optString("bn");
            marketing.iu = item.optString("iu");
            JSONArray ius = item.optJSONArray("ius");
            // ius stays null when the key is absent, so readers must null-check it.
            if (ius != null) {
                marketing.ius = new ArrayList<String>();
                for (int j = 0; j < ius.length(); j++) {
                    marketing.ius.add(ius.optString(j));
                }
            }
            marketings.add(marketing);
        }
        FeedAdViewFactory.marketingCache.put(key, marketings);
        factory.displayAD(key, marketings, id);
    }

    @Override
    public void onError(Exception e) {
        Logger.warn("feed ad request failed: " + e);
    }
}
