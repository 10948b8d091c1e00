/*
 * Turns server JSON into brand and shop lists and reorders shop lists for display.
 * parseFirstBrands and parseSecondBrands build flat brand lists for picking a brand, and
 * parseShops builds ShopInfo items. filterAndSort then narrows those items to one brand through
 * filterByBrand and sorts them by discount or distance. isCrossBrandOnly lets a caller tell which
 * shops in a filtered list matched only through a cross brand. No data is kept between calls; the
 * only state is the shared instance.
 */
package eltelor.android.view.home.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.FirstCarBrandItem;
import eltelor.android.view.model.SecondBrandItem;
import eltelor.android.view.model.ShopInfo;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理列表的一些规则
 * eg  筛选品牌  折扣排序  距离排序
 */
public class ShopFilter {

    /**
     * Once set, this static field is returned to every caller on every thread; the thread-local
     * below is only consulted while it is still null.
     */
    private static ShopFilter instance;

    /**
     * The first call stores the new instance in both the static field and the calling thread's
     * ThreadLocal, so every later call from any thread takes the early return.
     */
    public static ShopFilter getInstance() {
        if (instance != null) return instance;
        if (null == (instance = threadLocalInstance.get())) {
            instance = new ShopFilter();
            threadLocalInstance.set(instance);
        }
        return instance;
    }


    private static ThreadLocal<ShopFilter> threadLocalInstance = new ThreadLocal<>();

    /**
     * Sort codes accepted by filterAndSort; ShopSortPopup reports the same values 1, 2 and 3 for
     * recommend, discount and distance.
     */
    private static final int SORT_RECOMMEND = 1;
    private static final int SORT_DISCOUNT = 2;
    private static final int SORT_DISTANCE = 3;

