/*
 * Fetches a third-party ad as JSON, maps it to display fields, and sends impression and click
 * tracking requests. render issues a GET or POST chosen by the ad's act code, and the callback
 * classes pass the response to handleResponse. That method reads paths from the MarketingThirdMp
 * mapping to fill a RenderAd and stores the click target and tracker lists in static maps keyed by
 * the ad key k. openClickTarget later looks up that key, fires the click trackers and opens the
 * target. The maps are static, so all ads in the process share them.
 */
package cn.veltelio.ad.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.veltelio.MWConfiguration;
import cn.veltelio.ad.domain.AdAPIObject;
import cn.veltelio.ad.domain.AdRenderListener;
import cn.veltelio.ad.domain.RenderAd;
import cn.veltelio.common.ActivityLauncher;
import cn.veltelio.common.domain.response.MarketingThirdMp;
import cn.veltelio.common.http.JsonObjectRequest;
import cn.veltelio.common.http.Request;
import cn.veltelio.common.http.RequestQueue;
import cn.veltelio.common.http.SimpleRequest;
import cn.veltelio.common.log.DebugLog;
import cn.veltelio.common.util.EmptyUtils;
import cn.veltelio.common.util.NoEmptyHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRenderer {

    /**
     * These maps key each ad's click state by its key: URLs for the in-app web view, URLs opened
     * with ACTION_VIEW, and the ad objects whose click trackers fire.
     */
    private static Map<String, String> webUrls = new NoEmptyHashMap<>();
    private static Map<String, String> downloadUrls = new NoEmptyHashMap<>();
    private static Map<String, AdAPIObject> adObjects = new NoEmptyHashMap<>();

    static void handleResponse(AdAPIObject apiObj, MarketingThirdMp mp, AdRenderListener listener, JSONObject obj) {
        RenderAd renderAd = new RenderAd();
        // A display field is filled only when the mapping provides a path for it; otherwise it
        // stays null.
        if (EmptyUtils.isNotEmpty(mp.iu)) {
            renderAd.imageUrl = parseField(obj, mp.iu);
        }
        if (EmptyUtils.isNotEmpty(mp.t)) {
            renderAd.title = parseField(obj, mp.t);
        }
        if (EmptyUtils.isNotEmpty(mp.dc)) {
            renderAd.description = parseField(obj, mp.dc);
        }
        // A download URL path takes priority, and the web URL path is used only when no download
        // path is mapped, so each response writes to at most one of the two URL maps.
        if (EmptyUtils.isNotEmpty(mp.getDu())) {
            downloadUrls.put(apiObj.k, parseFieldWithFallback(obj, mp.getDu()));
        } else if (EmptyUtils.isNotEmpty(mp.getAu())) {
            webUrls.put(apiObj.k, parseFieldWithFallback(obj, mp.getAu()));
        }

        // These paths replace the ad object's impression (pm) and click (cm) lists with URLs read
        // from this response.
        if (EmptyUtils.isNotEmpty(mp.im)) {
            apiObj.pm = parseUrlList(obj, mp.im);
        }

        if (EmptyUtils.isNotEmpty(mp.cm)) {
            apiObj.cm = parseUrlList(obj, mp.cm);
        }

        adObjects.put(apiObj.k, apiObj);

        // The listener receives success before the impression URLs are sent.
        listener.success(renderAd);
        trackImpressions(apiObj);
    }


    /**
     * Collects the non-empty strings of a JSON array named by a dotted path. Every segment before
     * the last steps into an object. A segment ending in ']' takes the object at index 0 of the
     * array named before '[', whatever number is in the brackets. Example: "data.ads[2].imp" reads
     * data, then the first element of ads, then the array imp. Because strings are collected only
     * at the final segment, a missing or mistyped step yields an empty list.
     */
    private static List<String> parseUrlList(JSONObject obj, String field) {
        List<String> urlList = new ArrayList<>();

        String[] targets = field.split("\\.");

        if (targets.length == 1) {
            // an array of simple strings

            try {
                JSONArray jsonArray = obj.getJSONArray(targets[0]);
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            String element = (String) jsonArray.opt(i);
                            if (EmptyUtils.isNotEmpty(element)) {
                                urlList.add(element);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
            }

            return urlList;
        }

        JSONObject sub = null;
        // a path of nested objects ending in an array of strings
        for (int i = 0; i < targets.length; i++) {
            try {
                if (i == 0) {
                    if (targets[i].endsWith("]")) {
                        sub = obj.getJSONArray(targets[i].substring(0, targets[i].indexOf("["))).getJSONObject(0);
                    } else {
                        sub = obj.getJSONObject(targets[i]);
                    }
                } else {
                    if (i == targets.length - 1) {
                        JSONArray subArray = sub.getJSONArray(targets[i]);

                        if (subArray != null) {
                            int length = subArray.length();
                            if (length > 0) {
                                for (int j = 0; j < length; j++) {
                                    String element = (String) subArray.opt(j);
                                    if (EmptyUtils.isNotEmpty(element)) {
                                        urlList.add(element);
                                    }
                                }
                            }
                        }

                        break;
                    } else {
                        if (targets[i].endsWith("]")) {
                            sub = sub.getJSONArray(targets[i].substring(0, targets[i].indexOf("["))).getJSONObject(0);
                        } else {
                            sub = sub.getJSONObject(targets[i]);
                        }
                    }
                }
            } catch (JSONException e) {
                break;
            }
        }

        return urlList;
    }

    /**
     * Queues the request on the shared RequestQueue. The response arrives later through
     * JsonGetCallback or JsonPostCallback, and both call handleResponse.
     */
    public static void render(AdAPIObject obj, MarketingThirdMp mp, AdRenderListener listener) {
        JsonObjectRequest request = null;

        // "g" requests with GET, "p" with POST
        if ("g".equals(obj.act)) {
            request = new JsonObjectRequest(Request.HttpMethod.GET, obj.adUrl, new JsonGetCallback(obj, mp, listener));

        } else if ("p".equals(obj.act)) {
            request = new JsonObjectRequest(Request.HttpMethod.POST, obj.adUrl, new JsonPostCallback(obj, mp, listener));
            JSONObject entity = null;
            try {
                // The stored body is URL-encoded text, e.g. %7B becomes {. If parsing fails, the
                // stack trace is printed and setBody receives null.
                entity = new JSONObject(Uri.decode(obj.body));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setBody(entity);
        }

        RequestQueue.getInstance(MWConfiguration.getContext()).add(request);
    }

    /**
     * Reads a string by path like parseField, but a single-segment path may take the form "a:b",
     * which returns a's value, or b's value when a's is empty (optString gives "" for a missing
     * key). A single segment with three or more colon parts returns null. Dotted paths are not
     * split on ':', and they return null when any step is missing or is not an object.
     */
    private static String parseFieldWithFallback(JSONObject obj, String field) {
        String[] targets = field.split("\\.");
        if (targets.length == 1) {
            String[] forks = field.split(":");
            if (forks.length == 1) {
                return obj.optString(targets[0]);
            } else if (forks.length == 2) {
                String temp = obj.optString(forks[0]);
                if (EmptyUtils.isEmpty((Object) temp)) {
                    return obj.optString(forks[1]);
                }
                return temp;
            }

        } else if (targets.length > 1) {
            JSONObject sub = null;
            for (int i = 0; i < targets.length; i++) {
                try {
                    if (i == 0) {
                        if (targets[i].endsWith("]")) {
                            sub = obj.getJSONArray(targets[i].substring(0, targets[i].indexOf("["))).getJSONObject(0);
                        } else {
                            sub = obj.getJSONObject(targets[i]);
                        }
                    } else {
                        if (i == targets.length - 1) {
                            return sub.optString(targets[i]);
                        } else {
                            if (targets[i].endsWith("]")) {
                                sub = sub.getJSONArray(targets[i].substring(0, targets[i].indexOf("["))).getJSONObject(0);
                            } else {
                                sub = sub.getJSONObject(targets[i]);
                            }
                        }
                    }
                } catch (JSONException e) {
                    return null;
                }
            }
        }

        return null;
    }


    /**
     * Reads a string by dotted path. A single segment is read straight from obj; longer paths step
     * through nested objects, and a segment ending in ']' means the first object of the named
     * array. Example: "data.ads[0].title" reads data, then ads' first element, then title. A
     * missing intermediate step is logged and returns null, while a missing final key returns
     * optString's empty string.
     */
    private static String parseField(JSONObject obj, String field) {
        String[] targets = field.split("\\.");

        try {
            int length = targets.length;
            if (length == 1) {
                return obj.optString(targets[0]);
            }

            JSONObject sub = null;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    if (targets[i].endsWith("]")) {
                        sub = obj.getJSONArray(targets[i].substring(0, targets[i].indexOf("["))).getJSONObject(0);
                    } else {
                        sub = obj.getJSONObject(targets[i]);
                    }
                } else {
                    if (i == length - 1) {
                        return sub.optString(targets[i]);
                    } else {
                        if (targets[i].endsWith("]")) {
                            sub = sub.getJSONArray(targets[i].substring(0, targets[i].indexOf("["))).getJSONObject(0);
                        } else {
                            sub = sub.getJSONObject(targets[i]);
                        }
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log("parseJson:" + e);
        }

        return null;
    }


    /**
     * The title argument is the map key, so it must equal the k that was stored when the response
     * arrived. A stored download URL wins: the click trackers fire, then the URL opens in an
     * ACTION_VIEW activity, with FLAG_ACTIVITY_NEW_TASK allowing a start from a non-Activity
     * context. Otherwise a stored web URL fires the trackers and opens WebViewActivity with the
     * title and URL. With neither URL stored, nothing happens. Exceptions during launch are
     * swallowed.
     */
    public static void openClickTarget(Context context, String title) {
        if (EmptyUtils.isNotEmpty(title) && EmptyUtils.isNotEmpty(downloadUrls.get(title))) {
            String downloadURL = downloadUrls.get(title);
            if (TextUtils.isEmpty(downloadURL)) {
                return;
            }
            try {
                AdAPIObject adObject = adObjects.get(title);
                trackClicks(adObject);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (EmptyUtils.isNotEmpty(title) && EmptyUtils.isNotEmpty(webUrls.get(title))) {
            String trackingURL = webUrls.get(title);
            if (TextUtils.isEmpty(trackingURL)) {
                return;
            }

            try {
                AdAPIObject adObject = adObjects.get(title);
                trackClicks(adObject);
                ActivityLauncher web = new ActivityLauncher(context, "WebViewActivity");
                web.launch(title, trackingURL);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends one GET per click tracker URL through the shared queue without checking any response;
     * nothing is sent when the list is empty.
     */
    private static void trackClicks(AdAPIObject obj) {
        List<String> urls = obj.cm;
        if (EmptyUtils.isEmpty(urls)) {
            return;
        }
        for (String url : urls) {
            final SimpleRequest req = new SimpleRequest(Request.HttpMethod.GET, url);
            RequestQueue.getInstance(MWConfiguration.getContext()).add(req);
        }
    }

    /**
     * Works like trackClicks but over the impression list pm; handleResponse calls it once per
     * successful response.
     */
    private static void trackImpressions(AdAPIObject obj) {
        List<String> urls = obj.pm;
        if (EmptyUtils.isEmpty(urls)) {
            return;
        }

        for (String url : urls) {
            final SimpleRequest req = new SimpleRequest(Request.HttpMethod.GET, url);
            RequestQueue.getInstance(MWConfiguration.getContext()).add(req);
        }
    }


}
