/*
 * Drives the home screen's comment feed and its side modules. Recommended comments are fetched
 * page by page, parsed into CommentModel objects and appended to commentList, which the inner
 * CommentAdapter renders. The first five entries and a timestamp are cached in preferences for
 * fifteen minutes, and that cache is the fallback when the first page fails. After each page,
 * loadFeedAds splices ad objects into the same list at computed slots, so the list mixes comments
 * and ads. The remaining public methods parse home configuration JSON and post view updates for
 * banners, entries, car and maintenance cards and articles through one shared handler.
 */
package eltelor.android.view.home;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.PermissionRequester;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.plugin.CityChangeNotifier.CityChangeListener;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.adapter.FeedAdRenderer;
import eltelor.android.view.imagepicker.ImagePreviewNewActivity;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.model.BannersTTAdsBean;
import eltelor.android.view.model.BrandCarModel;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.model.CommentImageEntity;
import eltelor.android.view.model.CommentModel;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.HomeMaintainItem;
import eltelor.android.view.model.NewsModel;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AdManager;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.utils.HandlerUtil;
import eltelor.android.view.utils.JsonUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.UrlUtil;
import eltelor.android.view.widget.HomeAutoScrollUpTextView;
import eltelor.android.view.widget.HomeBannerView;
import eltelor.android.view.widget.HomeCarListView;
import eltelor.android.view.widget.HomeModelView;
import eltelor.android.view.widget.LCBAdvImage;
import eltelor.android.view.widget.LCBCarBrandListView;
import eltelor.android.view.widget.LCBHomeAdFrameLayout;
import eltelor.android.view.widget.LCBHomeMyCarView;
import eltelor.android.view.widget.LCBMyCarView;
import eltelor.android.view.widget.LCBNotSupportArticleList;
import eltelor.android.view.widget.LCBSupportedArticleView;
import eltelor.android.view.widget.MainModuleBigIconEntry;
import eltelor.android.view.widget.MainModuleEntry;
import eltelor.android.view.widget.MainModuleSmallIconEntry;
import eltelor.android.view.widget.MultyPicRadioView;
import eltelor.android.view.widget.NoScrollListView;
import eltelor.android.view.widget.SmartMaintainViewLayout;
import eltelor.android.view.widget.goodjob.ThumbupView;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewController {

	/**
	 * 评论缓存超过15分钟则重新拉取
	 */
	public void checkCommentRefresh() {
		// A missing timestamp defaults to 0, so a first run always counts as expired and
		// refreshes. For example, a cache saved 16 minutes ago gives a gap of 960000 ms, which is
		// at least 900000 ms, so the list refreshes; exactly 15 minutes also triggers a refresh
		// here.
		long lastRefreshTime = PrefsHelper.getDefaultLong(BaseApplication.getAppContext(), "prefs_comment_list_time", 0);
		final long nowTime = System.currentTimeMillis();
		//超过了15分钟时间刷新
		if(nowTime - lastRefreshTime >= CACHE_EXPIRE_MS) {
			refreshComments();
			return;
		}
	}

	/**
	 * Most view updates are posted through this handler. Every method that uses it checks it for
	 * null first and silently skips the update when it is null.
	 */
	private Handler handler = HandlerUtil.getHandler();
	private LayoutInflater inflater;
    private Activity activity;

    private static final int MAX_VISIBLE_COUNT = 5;
    /**
     * Sent as pageSize on every comment request, so each successful page adds at most this many
     * comments.
     */
    private static final int PAGE_SIZE = 5;

    /**
     * 15 × 60 × 1000 = 900000 ms. checkCommentRefresh and loadCommentCache share this limit, so a
     * cache that is too old to show is also old enough to refetch.
     */
    private static final int CACHE_EXPIRE_MS = 15 * 60 * 1000;

    private NoScrollListView listView;
    private PullToRefreshScrollView refreshLayout;
    private CommentAdapter adapter;

    /**
     * Starts at 1 so that canLoadMore reports more data before the first response.
     * parseCommentPage then overwrites it from the server's pageInfo.
     */
    private int totalCount = 1;
    /**
     * The number of the last page requested. requestComments increments it before sending, and a
     * failure or an empty page decrements it again, so the next request asks for the same page.
     */
    private int current_page = 0;
    /**
     * When set, the next successful page replaces the list instead of appending to it, and
     * canLoadMore returns true while the flag stays set.
     */
    private boolean isRefresh = false;

	/**
	 * Held by updateMaintain until car info has also arrived, and cleared by resetMaintainCache.
	 */
	private List<HomeMaintainItem> maintainItems;

	/**
	 * Static so that the static hideAdImages can reach the views that showBannerAd last received.
	 * bannerShown is public and static, and while it is true showBannerAd does nothing beyond
	 * storing the views.
	 */
	private static ImageView firstAdImage;
	private static ImageView secondAdImage;
	public static boolean bannerShown = false;

	/**
	 * The top of the car brand list, recorded after it is shown and used as the scroll target in
	 * scrollToCarBrandList.
	 */
	private int scrollTop = 0;

	/**
	 * myCarLoaded and maintainLoaded gate refreshMyCar. The car card is drawn only once both
	 * updateMyCar and updateMaintain have run, and whichever call arrives second triggers the
	 * draw.
	 */
	private boolean myCarLoaded;
	private JSONObject brandJson;
	private boolean maintainLoaded;
	private JSONObject carInfoJson;

	private SmartMaintainViewLayout.OnItemClickListener maintainCallback;
	private ArrayList<Object> noticeArticles;
	/**
	 * Holds CommentModel and TTFeedAd entries in display order. The adapter, click handling and
	 * ad-slot arithmetic all index this list directly, so every list position counts ads as well
	 * as comments.
	 */
	private ArrayList<Object> commentList = new ArrayList<Object>();

	/**
	 * Set to the size of the latest page before the page is appended. loadFeedAds uses it to tell
	 * new comments from ones already covered by ad blocks.
	 */
	int newCommentCount = 0;
	/**
	 * The number of ads spliced into commentList. It is reset with failedAdCount whenever page 1
	 * arrives.
	 */
	int insertedAdCount = 0;
	/**
	 * The number of ad requests that failed. Each failure still uses up an ad block of adInterval
	 * comments, so later ads shift by that much.
	 */
	int failedAdCount = 0;
    /**
     * The number of comments between ads. It starts at 10 and is overwritten from the frequency
     * config each time loadFeedAds parses it.
     */
    int adInterval = 10;

	private TTAdNative adNative;

	public HomeViewController(Activity activity, NoScrollListView lv, PullToRefreshScrollView layout, final CommentActionListener listener) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
        listView = lv;
        refreshLayout = layout;
        // When permission setup is still pending, locating waits for the request to complete, and
        // the global flag is then cleared so later controllers start locating at once.
        if (BaseApplication.pendingPermissionInit) {
            PermissionRequester pr = new PermissionRequester(activity);
            pr.requestLocation(new PermissionRequester.PermissionCallback() {
                @Override
                public void onComplete() {
                    LCLocationManager.getInstance().startLocating(true);
                    BaseApplication.pendingPermissionInit = false;
                }
            });
        } else {
            LCLocationManager.getInstance().startLocating(true);
        }
        // The shared ad loader used by both loadBannerAd and loadFeedAds, so it must exist before
        // any page arrives.
        adNative = AdManager.getInstance().createAdNative(activity);
        adapter = new CommentAdapter(listener);
        // The position indexes commentList, ads included. Only CommentModel rows forward to the
        // listener and send a tracking event with the comment id. Any exception, such as a stale
        // position, is printed and swallowed.
        listView.setOnItemClickListener(new NoScrollListView.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if(!CollectionUtils.isEmpty(commentList)){
					try {
						Object comment = commentList.get(position);
						if (comment != null) {
							if (comment instanceof CommentModel) {
								CommentModel cm = (CommentModel) comment;
								listener.onCommentClick(cm);
                                EventTracker.sendEvent(HomeViewController.this.activity, cm.id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
        listView.setAdapter(adapter);
	}


    /**
	 * 绑定评论的图片
	 * @param data CommentModel
	 * @param holder CommentViewHolder
	 */
	private void bindPictures(final CommentModel data, final CommentViewHolder holder) {
		// A null or empty picture list hides the grid. A single picture is passed with its width
		// and height so the grid can size one image, and two or more are passed as an array of
		// thumbnail paths.
		if (CollectionUtils.isEmpty(data.pictures)){
			holder.pictureGrid.setVisibility(View.GONE);
		} else {
			holder.pictureGrid.setVisibility(View.VISIBLE);
			List<CommentImageEntity> pictures = data.pictures;
			if (pictures.size() == 1) {
				CommentImageEntity imageEntity = data.pictures.get(0);
				if(imageEntity != null) {
					holder.pictureGrid.setSingleImg(imageEntity.thumbnailPath, imageEntity.width, imageEntity.height);
				}
			} else {
				// Only thumbnails go to the grid. The full-size path is used later by
				// openImagePreview.
				String pics[] = new String[pictures.size()];
                for (int i = 0; i < pictures.size(); i++) {
					pics[i] = pictures.get(i).thumbnailPath;
				}
				holder.pictureGrid.setImgs(pics);
			}
		}
	}

	/**
	 * Holds the child views of one freshly inflated comment row while bindCommentView fills it in.
	 */
	private static class CommentViewHolder {
		LinearLayout titleLayout;
        TextView activityTitleText;
		View titleDivider;
		TextView carBrandText;
		TextView nickNameText;
		CircleImageView userAvatar;
		TextView commentText;
		TextView commentTimeText;
		TextView savePriceText;
		TextView shopNameText;
		TextView marketPriceText;
		MultyPicRadioView pictureGrid;
		ThumbupView thumbupLayout;
	}

	/**
	 * Called both when a comment row is tapped and when the comment button inside a row's thumbup
	 * view is tapped.
	 */
	public interface CommentActionListener {
		void onCommentClick(CommentModel entity);
	}

    /**
     * 适配器决定ListView各item的样式、数据绑定等
     */
    private class CommentAdapter extends BaseAdapter {

        /**
         * getItemViewType only ever returns values 0 to 4, which fits the view type count of 5.
         * TYPE_UNKNOWN appears only as a fallback case in getView's switch.
         */
        private static final int TYPE_COMMENT = 0;
        private static final int  TYPE_AD_GROUP_PIC = 1; //精选推荐广告类型：组图
        private static final int  TYPE_AD_SMALL_PIC = 2; //精选推荐广告类型：小图
        private static final int  TYPE_AD_LARGE_PIC = 3; //精选推荐广告类型：大图
        private static final int  TYPE_AD_LARGE_VIDEO = 4; //精选推荐广告类型：大视频
        private static final int  TYPE_UNKNOWN = 5; //未知类型
        private CommentActionListener commentListener;

        CommentAdapter(final CommentActionListener listener) {
            commentListener = listener;
        }

        @Override
		public int getCount() {
            // Guards against a null list, so an unset list shows as empty rather than throwing.
            return commentList == null ? 0 : commentList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return commentList == null ? null : commentList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
		}

        @Override
        public int getViewTypeCount() {
            // Must stay above every value getItemViewType can return, because the list recycles
            // views per type.
            return 5;
        }

	    @Override
		public int getItemViewType(int position) {
            // Ads are mapped by image mode; for example, a small-image ad yields TYPE_AD_SMALL_PIC
            // (2). An ad with any other mode, and every non-ad entry, falls through to
            // TYPE_COMMENT.
            final Object comment = getItem(position);
            if(comment instanceof TTFeedAd){
                TTNativeAd ad = (TTFeedAd) getItem(position);
                if (ad == null) {
                    return TYPE_COMMENT;
                }
                if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_SMALL_IMG) {
                    return TYPE_AD_SMALL_PIC;
                }
                if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_LARGE_IMG) {
                    return TYPE_AD_LARGE_PIC;
                }
                if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_GROUP_IMG) {
                    return TYPE_AD_GROUP_PIC;
                }
                if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO) {
                    return TYPE_AD_LARGE_VIDEO;
                }
            }
			return TYPE_COMMENT;
		}


		/**
		 * 绑定评论视图
		 *
		 * @param convertView convertView
		 * @param parent parent
		 * @param position position
		 * @return View
		 */
		private View bindCommentView(View convertView, ViewGroup parent, final int position, final CommentModel data) {
            // Logs every bind with the item's toString. A new row is inflated on each call and
            // convertView is ignored, so rows are never reused.
            Logger.logError("getView position=" + position + ", data:" + getItem(position).toString());
            CommentViewHolder holder = new CommentViewHolder();
            // The label used when the comment carries no car name.
            String carNameTip = "未知";
            View view = inflater.inflate(R.layout.item_home_comment, null);
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.title);
            holder.activityTitleText = (TextView) view.findViewById(R.id.activityTitle);
            holder.titleDivider = view.findViewById(R.id.titleLine);
            holder.carBrandText = (TextView) view.findViewById(R.id.userCarBrandText);
            holder.nickNameText = (TextView) view.findViewById(R.id.nickName);
            holder.userAvatar = (CircleImageView) view.findViewById(R.id.userImage);
            holder.commentText = (TextView) view.findViewById(R.id.commentContent);//评论内容
            holder.commentTimeText = (TextView) view.findViewById(R.id.commentTime);
            holder.savePriceText = (TextView) view.findViewById(R.id.commentSavePrice);//已省
            holder.shopNameText = (TextView) view.findViewById(R.id.shopName);//门店
            holder.marketPriceText = (TextView) view.findViewById(R.id.marketPrice);//花费
            holder.pictureGrid = (MultyPicRadioView) view.findViewById(R.id.pictureList);
            holder.thumbupLayout = (ThumbupView) view.findViewById(R.id.interactionLayout);

            // Caps the grid at nine pictures, whatever the comment holds.
            holder.pictureGrid.setMaxChildCount(9);

            final String carName = data.carName;
            if (!StringUtils.isEmpty(carName)) {
                carNameTip = carName;
            }

            // Only the first row shows the campaign title and divider. Tapping that title sends a
            // tracking event and opens a local web page, while other rows get a null listener.
            holder.titleLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.titleDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.activityTitleText.setOnClickListener(position == 0 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.sendEvent(activity, "index_20rmbcampaign");
                    NewWebViewActivity.launch(activity, "file://local/webapp/index.html#order/strategy");
                }
            } : null);
            // The car name and both prices are formatted through string resources. The car name
            // and actual price get a leading space, and the saved price does not.
            holder.carBrandText.setText(activity.getResources().getString(R.string.home_car_brand, " " + carNameTip));
            holder.nickNameText.setText(data.nickname);

            // Content over 70 characters is cut; see setTruncatedText.
            setTruncatedText(holder.commentText, data.content);
            holder.shopNameText.setText(data.shopName);

            // The thumbup view receives the whole model for its counts. Its comment button reuses
            // the same listener and tracking event as a row tap.
            holder.thumbupLayout.setThumbupCountAndCommentCount(data, new ThumbupView.ThumbupClickListener() {
                @Override
                public void onCommentClick() {
                    commentListener.onCommentClick(data);
                    EventTracker.sendEvent(activity, data.id);
                }
            });

            holder.savePriceText.setText(activity.getResources().getString(R.string.home_save_price, data.savePrice));
            holder.marketPriceText.setText(activity.getResources().getString(R.string.home_cost, " " + data.actualPrice));
            holder.commentTimeText.setText(StringUtils.formatDate(data.commentDate));

            // The avatar is loaded only when a portrait URL exists; otherwise the layout's default
            // image stays.
            if (!StringUtils.isEmpty(data.portrait)) {
                Glide.with(activity).load(data.portrait)
                        .into(holder.userAvatar);
            }
            // Opens the full-size preview at the tapped index, built from the same picture list
            // the grid shows.
            holder.pictureGrid.setOnPictureClickCallBack(new MultyPicRadioView.OnPictureClickListener() {
                @Override
                public void onPictureClick(int index) {
                    openImagePreview(data.pictures, index);
                }
            });

            bindPictures(data, holder);
            return view;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every entry that is not a TTFeedAd is cast to CommentModel, so commentList must only
            // ever hold these two types. Ads are drawn by the FeedAdRenderer singleton,
            // re-initialised with the activity on each call, using a layout chosen by view type.
            // An ad whose type matches none of the layouts becomes an empty View.
            final Object comment = getItem(position);
            if(comment instanceof TTFeedAd) {
                final FeedAdRenderer feedAdRenderer = FeedAdRenderer.getInstance();
                feedAdRenderer.init(activity);
                final TTFeedAd ad = (TTFeedAd) getItem(position);
                switch (getItemViewType(position)) {
                    case TYPE_AD_SMALL_PIC:
                        return feedAdRenderer.getSmallAdView(convertView, parent, R.layout.listitem_home_ad_small_pic, ad, "10000");
                    case TYPE_AD_LARGE_PIC:
                        return feedAdRenderer.getLargeAdView(convertView, parent, R.layout.listitem_home_ad_large_pic, ad, "10000");
                    case TYPE_AD_GROUP_PIC:
                        return feedAdRenderer.getGroupAdView(convertView, parent, R.layout.listitem_home_ad_group_pic, ad, "10000");
                    case TYPE_AD_LARGE_VIDEO:
                        return feedAdRenderer.getVideoAdView(convertView, parent, R.layout.listitem_home_ad_large_video, ad, "10000");
                    case TYPE_COMMENT:
                    case TYPE_UNKNOWN:
                    default:
                        return new View(parent.getContext());
                }
            } else {
                return bindCommentView(convertView, parent, position, (CommentModel) getItem(position));
            }
        }

	}

	/**
	 * Text over 70 characters becomes its first 70 characters plus "...", parsed as HTML. For
	 * example, 100 characters become 73 before parsing, while shorter text is set raw without HTML
	 * parsing. Empty or null content leaves the view untouched.
	 */
	private void setTruncatedText(TextView tvText, String content) {
		if (!StringUtils.isEmpty(content)) {
			if (content.length() > 70) {
				tvText.setText(Html.fromHtml(content.substring(0, 70) + "..."));
			} else {
				tvText.setText(content);
			}
		}
	}

	/**
	 * 打开图片预览activity
	 *
	 */
	private void openImagePreview(List<CommentImageEntity> imgUrls, int index) {
		// Each picture's full path, not its thumbnail, is passed in order, so the index from the
		// grid selects the same image. A null or empty list opens nothing.
		if (!CollectionUtils.isEmpty(imgUrls)) {
			ArrayList<String> urlsList = new ArrayList<String>();
			for (CommentImageEntity commentImageEntity : imgUrls) {
				urlsList.add(commentImageEntity.path);
			}
			Intent intent = new Intent(activity, ImagePreviewNewActivity.class);
			intent.putExtra("extra_image_url_list", urlsList);
			intent.putExtra("extra_image_position", index);
			activity.startActivity(intent);
		}
	}

    /**
     * 下拉刷新数据
     */
    public void reload() {
        // Resetting to 0 makes requestComments ask for page 1, and isRefresh makes that page
        // replace the list. refreshComments below does exactly the same.
        this.current_page = 0;
        isRefresh = true;
        requestComments();
    }

    public void refreshComments() {
        current_page = 0;
        isRefresh = true;
        requestComments();
    }

    public boolean canLoadMore() {
        // Ads are subtracted so that only comments are compared with the server's totalCount. For
        // example, 15 entries including 1 ad against a total of 14 gives 14 ≥ 14, so there is
        // nothing more to load. The method always returns true while a refresh is pending or
        // before the adapter exists.
        if(!isRefresh && (adapter != null) && (adapter.getCount() - insertedAdCount >= totalCount)) {
	        return false;
        }
        return true;
    }

    public void resetMaintainCache(boolean complete) {
        // Clears the stored maintenance data. The flag is set from the argument instead of simply
        // reset, so the caller decides whether updateMyCar may draw at once.
        maintainLoaded = complete;
        maintainItems = null;
        maintainCallback = null;
    }

    public void refreshCarInfoCache(boolean complete) {
        myCarLoaded = complete;
        // Each cached JSON is reloaded from the login cache only if it already has a non-null
        // value under its key; otherwise it becomes null. A null field therefore stays null.
        brandJson = brandJson != null && brandJson.has("brandTypeId")
                && brandJson.opt("brandTypeId") != null ? LoginCacheHelper.getCarInfo() : null;
        carInfoJson = carInfoJson != null && carInfoJson.has("carInfoList")
                && carInfoJson.opt("carInfoList") != null ? LoginCacheHelper.getSpecialCarList() : null;
    }

    /**
     * 拉取首页评论数据
     *
     */
    public void requestComments() {
        // The page number is advanced before the body is built, so the request carries the new
        // page. The body holds queryType 1, the recommended flag, the page object and the user
        // token. Success parses the page and then ends the refresh animation, and failure goes to
        // onLoadFailed.
        String goodCommentUrl = AppSession.getInstance().getSoaUrl() + "ord_comment/getOrderHyperCommentList";
        JSONObject requestJson = new JSONObject();
        try {
            current_page++;
            requestJson.put("queryType", 1);
            requestJson.put("recommended", true);
            JSONObject pageJson = new JSONObject();
            pageJson.put("currentPage", current_page);
            pageJson.put("pageSize", PAGE_SIZE);
            requestJson.put("page", pageJson);
            requestJson.put("token", LoginCacheHelper.getUserToken());
            HttpClient.getInstance().post(goodCommentUrl, requestJson.toString(), new JsonResponseCallback() {
                @Override
                protected void onData(JSONObject response) {
                    handleCommentResponse(response);
	                finishRefresh();
                }

                @Override
                public void onError(String error) {
                    onLoadFailed();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public void finishRefresh() {
		// Completes the pull-to-refresh after 800 ms. It is called after every page, success or
		// failure, and after each ad load.
		if(handler != null) {
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
	                if(refreshLayout != null) {
		                refreshLayout.onRefreshComplete();
	                }
                }
            }, 800);
		}
	}

    /**
     * Shows a network toast. When page 1 fails, it shows the cached comments if they are still
     * fresh. Decrementing the page lets a retry ask again: a failed page 3 leaves current_page at
     * 2, so the next request asks for page 3.
     */
    private void onLoadFailed() {
    	if(handler != null) {
		    handler.post(new Runnable() {
			    @Override
			    public void run() {
				    DialogUtils.showToast("请检查网络");
			    }
		    });
	    }
	    if (current_page == 1) {
		    loadCommentCache();
	    }
	    current_page--;
	    finishRefresh();
    }

	/**
	 * 解析评论分页信息
	 *
	 * @param responseJson 评论信息json串
	 * @return 评论model
	 */
	private List<CommentModel> parseCommentPage(JSONObject responseJson) {
		// A response without a "result" object gives an empty list, which handleCommentResponse
		// treats as a page with no data. totalCount changes only when pageInfo is present.
		List<CommentModel> data = new ArrayList<CommentModel>();
		JSONObject result = responseJson.optJSONObject("result");
		if (result != null) {
			//分页信息
			JSONObject pageInfo = result.optJSONObject("pageInfo");
			if (pageInfo != null) {
				totalCount = pageInfo.optInt("totalCount");
            }

            parseComments(data, result);
		}
		return data;
	}

	private void parseComments(List<CommentModel> comments, JSONObject result) {
		// Missing fields fall back to the opt defaults, that is an empty string, 0 or false, so a
		// sparse item still yields a model.
		JSONArray itemArray = result.optJSONArray("lists");

		if ((itemArray != null) && (itemArray.length() > 0)) {
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject item = itemArray.optJSONObject(i);
				if (item != null) {
					CommentModel comment = new CommentModel();
					comment.content = item.optString("content");
					comment.id = item.optString("id");
					comment.portrait = item.optString("portrait");
					comment.nickname = item.optString("nickname");
					comment.savePrice = item.optString("savePrice");
					comment.commentDate = item.optLong("commentDate");
					comment.shopName = item.optString("shopName");
					comment.actualPrice = item.optString("actualPrice");
					comment.carName = item.optString("thirdLevelCarType");
                    comment.commentCount = item.optInt("commentCount");
                    comment.thumbupCount = item.optInt("thumbupCount");
                    comment.alreadyThumbuped = item.optBoolean("alreadyThumbuped");

                    // The full car type is split on "||". With more than three parts, the name
                    // becomes part 0 plus part 2, so "A||B||C||D" gives "A C". Otherwise part 0 is
                    // prefixed to the thirdLevelCarType name.
                    String fullCarName = item.optString("fullCarType");

                    if (!StringUtils.isEmpty(fullCarName)) {
                        String[] carNames = fullCarName.split("\\|\\|");
                        if(carNames.length > 3){
                            comment.carName = carNames[0] + " " + carNames[2];
                        } else {
                            // A string made only of separators splits into an empty array, so
                            // index 0 throws. The catch then keeps the thirdLevelCarType name.
                            try {
                                comment.carName = carNames[0] + " " + comment.carName;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

					comment.score = item.optInt("score");
					comment.storeId = item.optString("storeId");

					JSONArray pictures = item.optJSONArray("pictures");

					// Comments whose pictures are all missing or invalid keep a null picture list,
					// which makes bindPictures hide the grid.
					comment = attachPictures(comment, pictures);

					comments.add(comment);
				}
			}
		}
	}

	/**
	 * Each non-null picture object becomes an entry, and null slots in the array are skipped. A
	 * null comment returns null.
	 */
	private CommentModel attachPictures(CommentModel comment, JSONArray pictures) {
		if (comment != null) {
			//是否有评论图片
			if ((pictures != null) && (pictures.length() > 0)) {
				List<CommentImageEntity> imageEntities = new ArrayList<CommentImageEntity>();
				for (int k = 0; k < pictures.length(); k++) {
					JSONObject picture = pictures.optJSONObject(k);
					if (picture != null) {
						CommentImageEntity image = new CommentImageEntity();
						image.height = picture.optInt("height");
						image.width = picture.optInt("width");
						image.thumbnailPath = picture.optString("thumbnailPath");
						image.path = picture.optString("path");
						imageEntities.add(image);
					}
				}
				if (!CollectionUtils.isEmpty(imageEntities)) {
					comment.pictures = imageEntities;
				}
			}
			return comment;
		} else {
			return null;
		}

	}

	/**
	 * Only bundles whose module is 1 apply. Every CommentModel with a matching id gets the new
	 * counts and thumbup state, so duplicates are all updated, and ad entries are skipped. The
	 * list redraws even when no id matched.
	 */
	public void updateCommentFromBundle(Bundle bundle) {
		if((bundle != null) && (1 == bundle.getInt("module"))){
			if(CollectionUtils.isNotEmpty(commentList)) {
				String id = bundle.getString("id");
				for (int i = 0; i < commentList.size(); i++) {
					Object comment = commentList.get(i);
					if (comment instanceof CommentModel) {
						CommentModel cm = (CommentModel) comment;
						if (cm.id.equals(id)) {
							cm.commentCount 		= bundle.getInt("commentCount");
							cm.thumbupCount 		= bundle.getInt("thumbupCount");
							cm.alreadyThumbuped 	= bundle.getBoolean("alreadyThumbuped");
						}
					}
				}
				if (listView != null) {
					listView.notifyDataChanged();
				}
			}
		}
	}

	/**
	 * 首页+城市切换提示框显示逻辑
	 * @param activity 受保护Activity
	 * @param cityInfo 城市信息
	 */
	private static void showChangeCityDialog(Activity activity, CityInfo cityInfo, CityChangeListener listener) {
		// The dialog appears only while the preference is false, which is also its default, and
		// only for a live activity. It is posted to the UI thread.
		boolean showChangeCity = PrefsHelper.getDefaultBoolean(BaseApplication.getAppContext(),
				"prefs_show_change_city", false);
		if (!showChangeCity && (activity != null) && !activity.isFinishing()) {
			activity.runOnUiThread(new CityChangeDialogRunnable(activity, cityInfo, listener));
		}
	}


	/**
	 * 显示后台配置的banner广告
	 * @param a activity
	 * @param view 广告ImageView
	 * @param leftMargin 第二个广告ImageView
	 * @param content content
	 */
	public void showBannerAd(final Activity a, final ImageView view, final ImageView leftMargin, final JSONObject content) {
		// The views are stored before any check, so hideAdImages can reach them even when nothing
		// is shown. Only the first content entry is used, parsed into HomeCommonModel. The ad
		// appears only when both the image URL and the target URL are non-empty.
		firstAdImage = view;
		secondAdImage = leftMargin;
		if (!bannerShown
				&& a!=null) {
			try {
				final JSONArray array = content.optJSONArray("content");
				if (array == null || array.length() == 0) {
					return;
				}
				final JSONObject mktBannerADModel = array.optJSONObject(0);
				final HomeCommonModel hcm = JSON.parseObject(mktBannerADModel.get("mktBannerAd").toString(), HomeCommonModel.class);
				if (StringUtils.isNotEmpty(hcm.iphoneImgUrl)
						&& StringUtils.isNotEmpty(hcm.absoluteUrl)) {
					a.runOnUiThread(new AdShowRunnable(this, a, view, hcm, leftMargin));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires showBannerAd to have stored the image views first.
	 */
	public static void hideAdImages() {
		secondAdImage.setVisibility(View.GONE);
		if (firstAdImage != null) {
			firstAdImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Like the other hide methods, this posts through the shared handler and checks the target for
	 * null inside the posted task, so a null view is ignored.
	 */
	public void hideCarBrandList(final LCBCarBrandListView listView) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.hideCarBrandList();
					}
				}
			});
		}
	}

	public void hideMyCar(final LCBMyCarView myList) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (myList != null) {
						myList.hideView();
					}
				}
			});
		}
	}

	public void hideNotSupportArticles(final LCBNotSupportArticleList list) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (list != null) {
						list.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * The banner is rebuilt 100 ms later on its own message queue. The models are sorted in place
	 * by their natural order, and each is wrapped in a bean without a native ad, so bean index i
	 * matches sorted model i. Parse failures are printed and leave the banner unchanged.
	 */
	public void initBanner(final HomeBannerView banner, final JSONObject content, final HomeBannerView.OnBannerClickListener listener) {
		try {
			final List<HomeCommonModel> modelList = HomeDataManager.parseHomeCommonList(content);
			if (!CollectionUtils.isEmpty(modelList) && (banner != null)) {
				banner.postDelayed(new Runnable() {
					@Override
					public void run() {
						banner.removeAllViews();
						final List<BannersTTAdsBean> arrayList = new ArrayList<>();
						Collections.sort(modelList);
						for (int i = 0; i < modelList.size(); i++) {
							BannersTTAdsBean bannersTTAdsBean = new BannersTTAdsBean();
							bannersTTAdsBean.setTtNativeAd(null);
							bannersTTAdsBean.setHomeCommonModel(modelList.get(i));
							arrayList.add(i, bannersTTAdsBean);
						}
						banner.initData(arrayList);
						banner.setOnBannerClickListener(listener);
					}
				}, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param index 替换的广告位置
	 * @param banner 广告轮播view
	 * @param arrayList 广告列表
	 */
	private synchronized void loadBannerAd(final int index, final HomeBannerView banner, final List<BannersTTAdsBean> arrayList) {
		// Requests one 600×150 native banner ad. When it arrives, it replaces the bean at index
		// and the banner is rebuilt from the whole list. Errors are shown as a toast.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("YOUR_BANNER_AD_CODE_ID")
				.setSupportDeepLink(true)
				.setImageAcceptedSize(600, 150)
				.setNativeAdType(AdSlot.TYPE_BANNER)
				.setAdCount(1)
				.build();
		adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
			@Override
			public void onError(int code, String message) {
				DialogUtils.showToastText(activity, "load error : " + code + ", " + message);
			}

			@Override
			public void onNativeAdLoad(List<TTNativeAd> ads) {
				if (ads.get(0)==null){
					return;
				}
				BannersTTAdsBean bannersTTAdsBean = new BannersTTAdsBean();
				bannersTTAdsBean.setHomeCommonModel(null);
				bannersTTAdsBean.setTtNativeAd(ads.get(0));
				arrayList.set(index, bannersTTAdsBean);
				banner.removeAllViews();
				banner.initData(arrayList);
			}
		});
	}

	/**
	 * 加载信息流广告
	 */
	private void loadFeedAds() {
		// The frequency config is read from preferences. The first model's bannerType acts as the
		// switch, and only 1 enables feed ads. Any parse failure leaves the flag at 0, so no ads
		// load, and adInterval keeps its previous value if the failure came before it was parsed.
		String feedFrequency = PrefsHelper.getString5(activity, "buFeedAd", "frequencyManager");
		int mktBannerAdFlag = 0;
		try {
			JSONObject homePageJson = new JSONObject(feedFrequency);
			homePageJson = homePageJson.optJSONObject("189");
			List<HomeCommonModel> mktBannerAdList = HomeDataManager.parseHomeCommonList(homePageJson);
			mktBannerAdFlag = !mktBannerAdList.isEmpty() ? mktBannerAdList.get(0).bannerType : 0;
			adInterval = HomeDataManager.parseFrequency(homePageJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (1 == mktBannerAdFlag) {
			AdSlot adSlot = new AdSlot.Builder()
					.setCodeId("YOUR_FEED_AD_CODE_ID")
					.setSupportDeepLink(true)
					.setImageAcceptedSize(690, 388)
					.setAdCount(1)
					.build();
			// This counts the entries that existed before the latest page and the slots already
			// covered by ad blocks: adInterval comments plus one ad per success, and adInterval
			// comments per failure. With interval 10, a list of 10 comments just after page 2
			// gives 5 − 0 + 5 = 10 spare comments, so one ad is requested.
			int commentCount = commentList.size() - newCommentCount > 0 ? commentList.size() - newCommentCount : 0;
            int insertedCommentCount = insertedAdCount * (adInterval+1) + failedAdCount * adInterval;
            if (commentCount >= insertedCommentCount) {
                int spaceCount = commentCount - insertedCommentCount + newCommentCount;
                if(spaceCount > 0) {
                    // Only whole blocks get ads, so fewer than adInterval spare comments requests
                    // none; page 1 alone (5 comments) never gets an ad.
                    int adCount = spaceCount / adInterval;
                    if(adCount >= 1) {
                        for(int i = 0; i < adCount; i++) {
                            adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                                @Override
                                public void onError(int code, String message) {
                                    failedAdCount++;
                                }

						@Override
						public void onFeedAdLoad(List<TTFeedAd> ads) {
							finishRefresh();
							if(ads != null && !ads.isEmpty()){
                                for (TTFeedAd ad : ads) {
                                    if (activity != null) {
                                        ad.setActivityForDownloadApp(activity);
                                    }
                                    // The slot is computed when the ad arrives, from the current
                                    // counters. With interval 10, the first ad goes to index 10
                                    // (11 − 1) and the second to 21, right after each block of ten
                                    // comments.
                                    int position = (insertedAdCount + 1) * (adInterval+1) + failedAdCount * adInterval - 1;
									commentList.add(position, ad);
									insertedAdCount++;
								}
								listView.notifyDataChanged();
							}
						}
					});
                        }
                    }
                }
			}

		}
	}

	/**
	 * The saved city name is compared with the current one, and newCity must be non-null. An empty
	 * new city with a saved 上海 falls back to the default city. Otherwise, once a located city
	 * exists, support for the old city is checked and the dialog is offered with the result.
	 */
	public void checkCityChange(final CityChangeListener cityChangeListener) {
		//检测城市是否发生变化，如果发生变化，则进行提示
		String oldCity = LCLocationManager.getInstance().getCityNamePref();
		String newCity = LCLocationManager.getInstance().getUserCityName();
		if (!newCity.equals(oldCity)) {
			if (StringUtils.isEmpty(newCity) && "上海".equals(oldCity)) {
				LCLocationManager.getInstance().setDefaultCityShanghai();
			} else if (!StringUtils.isEmpty(LCLocationManager.getLocatedCityName())) {
				HomeDataManager.getInstance().checkCitySupport(oldCity, new HomeDataManager.OnCurrentCitySupportListener() {
					@Override
					public void onResult(CityInfo cityInfo) {
						showChangeCityDialog(activity, cityInfo, cityChangeListener);
					}
				});
			}
		}
	}

	/**
	 * Stops both carousels, and either view may be null.
	 */
	public void stopCarousels(final LCBSupportedArticleView articleList, final HomeBannerView banner) {
		if (articleList != null) {
			articleList.stopScroll();
		}
		if (banner != null) {
			banner.stopPlay();
		}
	}

	/**
	 * Records that car info has arrived and stores the JSON for updateMaintain. The card is drawn
	 * at once only if maintenance data has already arrived.
	 */
	public void updateMyCar(final LCBMyCarView myList, final LCBHomeMyCarView myCarView, boolean hasMyCar, JSONObject carInfoJson, JSONObject brandJson) {
		myCarLoaded = true;
		this.carInfoJson = brandJson;
		this.brandJson = carInfoJson;
		if (maintainLoaded) {
			refreshMyCar(hasMyCar, carInfoJson, brandJson, myList, myCarView, maintainItems, maintainCallback);
		}
	}

	/**
	 * Mirrors updateMyCar: it stores the items and callback, and draws only if car info has
	 * already arrived.
	 */
	public void updateMaintain(final LCBMyCarView myList, final LCBHomeMyCarView myCarView, boolean hasMyCar, final List<HomeMaintainItem> items, SmartMaintainViewLayout.OnItemClickListener maintainItemClickListener) {
		maintainLoaded = true;
		maintainItems = items;
		maintainCallback = maintainItemClickListener;
		if (myCarLoaded) {
			refreshMyCar(hasMyCar, brandJson, carInfoJson, myList, myCarView, items, maintainItemClickListener);
		}
	}

	/**
	 * The posted task checks only myList, so myCarView must be non-null whenever myList is. With a
	 * car, the maintenance views are shown; without one, the not-supported card is shown and the
	 * list is hidden.
	 */
	private void refreshMyCar(final boolean hasMyCar, final JSONObject carInfoJson, final JSONObject brandJson, final LCBMyCarView myList,
							  final LCBHomeMyCarView myCarView, final List<HomeMaintainItem> items,
							  final SmartMaintainViewLayout.OnItemClickListener maintainItemClickListener) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (myList != null) {
						myCarView.showMyCarInfo(carInfoJson);
						myCarView.showSpecialCar(brandJson);

						if (hasMyCar) {
							myList.showMaintainViews(items, maintainItemClickListener);
						} else {
							myCarView.showNotSupport(maintainItemClickListener);
							myList.hideView();
						}
					}
				}
			});
		}
	}

	public void refreshHomeAds(final LCBHomeAdFrameLayout adView, final JSONArray content, final LCBAdvImage.OnAdClickListener listener) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						adView.refreshAllAds(content, listener);
					}
				}
			});
		}
	}

	/**
	 * data must be non-null. It is copied into the field, and the posted task reads the field when
	 * it runs, so with two pending calls the later data is drawn.
	 */
	public void refreshNotSupportArticles(final LCBNotSupportArticleList articleList, ArrayList<NewsModel> data) {
		noticeArticles = new ArrayList<Object>();
		noticeArticles.addAll(data);
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (articleList != null) {
						articleList.refreshList(noticeArticles, "home");
					}
				}
			});
		}
	}

	/**
	 * Nothing is drawn for an empty brand list. Otherwise the list's top is recorded right after
	 * showing it, as the target for scrollToCarBrandList.
	 */
	public void showCarBrands(final LCBCarBrandListView carListView, final List<BrandCarModel> carBrands, final HomeCarListView.OnCarClickListener listener) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (carListView != null && CollectionUtils.isNotEmpty(carBrands)) {
						carListView.showCarBrandList(carBrands, listener);
						scrollTop = carListView.getTop();
					}
				}
			});
		}
	}

	/**
	 * image must be non-null, because the posted task uses it unchecked.
	 */
	public void setImageVisible(final ImageView image, final boolean visible) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					image.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/**
	 * 结束刷新并滚动到车型品牌列表上方
	 */
	public void scrollToCarBrandList() {
		// The refresh ends immediately, and the scroll stops 40 dp above the brand list. For
		// example, with a top of 1200 px at density 3, 40 dp is 120 px, so it scrolls to 1080. Any
		// exception, such as an unset refresh layout, is printed and ignored.
		try {
			refreshLayout.onRefreshComplete();
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.getRefreshableView()
							.smoothScrollTo(0, scrollTop - DensityUtils.dp2px(40.0F));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束刷新并滚动到顶部
	 */
	public void scrollToTop() {
		// The 200 ms delay lets the refresh indicator collapse before jumping to the top.
		try {
			refreshLayout.onRefreshComplete();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.getRefreshableView().fullScroll(View.FOCUS_UP);
				}
			}, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cache is shown only if it was saved within 15 minutes, boundary included. It is decoded
	 * with a Gson TypeToken for the list type, and an empty or unparsable result shows nothing.
	 */
	public void loadCommentCache() {
		long lastRefreshTime = PrefsHelper.getDefaultLong(BaseApplication.getAppContext(), "prefs_comment_list_time", 0);
		final long nowTime = System.currentTimeMillis();
		if(nowTime - lastRefreshTime <= CACHE_EXPIRE_MS) {
			String jsonStr = PrefsHelper.getDefaultString(BaseApplication.getAppContext(), "prefs_comment_list");
			if (StringUtils.isNotEmpty(jsonStr)) {
				ArrayList<CommentModel> comments =
						(ArrayList<CommentModel>) JsonUtils.fromJson(jsonStr, new TypeToken<ArrayList<CommentModel>>(){}.getType());
				if (!CollectionUtils.isEmpty(comments)) {
					showCachedComments(comments);
				}
			}
		}
	}

	/**
	 * After 100 ms, the list is replaced by the cached comments. isRefresh is set so the next
	 * successful page clears them instead of appending after them.
	 */
	private void showCachedComments(final ArrayList<CommentModel> comments) {
		if(handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					 isRefresh = true;
					 if(commentList == null) {
						commentList = new ArrayList<Object>();
					 }
					commentList.clear();
					commentList.addAll(comments);
					 listView.notifyDataChanged();
				}
			}, 100);
		}

	}

	/**
	 * An empty page decrements current_page so it is asked for again. On page 1 the ad counters
	 * reset, because the list is about to be cleared.
	 */
	private void handleCommentResponse(JSONObject response) {
		final List<CommentModel> comments = parseCommentPage(response);
		if (!CollectionUtils.isEmpty(comments)) {
			newCommentCount = comments.size();
			if (current_page == 1) {
				insertedAdCount = 0;
				failedAdCount = 0;
			}
			if(handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
                        // The first five entries of the combined list are cached from a copy, so
                        // commentList is not changed early. The page is then appended before
                        // loadFeedAds runs, because the ad arithmetic subtracts newCommentCount
                        // from a size that already includes it.
                        if(commentList != null) {
                            if (isRefresh || current_page == 1) {
                                commentList.clear();
                                listView.removeAllViews();
                                isRefresh = false;
                            }
                            List<Object> currentCommentList = new ArrayList<>(commentList);
                            currentCommentList.addAll(comments);
                            if(currentCommentList.size() > 5) {
                                List<Object> currentCacheList = currentCommentList.subList(0, 5);
                                saveCommentCache(currentCacheList);
                            } else {
                                saveCommentCache(currentCommentList);
                            }
                            commentList.addAll(comments);
                            loadFeedAds();
                            listView.notifyDataChanged();
                        }
					}
				}, 100);
			}

		} else {
			current_page--;
		}
	}

	/**
	 * Only the first element is type-checked. The JSON and its timestamp are written together, so
	 * the timestamp always dates the stored list. Serialisation failures are logged as warnings
	 * and nothing is saved.
	 */
	private void saveCommentCache(List<Object> comments) {
		if(!CollectionUtils.isEmpty(comments) && (comments.get(0) instanceof CommentModel)) {
			try {
				String jsonStr = JsonUtils.toJson(comments);
				if(StringUtils.isNotEmpty(jsonStr)) {
					PrefsHelper.putDefaultString(BaseApplication.getAppContext(), "prefs_comment_list", jsonStr);
					PrefsHelper.putDefaultLong(BaseApplication.getAppContext(), "prefs_comment_list_time", System.currentTimeMillis());
				}
			} catch (Exception e) {
				SensorsTracker.logWarn(null, null, e.toString());
			}
		}
	}

	/**
	 * The content is parsed on the calling thread and only the view refresh is posted. A parse
	 * exception is printed and the entry is left as it was.
	 */
	public void refreshBigIconEntry(final MainModuleBigIconEntry entry, JSONObject content, JSONObject moreContent, final HomeModelView.ModelClickListener listener) {
		try {
			final List<HomeCommonModel> itemList = HomeDataManager.parseHomeCommonList(content);
			final HomeCommonModel moreModel = HomeDataManager.parseModuleConfig(moreContent);
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						entry.refreshAllViews(itemList, listener, moreModel);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parse-then-post flow as refreshBigIconEntry, applied to the small-icon entry.
	 */
	public void refreshSmallIconEntry(final MainModuleSmallIconEntry entry, JSONObject content, JSONObject moreContent, final HomeModelView.ModelClickListener listener) {
		try {
			final List<HomeCommonModel> itemList = HomeDataManager.parseHomeCommonList(content);
			final HomeCommonModel moreModel = HomeDataManager.parseModuleConfig(moreContent);
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						entry.refreshAllViews(itemList, listener, moreModel);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parse-then-post flow again, applied to the plain module entry.
	 */
	public void refreshModuleEntry(final MainModuleEntry entry, JSONObject content, JSONObject moreContent, final HomeModelView.ModelClickListener listener) {
		try {
			final List<HomeCommonModel> itemList = HomeDataManager.parseHomeCommonList(content);
			final HomeCommonModel moreModel = HomeDataManager.parseModuleConfig(moreContent);
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						entry.refreshAllViews(itemList, listener, moreModel);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The show flag is passed through unchanged, and adView must be non-null because the posted
	 * task uses it unchecked.
	 */
	public void refreshArticles(final LCBSupportedArticleView adView, final boolean show, JSONObject content, final HomeAutoScrollUpTextView.OnItemClickListener listener) {
		try {
			final List<HomeCommonModel> itemList = HomeDataManager.parseHomeCommonList(content);
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adView.refreshAllViews(show, itemList, listener);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first configured item is used, and its URL gets the unread message count appended
	 * as a count parameter. The icon appears only for a live activity with a non-empty icon URL,
	 * yet the click listener is attached either way. A click routes the URL, ignores the routing
	 * result and sends a tracking event.
	 */
	public void showCustomerServiceEntry(final ImageView entries, JSONObject content, final View parent, final float weight) {
		try {
			final List<HomeCommonModel> itemList = HomeDataManager.parseHomeCommonList(content);
			if (!CollectionUtils.isEmpty(itemList) && entries != null) {
				entries.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String iconUrl = itemList.get(0).iphoneImgUrl;
							JSONObject dataJson = new JSONObject();
							dataJson.put("count", UdeskManager.getUnreadCount());
							final String url = UrlUtil.appendParams(itemList.get(0).absoluteUrl, dataJson);

							if (activity != null && !StringUtils.isEmpty(iconUrl)) {
								Glide.with(activity).load(iconUrl)
										.centerCrop()
										.dontAnimate()
										.into(entries);
								entries.setVisibility(View.VISIBLE);
								if (weight < 0.3) {
								} else if (weight == 0.3) {
								} else if (weight >= 0.3) {
								}
							} else {
								entries.setVisibility(View.GONE);
							}
							entries.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										JSONObject contentJson = new JSONObject();
										contentJson.put("url", url);

										UrlRouter.handleJsonRequest(activity, contentJson, null, new UrlRouter.ResultCallback() {
											@Override
											public void onResult(boolean isSucceed) {
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
									EventTracker.sendEvent(activity, "customerservice");
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