    /**
     * 解析一级分组关系 车辆品牌
     */
    public List<FirstCarBrandItem> parseFirstBrands(String response) {

        // Flattens a two-level response: each group under "result" carries a "pinYin" and a
        // "results" array, and every object in that array becomes one item tagged with its group's
        // pinYin, in response order. A null or empty response gives an empty list.
        List<FirstCarBrandItem> data = new ArrayList<FirstCarBrandItem>();
        try {
            if (StringUtils.isNotEmpty(response)) {
                JSONObject json=new JSONObject(response);
                // The opt calls return null instead of throwing, so missing arrays and non-object
                // entries are skipped rather than ending the parse.
                JSONArray resultArray=json.optJSONArray("result");
                if (resultArray != null && resultArray.length() > 0) {
                    for (int i=0;i<resultArray.length();i++) {
                        JSONObject group=resultArray.optJSONObject(i);
                        if (group!=null) {
                            JSONArray listArray = group.optJSONArray("results");
                            String pinYin = group.optString("pinYin");
                            if (listArray != null && listArray.length() > 0) {
                                for (int j=0;j<listArray.length();j++) {
                                    JSONObject item=listArray.optJSONObject(j);
                                    if (item!=null) {
                                        FirstCarBrandItem mBean= new FirstCarBrandItem(item, pinYin);
                                        data.add(mBean);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the cached brand list and its time under these two keys are reset
            // to empty text and 0, and any items added before the failure are still returned.
            PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_4s_service_brand_list", "");
            PrefsHelper.putDefaultLong(BaseApplication.getContext(), "prefs_4s_service_brand_list_time", 0L);
        }
        return data;
    }


    /**
     * 解析二级分组
     */
    public List<SecondBrandItem> parseSecondBrands(JSONObject json) {
        // Stays null when "result" is missing or empty, so callers must handle a null return; json
        // itself must not be null.
        List<SecondBrandItem> cars = null;
        // a null brand entry repeats the last parsed brand item, or null if none yet
        SecondBrandItem brandItem = null;

        JSONArray resultArray=json.optJSONArray("result");
        if (resultArray != null && resultArray.length() > 0) {
            // The output is one flat list with a title row (isTitle set, producerName) for each
            // producer, followed by that producer's car rows; for example, a producer with two
            // cars yields three entries.
            cars = new ArrayList<SecondBrandItem>();

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject car=resultArray.optJSONObject(i);
               if (car!=null) {
                   SecondBrandItem brandAmd = new SecondBrandItem();
                   brandAmd.isTitle = true;
                   brandAmd.producerName = car.optString("producerName");
                   cars.add(brandAmd);
                   JSONArray brandArray = car.optJSONArray("brandProduceCar");
                   if (brandArray != null && brandArray.length() > 0) {

                       for (int j = 0; j < brandArray.length(); j++) {
                           JSONObject brand=brandArray.optJSONObject(j);

                           if (brand!=null) {
                               brandItem = new SecondBrandItem();
                               brandItem.producerName = car.optString("producerName");
                               brandItem.carName = brand.optString("carName");
                               // The id is read from the producer object, not the brand entry, so
                               // every car row under one producer carries the producer's id.
                               brandItem.id = car.optString("id");
                           }
                           cars.add(brandItem);
                       }
                   }
               }
            }
        }
        return cars;
    }


    /**
     * 解析门店
     */
    public List<ShopInfo> parseShops(JSONObject json) {
        // Always returns a list, which is empty when json, "result" or "storeDetailResults" is
        // missing; null array entries are skipped.
        List<ShopInfo> shopInfo = new ArrayList<ShopInfo>();
        if(json!=null) {
            JSONObject result=json.optJSONObject("result");
            if (result!=null) {
                JSONArray storeDetailResults=result.optJSONArray("storeDetailResults");
                if (storeDetailResults!=null&&storeDetailResults.length()>0) {

                    for (int i=0;i<storeDetailResults.length();i++) {
                        JSONObject storeDetailResult=storeDetailResults.optJSONObject(i);
                        if (storeDetailResult!=null) {
                            ShopInfo storeDetail = new ShopInfo(storeDetailResult);
                            shopInfo.add(storeDetail);
                        }
                    }
                }
            }

        }
        return shopInfo;
    }

    /**
     * Returns null for a null or empty input, and returns the input list itself, not a copy, when
     * brandTypeId is empty.
     */
    List<ShopInfo> filterByBrand(List<ShopInfo> data, String brandTypeId) {
        if (data == null || (data != null && data.size() == 0)) {
            return null;
        }

        if(StringUtils.isEmpty(brandTypeId)){
            return data;
        }

        List<ShopInfo> newData = new ArrayList<ShopInfo>();
        List<ShopInfo> normalShops = new ArrayList<ShopInfo>(); // 直营品牌和入驻品牌
        List<ShopInfo> crossBrandShops = new ArrayList<ShopInfo>();// 交叉品牌

        // Shops whose own brand ids contain the id come first and cross-brand matches follow, each
        // part in input order; a shop listing the id in both lists is added to both parts, so it
        // appears twice.
        for (int i = 0; i < data.size(); i++) {
            ShopInfo shop = data.get(i);
            if (shop != null) {

                List<String> carBrandTypeId = shop.carBrandTypeId;
                List<String> crossBrandTypeId = shop.crossBrandTypeId;

                // 直营品牌和入驻品牌
                if (carBrandTypeId != null && carBrandTypeId.contains(brandTypeId)) {
                    normalShops.add(shop);
                }

                // 交叉品牌
                if (crossBrandTypeId != null && crossBrandTypeId.contains(brandTypeId)) {
                    crossBrandShops.add(shop);
                }

            }
        }

        // 分类
        if (normalShops.size() > 0) {
            newData.addAll(normalShops);
        }

        if (crossBrandShops.size() > 0) {
            newData.addAll(crossBrandShops);
        }

        return newData;
    }
    /**
     * 判断是否是交叉品牌
     */
    public boolean isCrossBrandOnly(ShopInfo shop, String brandTypeId) {
        // True only when the shop has a non-null own brand list that lacks the id and a cross
        // brand list that contains it; a null own list gives false.
        if (shop == null || StringUtils.isEmpty(brandTypeId)) {
            return false;
        }

        List<String> carBrandTypeId = shop.carBrandTypeId;
        List<String> crossBrandTypeId = shop.crossBrandTypeId;


        if (carBrandTypeId != null && !carBrandTypeId.contains(brandTypeId)) {
            if (crossBrandTypeId != null && crossBrandTypeId.contains(brandTypeId)) {
                return true;
            }
        }

        return false;
    }
    /**
     * filter and sort
     */
    public List<ShopInfo> filterAndSort(List<ShopInfo> data, String brandTypeId, int sortAction) {

        // Sorting below is done in place; when brandTypeId is empty this is the caller's own list,
        // which is then reordered, and a null result for empty input is returned as is.
        List<ShopInfo> newData = ShopFilter.getInstance().filterByBrand(data, brandTypeId);

        if (newData != null && newData.size() > 0) {
            switch (sortAction) {
                // Recommend keeps the order from filterByBrand, and an unknown code does the same.
                case ShopFilter.SORT_RECOMMEND:

                    break;
                case ShopFilter.SORT_DISCOUNT:
                    Collections.sort(newData, new Comparator<ShopInfo>() {
                        @Override
                        public int compare(ShopInfo shopInfo, ShopInfo t1) {
                            // 无折扣或无法解析的门店排在最后
                            return Double.compare(discountOf(shopInfo), discountOf(t1));
                        }

                        private double discountOf(ShopInfo shop) {
                            if (shop == null || StringUtils.isEmpty(shop.discountValueMin)) {
                                return Double.NaN;
                            }
                            try {
                                return Double.parseDouble(shop.discountValueMin);
                            } catch (NumberFormatException e) {
                                return Double.NaN;
                            }
                        }
                    });
                    break;
                case ShopFilter.SORT_DISTANCE:
                    Collections.sort(newData, new Comparator<ShopInfo>() {
                        @Override
                        public int compare(ShopInfo shopInfo, ShopInfo t1) {
                            // Ascending by distance; a null entry compares equal to every other
                            // entry.
                            if (shopInfo != null && t1 != null) {
                                if(shopInfo.distance > t1.distance){
                                    return 1;
                                }else if (shopInfo.distance < t1.distance){
                                    return -1;
                                }
                            }
                            return 0;
                        }
                    });
                    break;
            }

        }

        return newData;
    }
}
