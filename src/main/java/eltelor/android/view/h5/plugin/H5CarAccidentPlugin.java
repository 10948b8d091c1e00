/*
 * Serves a web page's JavaScript requests for accident photos: picking, previewing, deleting and
 * uploading. Each create*Handler method returns a handler that stores its callback and request
 * values in this singleton's shared fields. Later calls such as handleSelectedImages or
 * notifyDeletedImages then answer the callback of the most recent request of that kind. A picked
 * image is registered in LCBImageProvider under a new id, saved as a JSON record in
 * SharedPreferences under that same id, and tracked as a pending model per image type. The pending
 * list and the per-type file states are also persisted and reloaded when the singleton is built.
 * Uploads look each id up in the provider first and in the stored records second.
 */
package eltelor.android.view.h5.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.widget.image.LCPreviewImageActivity;
import eltelor.android.view.h5.widget.image.model.ImageInfo;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.imagepicker.model.ImageItem;
import eltelor.android.view.login.LocalUserInfoStorage;
import eltelor.android.view.manager.Impl.ImageManager.QiNiuImageManager;
import eltelor.android.view.manager.Impl.ImageProvider.LCBImageProvider;
import eltelor.android.view.model.CarAccUploadViewModel;
import eltelor.android.view.model.FilesModel;
import eltelor.android.view.model.LCBWebImageInfo;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.h5.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5CarAccidentPlugin extends H5Plugin {
    public static final String TAG = "H5CarAccidentPlugin";
	/**
	 * Loaded from preferences when the singleton is built, and set back to empty in memory each
	 * time a new image is selected.
	 */
	public static String latestUploadFileState = "";
	/**
	 * 带data:image/png;base64,的字符串
	 */
	private static final String DATA_URL_PREFIX = "data:image/png;base64,";

	/**
	 * Fixed preference keys. They share the same preference file with the per-image records, which
	 * are stored under their image ids.
	 */
	private static final String INIT_IMAGE_PICK_DATA_KEY = "initimagepickdatakey";
	private static final String INIT_FILES_IDS_KEY = "initfilesidskey";
	private static final String LATEST_UPLOAD_FILE_STATE_KEY = "latestuploadfilestate";

	/**
	 * Assigned only in getInstance, and before the constructor runs, because the constructor reads
	 * it through restoreInitImagePickData.
	 */
	private static SharedPreferences prefs;

	/**
	 * Field names used for each entry in the persisted JSON array of pending models.
	 */
	private static String KEY_IMAGE_TYPE = "keyImagetype";
	private static String KEY_IMAGE_IDENTITY = "keyImageIdentity";
	private static String KEY_LOCAL_FILE_PATH = "keyKlocalFilePath";

	private static H5CarAccidentPlugin instance = null;
	/**
	 * Only saveInitFilesIds uses this editor.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Set from the upload request's userToken, or from LocalUserInfoStorage on the automatic
	 * upload path. It is passed to QiNiuImageManager with every upload.
	 */
	private String userToken = null;

	/**
	 * 上传模型
	 */
	public Hashtable<String, CarAccUploadViewModel> uploadModels = new Hashtable<String, CarAccUploadViewModel>();

	/**
	 * 已经选择的照片ID
	 */
	public Hashtable<String, String> selectedImageIds = new Hashtable<String, String>();

	/**
	 * 选择图片的类型
	 */
	public String pickerType = "";

	/**
	 * 上传到qiniu的存储空间
	 */
	public String bucketType = "";

	/**
	 * 图片浏览时当前图片的索引
	 */
	public int currentImageIndex = 0;

	/**
	 * 预览的图片列表
	 */
	public JSONArray images = new JSONArray();

	/**
	 * 是否需要初始化本地照片
	 */
	public Boolean needsInit = true;

	/**
	 * 已经选择的照片
	 */
	private HashSet<CarAccUploadViewModel> pendingModels = new HashSet<CarAccUploadViewModel>();

	/**
	 * 保存所有图片的数据
	 */
	private JSONArray savedImageData = new JSONArray();

	/**
	 * 初始化文件ids
	 */
	private ArrayList<FilesModel> filesModels = new ArrayList<FilesModel>();

	/**
	 * 需要删除的照片ids
	 */
	private JSONArray deletedIds = new JSONArray();

	/**
	 * 图片选择回调
	 */
	public H5Plugin.JsCallback pickCallback = null;

	/**
	 * 图片删除回调
	 */
	public H5Plugin.JsCallback deleteCallback = null;

	/**
	 * 图片上传回调
	 */
	public H5Plugin.JsCallback uploadCallback = null;

	/**
	 * 当前的Activity
	 */
	private Activity activity = null;

	/**
	 * The activity is captured once here and later used for bitmap loading. Persisted files
	 * states, the last upload state and pending images are restored before the instance is
	 * returned.
	 */
	private H5CarAccidentPlugin() {
		activity = BaseApplication.getInstance().getCurrentActivity();
		restoreInitImagePickData();
	}

	public static H5CarAccidentPlugin getInstance() {
		if (null == instance) {
			// prefs must be set before the constructor, because restoring state reads from it.
			prefs = BaseApplication.getInstance().getSharedPreferences("initImagePickData", Context.MODE_PRIVATE);
			instance = new H5CarAccidentPlugin();
		}
		return instance;
	}

	/**
	 * Overwrites the stored list with one {type, identity, local path} object per pending model. A
	 * null set leaves stored data untouched, and an empty set stores an empty array. putOpt skips
	 * null values, so a model with no path is stored without that field and is skipped on restore.
	 */
	private void saveInitImagePickData(HashSet<CarAccUploadViewModel> pendingModels) {
		Logger.logError("H5CarAccidentPlugin saveInitImagePickData ");
		JSONArray jsonArray = new JSONArray();
		if (null != pendingModels) {
			for (CarAccUploadViewModel uploadViewModel : pendingModels) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.putOpt(KEY_IMAGE_TYPE, uploadViewModel.getImagetype());
					jsonObject.putOpt(KEY_IMAGE_IDENTITY, uploadViewModel.getIdentity());
					jsonObject.putOpt(KEY_LOCAL_FILE_PATH, uploadViewModel.getLocalFilePath());
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String dataStr = jsonArray.toString();
			prefs.edit().putString(INIT_IMAGE_PICK_DATA_KEY, dataStr).apply();
		}

	}

	/**
	 * Stores one image's record under its own image id as the preference key. Because putOpt omits
	 * null values, a new image with no server key or response yet is stored without those fields.
	 */
	private void saveSelectedImageInfo(LCBWebImageInfo lcbWebImageInfo) {
		Logger.logError("H5CarAccidentPlugin saveSelectedImageInfo ");
		if (null != lcbWebImageInfo) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("imgId", lcbWebImageInfo.getImageId());
				jsonObject.putOpt("imgPath", lcbWebImageInfo.getImagePath());
				jsonObject.putOpt("identity", lcbWebImageInfo.getIdentity());
				jsonObject.putOpt("isUploading", lcbWebImageInfo.isUploading());
				jsonObject.putOpt("isUploaded", lcbWebImageInfo.isUploaded());
				jsonObject.putOpt("isFailed", lcbWebImageInfo.isFailed());
				jsonObject.putOpt("serverKey", lcbWebImageInfo.getServerKey());
				jsonObject.putOpt("response", lcbWebImageInfo.getResponse());
				prefs.edit().putString(lcbWebImageInfo.getImageId(), jsonObject.toString()).apply();
				Logger.logError("H5CarAccidentPlugin 已保存一张图片信息:" + jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for an empty id, a missing prefs, or an id with no record. If a field such as
	 * serverKey is absent, its getter throws and the exception is caught. The partly filled object
	 * is still returned, with only the fields read before that point set.
	 */
	private LCBWebImageInfo getSelectedImageInfoById(String imgId) {
		if (StringUtils.isNotEmpty(imgId) && null != prefs) {
			String selectedImageInfoStr = prefs.getString(imgId, "");
			if (StringUtils.isNotEmpty(selectedImageInfoStr)) {
				Logger.logError("getSelectedImageInfoById:读取一条历史记录:" + selectedImageInfoStr);
				LCBWebImageInfo lcbWebImageInfo = null;
				try {
					lcbWebImageInfo = new LCBWebImageInfo();
					JSONObject jsonObject = new JSONObject(selectedImageInfoStr);
					lcbWebImageInfo.setImageId(jsonObject.getString("imgId"));
					lcbWebImageInfo.setImagePath(jsonObject.getString("imgPath"));
					lcbWebImageInfo.setIdentity(jsonObject.getString("identity"));
					lcbWebImageInfo.setIsUploading(jsonObject.getBoolean("isUploading"));
					lcbWebImageInfo.setIsUploaded(jsonObject.getBoolean("isUploaded"));
					lcbWebImageInfo.setIsFailed(jsonObject.getBoolean("isFailed"));
					lcbWebImageInfo.setServerKey(jsonObject.getString("serverKey"));
					lcbWebImageInfo.setResponse(jsonObject.getJSONObject("response"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return lcbWebImageInfo;
			}
		}
		return null;
	}

	/**
	 * 更新图片信息（比如上传状态）
	 */
	public void updateImageInfo(LCBWebImageInfo lcbWebImageInfo) {
		// Only images that already have a record, written by saveSelectedImageInfo, are updated;
		// others are ignored. Here put is used instead of putOpt, so a null server key or response
		// removes that field from the record.
		if (null != lcbWebImageInfo && null != prefs) {
			String selectedImageInfoStr = prefs.getString(lcbWebImageInfo.getImageId(), "");
			if (StringUtils.isNotEmpty(selectedImageInfoStr)) {
				try {
					JSONObject jsonObject = new JSONObject(selectedImageInfoStr);
					jsonObject.put("isUploading", lcbWebImageInfo.isUploading());
					jsonObject.put("isUploaded", lcbWebImageInfo.isUploaded());
					jsonObject.put("isFailed", lcbWebImageInfo.isFailed());
					jsonObject.put("serverKey", lcbWebImageInfo.getServerKey());
					jsonObject.put("response", lcbWebImageInfo.getResponse());
					prefs.edit().putString(lcbWebImageInfo.getImageId(), jsonObject.toString()).apply();
					Logger.logError("updateImageInfo:更新一条历史记录:" + jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void removeSelectedImageInfo(String imgId) {
		if (StringUtils.isNotEmpty(imgId) && null != prefs) {
			prefs.edit().remove(imgId).apply();
		}
	}

	/**
	 * 读取初始保存的图片数据
	 */
	private String getInitImagePickData() {
		if (null != prefs) {
			return prefs.getString(INIT_IMAGE_PICK_DATA_KEY, "");
		} else {
			return null;
		}
	}

	/**
	 * 保存初始的文件ids
	 */
	private void saveInitFilesIds(String fileidsStr) {
		// An empty string is not written, so the previously stored ids stay in place.
		if (null != prefs && !StringUtils.isEmpty(fileidsStr)) {
			editor = prefs.edit();
			editor.putString(INIT_FILES_IDS_KEY, fileidsStr);
			editor.apply();
		}
	}

	/**
	 * 读取最后一次上传操作的结果状态
	 */
	private String getLatestUploadFileState() {
		if (null != prefs) {
			return prefs.getString(LATEST_UPLOAD_FILE_STATE_KEY, "");
		} else {
			return "";
		}
	}

	/**
	 * 读取初始保存的文件ids
	 */
	private String getInitFilesIds() {
		if (null != prefs) {
			return prefs.getString(INIT_FILES_IDS_KEY, "");
		} else {
			return null;
		}
	}

	/**
	 * 解析图片集合
	 */
	private ArrayList<FilesModel> parseFilesModels(String str) {
		ArrayList<FilesModel> filesModels = null;
		if (StringUtils.isEmpty(str)) {
			return null;
		} else {
			filesModels = new ArrayList<FilesModel>();
			try {
				JSONArray jsonArray = new JSONArray(str);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonImg = jsonArray.optJSONObject(i);
					if (jsonImg.has(FilesModel.keyFileId)) {
						FilesModel filesModel = new FilesModel();
						filesModel.setImagetype(jsonImg.optString(FilesModel.keyFileId));
						filesModel.setFileid(jsonImg.optString(FilesModel.keyFileId));
						filesModel.setIsUse(jsonImg.optBoolean(FilesModel.keyIsUse));
						filesModels.add(filesModel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filesModels;
	}

	/**
	 * 更新集合模型的属性状态
	 */
	public void updateFileState(String imagetype, Boolean isUse) {
		if (!StringUtils.isEmpty(imagetype) && null != filesModels && filesModels.size() > 0) {
			for (int i = 0; i < filesModels.size(); i++) {
				FilesModel filesModel = filesModels.get(i);
				if (imagetype.equals(filesModel.getImagetype())) {
					filesModel.setFileid(imagetype);
					filesModel.setIsUse(isUse);
					break;
				}
			}

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < filesModels.size(); i++) {
				FilesModel filesModel = filesModels.get(i);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.putOpt(FilesModel.keyFileId, filesModel.getFileid());
					jsonObject.putOpt(FilesModel.keyIsUse, filesModel.getIsUse());
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (jsonArray.length() > 0) {
				saveInitFilesIds(jsonArray.toString());
			}

		}
	}

	/**
	 * 还原上一次数据
	 */
	private void restoreFilesModels() {
		// Reads the stored string before the list is reset, and then rebuilds the list. Each
		// updateFileState call rewrites storage with the models added so far, so after the loop
		// storage again holds every parsed entry. If nothing parses, the list stays empty and
		// storage is left as it was.
		String str = getInitFilesIds();
		resetFilesModels();
		try {
			ArrayList<FilesModel> filesModels = parseFilesModels(str);
			if (null != filesModels && filesModels.size() > 0) {
				for (int i = 0; i < filesModels.size(); i++) {
					FilesModel filesModel = filesModels.get(i);
					if (null != filesModel) {
						this.filesModels.add(filesModel);
						updateFileState(filesModel.getFileid(), filesModel.getIsUse());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地存储中读取最后一次的上传结果状态
	 */
	private void loadLatestUploadFileState() {
		latestUploadFileState = getLatestUploadFileState();
	}

	/**
	 * 初始化模型集合
	 */
	private void resetFilesModels() {
		filesModels = new ArrayList<FilesModel>();
	}

	/**
	 * 还原初始保存的图片数据到缓存
	 */
	public void restoreInitImagePickData() {
		// 还原图片上传文件状态
		restoreFilesModels();
		// 初始化上传文件时的结果
		loadLatestUploadFileState();
		// 还原图片信息
		if (needsInit) {
			// The flag is cleared before parsing, so a corrupt stored array is not retried on
			// later calls. If parsing fails, savedImageData keeps its previous contents.
			needsInit = false;
			String dataStr = getInitImagePickData();
			if (!StringUtils.isEmpty(dataStr)) {
				try {
					savedImageData = new JSONArray(dataStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != savedImageData && savedImageData.length() > 0) {
					for (int i = 0; i < savedImageData.length(); i++) {
						try {
							JSONObject jsonObj = (JSONObject) savedImageData.get(i);
							String imagetype = jsonObj.optString(KEY_IMAGE_TYPE);
							String identity = jsonObj.optString(KEY_IMAGE_IDENTITY);
							String filePath = jsonObj.optString(KEY_LOCAL_FILE_PATH);
							// Entries without a local path are skipped. Entries with the same
							// image type share one model in uploadModels, and the last such entry
							// sets its fields.
							if (!StringUtils.isEmpty(filePath)) {
								CarAccUploadViewModel model = uploadModels.get(imagetype);
								if (null == model) {
									model = new CarAccUploadViewModel();
									uploadModels.put(imagetype, model);
								}
								if (null != model) {
									model.setImagetype(imagetype);
									model.setTitle(imagetype);
									model.setIdentity(identity);
									model.setLocalFilePath(BitmapUtil.getLocalPath(filePath));
									pendingModels.add(model);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 创建一个选择图片的Handler
	 */
	public H5Plugin.JsHandler createImagePickHandler() {
		return new H5Plugin.JsHandler() {

			@Override
			public void handle(Object data, H5Plugin.JsCallback responseCallback) {
				int maxCountAllowed = 0;
				try {
					// With null data, pickerType keeps its value from the previous request.
					if (null != data) {
						data = new JSONObject(data.toString());
						pickerType = ((JSONObject) data).optString("type");
						maxCountAllowed = ((JSONObject) data).optInt("maxCountAllowed");
					}
				} catch (Exception e) {
					// A parse failure leaves maxCountAllowed at 0, which the next check turns into
					// 1.
					pickerType = "";
					e.printStackTrace();
				}

				pickCallback = responseCallback;
				// A missing or zero maxCountAllowed becomes a single-image pick. Negative values
				// are passed on unchanged.
				if (maxCountAllowed == 0) {
					maxCountAllowed = 1;
				}
				GlobalImageHandler.getInstance().pickImage(pickerType, maxCountAllowed);
			}
		};
	}

	/**
	 * 创建一个查看大图的Handler
	 */
	public H5Plugin.JsHandler createImagePreviewHandler() {
		return new H5Plugin.JsHandler() {

			@Override
			public void handle(Object data, H5Plugin.JsCallback responseCallback) {
				if (null != data) {
					try {
						Logger.logError("H5CarAccidentPlugin 大图浏览事故车图片 " + data.toString());
						data = new JSONObject(data.toString());
						currentImageIndex = ((JSONObject) data).optInt("currentImageIndex");
						// optJSONArray returns null when images is absent, and in that case
						// showImagePreview does nothing.
						images = ((JSONObject) data).optJSONArray("images");
						// 打开预览界面
						showImagePreview(currentImageIndex, images);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				deleteCallback = responseCallback;
			}

		};
	}

	/**
	 * 预览选择的图片
	 */
	public void showImagePreview(int position, JSONArray images) {
		if (null != images && images.length() > 0) {
			Activity context = BaseApplication.getInstance().getCurrentActivity();
			ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
			String imgId = "";
			String thumbUrl = "";

			for (int i = 0; i < images.length(); i++) {
				try {
					JSONObject jsonObject = (JSONObject) images.get(i);
					if (jsonObject.has("id")) {
						imgId = jsonObject.optString("id");
					} else {
						imgId = "";
					}
					if (jsonObject.has("url")) {
						thumbUrl = jsonObject.optString("url");
					} else {
						thumbUrl = "";
					}
					if (StringUtils.isEmpty(imgId) || "null".equals(imgId)) {
						if (!StringUtils.isEmpty(thumbUrl)) {
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.url = thumbUrl;
							list.add(imageInfo);
						}
					} else {
						if (!StringUtils.isEmpty(imgId)) {
							LCBImageProvider imageProvider = LCBImageProvider.getInstance();
							if (imageProvider.containsKey(imgId)) {
								LCBWebImageInfo webImgInfo = imageProvider.get(imgId);
								if (null != webImgInfo) {
									String imgPath = webImgInfo.getImagePath();
									ImageInfo imageInfo = new ImageInfo();
									imageInfo.url = imgPath;
									list.add(imageInfo);
								}
							} else {
								deletedIds.put(imgId);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The preview is opened only if at least one image resolved. position is passed as
			// given.
			if (list.size() > 0) {
				Intent intent;
				intent = new Intent(context, LCPreviewImageActivity.class);
				intent.putExtra("data", list);
				intent.putExtra("index", position);
				intent.putExtra("buinessType", 2);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 返回需要删除的ids
	 */
	public void notifyDeletedImages() {
		JSONObject jsonObj = null;
		try {
			if (null != deletedIds && null != deleteCallback) {
				jsonObj = new JSONObject();
				JSONObject dataObj = new JSONObject();
				dataObj.putOpt("delete", deletedIds);

				jsonObj.put("state", "success");
				jsonObj.put("data", dataObj);
				// The string is built only for the log line below.
				String json = jsonObj.toString();
				deleteCallback.respond(jsonObj, true);
				Logger.logError("showImagePickerCallback: " + json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理选择的图片的文件路径
	 */
	public void handleSelectedImages(List<ImageItem> images) {
		JSONObject resultJson = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (ImageItem imageItem : images) {
			Uri localUri;
			if (imageItem.path.startsWith("file:")) {
				localUri = Uri.parse(imageItem.path);
			} else {
				localUri = Uri.parse("file://" + imageItem.path);
			}
			handleSelectImageItem(pickerType, Base64.encodeToString(imageItem.thumbBmp, Base64.DEFAULT),
					BitmapUtil.getLocalPath(localUri.getPath()), jsonArray);
		}

		// An item that failed inside handleSelectImageItem has already answered pickCallback with
		// failure. This batch response is still sent afterwards.
		if (null != pickCallback) {
			try {
				resultJson.put("state", "success");
				resultJson.put("data", jsonArray);
				pickCallback.respond(resultJson, true);
			} catch (JSONException e) {
				e.printStackTrace();
				callbackFailure(pickCallback);
			}
		}
	}

	/**
	 * 处理选择的单张图片
	 */
	public void handleSelectImageItem(String imagetype, String imageData, String localFilePath, JSONArray array) {
		Logger.logError("H5CarAccidentPlugin handleSelectImageItem imageData=" + imageData);
		if (StringUtils.isEmpty(imageData) || StringUtils.isEmpty(localFilePath)) {
			if (null != pickCallback) {
				callbackFailure(pickCallback);
			}
		} else {
			// The id combines a random UUID with a digest of the path string. Picking the same
			// file twice therefore gives two distinct ids, while the provider's identity, which is
			// the digest alone, stays the same.
			final String hashImg = Md5Util.bytesMd5(localFilePath.getBytes());
			final String imageIdentity = UUID.randomUUID().toString() + "_" + hashImg;
			Logger.logError("H5CarAccidentPlugin imageIdentity=" + imageIdentity);

			LCBWebImageInfo webImgInfo = new LCBWebImageInfo();
			webImgInfo.setImageId(imageIdentity);
			webImgInfo.setImagePath(localFilePath);
			webImgInfo.setIdentity(hashImg);
			LCBImageProvider.getInstance().put(imageIdentity, webImgInfo);
			// 保存图片信息
			saveSelectedImageInfo(webImgInfo);

			CarAccUploadViewModel uploadModel = new CarAccUploadViewModel();
			// A new model replaces whatever model this image type held in uploadModels. The older
			// model stays in pendingModels until it is deleted, so every pick is persisted.
			uploadModels.put(imagetype, uploadModel);
			latestUploadFileState = ""; // 在内存中定义这次上传动作的结果状态
			uploadModel.clear();
			uploadModel.setImagetype(imagetype);
			uploadModel.setIdentity(imageIdentity);
			uploadModel.setImageData(DATA_URL_PREFIX + imageData);
			uploadModel.setIsUploadSucc(false);
			uploadModel.setIsShow(true);
			uploadModel.setLocalFilePath(BitmapUtil.getLocalPath(localFilePath));

			// Starts filling the model's upload bytes through BitmapUtil's callback. The model is
			// added and persisted right away, without waiting for that callback.
			loadImageBytes(imagetype, uploadModel.getLocalFilePath(), uploadModel);
			pendingModels.add(uploadModel);

			// 保存上传的图片信息
			saveInitImagePickData(pendingModels);

			if (null != array) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id", imageIdentity);
					jsonObject.put("thumbUrl", DATA_URL_PREFIX + imageData);
					array.put(jsonObject);
					Logger.logError("H5CarAccidentPlugin jsonObject="+array.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					if (null != pickCallback) {
						callbackFailure(pickCallback);
					}
				}
			}
		}
	}

	/**
	 * 处理单张选择图片的数据
	 */
	public void handleSelectImagePickerData(String imagetype, String imageData, String localFilePath) {
		Logger.logError("H5CarAccidentPlugin handleSelectImagePickerData imagetype=" + imagetype + ", localFilePath="
				+ localFilePath);
		if (StringUtils.isEmpty(imageData) || StringUtils.isEmpty(localFilePath)) {
			if (null != pickCallback) {
				callbackFailure(pickCallback);
			}
		} else {
			final String hashImg = Md5Util.bytesMd5(localFilePath.getBytes());
			// The id is the image type plus the path digest, so picking the same path for the same
			// type again reproduces the id. This overwrites the provider entry and the stored
			// record.
			final String imageIdentity = imagetype + "_" + hashImg;

			LCBWebImageInfo webImgInfo = new LCBWebImageInfo();
			webImgInfo.setImageId(imageIdentity);
			webImgInfo.setImagePath(localFilePath);
			webImgInfo.setIdentity(imageIdentity);
			LCBImageProvider.getInstance().put(imageIdentity, webImgInfo);
			// 保存图片信息
			saveSelectedImageInfo(webImgInfo);

			CarAccUploadViewModel uploadModel = new CarAccUploadViewModel();
			uploadModels.put(imagetype, uploadModel);
			latestUploadFileState = ""; // 在内存中定义这次上传动作的结果状态
			uploadModel.clear();
			uploadModel.setImagetype(imagetype);
			uploadModel.setTitle(imagetype);
			uploadModel.setIdentity(imageIdentity);
			uploadModel.setImageData(DATA_URL_PREFIX + imageData);
			uploadModel.setIsUploadSucc(false);
			uploadModel.setIsShow(true);
			uploadModel.setLocalFilePath(BitmapUtil.getLocalPath(localFilePath));

			loadImageBytes(imagetype, uploadModel.getLocalFilePath(), uploadModel);

			pendingModels.add(uploadModel);

			// 保存上传的图片信息
			saveInitImagePickData(pendingModels);

			notifySelectImageSuccess(imageIdentity, imageData);
		}
	}

	/**
	 * 从文件中加载字节数组到字段
	 */
	private void loadImageBytes(String imagetype, String localFilePaths, final CarAccUploadViewModel uploadModel) {
		if (null == localFilePaths || null == uploadModel) {
			return;
		} else {
			Logger.logError("H5CarAccidentPlugin imagetype " + imagetype + " localFilePaths " + localFilePaths);
			BitmapUtil.loadBitmap(activity, Uri.parse(BitmapUtil.getLocalPath(localFilePaths)),
					new BitmapUtil.LoadCallback() {

						@Override
						public void onLoaded(String imagePath, CarAccUploadViewModel model) {
							if (null != imagePath) {
								// 保存图片字节数据
								uploadModel.setToByteImageServerData(Base64.decode(imagePath, Base64.DEFAULT));
							}
						}
					}, uploadModel);

		}
	}

	/**
	 * When a pick request is waiting, it is answered with
	 * {"state":"success","data":{"id","thumbUrl"}}. All of selectedImageIds is cleared, but only
	 * if it contained this id. With no stored callback, only the "ue" picker type does anything:
	 * it uploads this single image at once, using the stored user token and the pick tag "9".
	 */
	private void notifySelectImageSuccess(String imgId, String imageData) {
		if (StringUtils.isEmpty(imgId) || StringUtils.isEmpty(imageData)) {
			return;
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				JSONObject dataObj = new JSONObject();
				dataObj.put("id", imgId);
				dataObj.put("thumbUrl", DATA_URL_PREFIX + imageData);

				jsonObject.put("state", "success");
				jsonObject.put("data", dataObj);
				Logger.logError("succSelectImagePickerCallback " + jsonObject.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (null != pickCallback) {
				pickCallback.respond(jsonObject, true);
				if (null != selectedImageIds && selectedImageIds.containsKey(imgId)) {
					selectedImageIds.clear();
				}
			} else {
				if ("ue".equals(pickerType)) {
					GlobalImageHandler.getInstance().setPickTag("9");
					userToken = LocalUserInfoStorage.getUserToken();
					// 直接上传选择的图片
					JSONArray imgIds = new JSONArray();
					imgIds.put(imgId);
					uploadImages(imgIds);
				}
			}
		}
	}

	/**
	 * 创建一个删除图片的Handler
	 */
	public H5Plugin.JsHandler createDeleteImageHandler() {
		return new H5Plugin.JsHandler() {
			@Override
			public void handle(Object data, H5Plugin.JsCallback responseCallback) {
				if (null != data) {
					try {
						Logger.logError("H5CarAccidentPlugin 删除事故车照片 " + data.toString());
						data = new JSONObject(data.toString());
						String imgId = ((JSONObject) data).getString("id");
						deleteImage(imgId, responseCallback);
						removeSelectedImageInfo(imgId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 清除图片
	 */
	public void deleteImage(String imgId, H5Plugin.JsCallback responseCallback) {
		if (!StringUtils.isEmpty(imgId)) {
			if (null != uploadModels && uploadModels.size() > 0) {
				String key = imgId;
				if (!uploadModels.containsKey(key)) {
					for (Map.Entry<String, CarAccUploadViewModel> entry : uploadModels.entrySet()) {
						if (imgId.equals(entry.getValue().getIdentity())) {
							key = entry.getKey();
							break;
						}
					}
				}
				if (uploadModels.containsKey(key)) {
					CarAccUploadViewModel carAccUploadViewModel = uploadModels.get(key);
					if (pendingModels.contains(carAccUploadViewModel)) {
						pendingModels.remove(carAccUploadViewModel);
						// 保存上传的图片信息
						saveInitImagePickData(pendingModels);
						updateFileState(key, false);
					}
					uploadModels.put(key, new CarAccUploadViewModel());
				}
			}
			// Success is sent for any non-empty id, even if nothing matched. An empty id gets no
			// response at all.
			callbackSuccess(responseCallback);
		}
	}

	/**
	 * 创建一个上传图片的Handler
	 */
	public H5Plugin.JsHandler createUploadImageHandler() {
		return new H5Plugin.JsHandler() {
			H5CarAccidentPlugin plugin;
			{
				plugin = H5CarAccidentPlugin.getInstance();
			}
			@Override
			public void handle(Object data, H5Plugin.JsCallback responseCallback) {
				if (null != data) {
					try {
						Logger.logError("H5CarAccidentPlugin 上传图片 " + data.toString());
						// uploadCallback is stored here, but this handler does not answer it.
						uploadCallback = responseCallback;
						JSONObject jsonObj = new JSONObject(data.toString());
						JSONArray jsonArray = jsonObj.optJSONArray("files");
						userToken = jsonObj.optString("userToken");
						bucketType = jsonObj.optString("bucketType");
						Logger.logError("bucketType="+bucketType);
						// The request's bucketType is passed on as the image handler's pick tag
						// before uploading.
						GlobalImageHandler.getInstance().setPickTag(bucketType);
						uploadImages(jsonArray);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 上传图片
	 */
	private void uploadImages(JSONArray jsonArray) {
		ArrayList<LCBWebImageInfo> images = new ArrayList<LCBWebImageInfo>();
		if (null != jsonArray && jsonArray.length() > 0) {
			Logger.logError("H5CarAccidentPlugin 上传图片:" + jsonArray.toString());
			LCBImageProvider imageProvider = LCBImageProvider.getInstance();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				String entity = jsonArray.optString(i);
				if (!StringUtils.isEmpty(entity)) {
					LCBWebImageInfo lcbWebImageInfo = imageProvider.get(entity);
					if (null != lcbWebImageInfo) {
						images.add(lcbWebImageInfo);
					} else {
						images.add(getSelectedImageInfoById(entity));
					}
				}
			}
			QiNiuImageManager.getInstance().saveImageInfos(images, userToken);
		}
	}

	/**
	 * 回调成功
	 */
	private void callbackSuccess(H5Plugin.JsCallback callback) {
		H5Plugin.JsCallback callbackImpl = callback;
		callbackImpl.respond(null, true);
	}

	/**
	 * 回调失败
	 */
	private void callbackFailure(H5Plugin.JsCallback callback) {
		H5Plugin.JsCallback callbackImpl = callback;
		callbackImpl.respond(null, false);
	}
}
