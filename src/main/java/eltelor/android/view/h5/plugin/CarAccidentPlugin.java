/*
 * Bridges H5 page requests for car accident photos to native picking, preview, upload and delete,
 * through one shared instance whose in-memory state mirrors a private SharedPreferences file. The
 * JsHandler factories store each page's JsCallback and start native work. The public select
 * methods and onImagesPicked then turn chosen files into two things: LCBWebImageInfo records,
 * cached in LCBImageProvider and saved under their image id, and CarAccUploadViewModel entries
 * keyed by image type. Upload resolves ids from that cache or from preferences before passing them
 * to ImageUploader, and delete removes a model, rewrites the persisted lists and answers success.
 * init rebuilds file flags and picked models from preferences during construction, so prefs must
 * be set before the instance is created.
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
import eltelor.android.view.h5.plugin.H5Plugin.JsCallback;
import eltelor.android.view.h5.plugin.H5Plugin.JsHandler;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.image.LCPreviewImageActivity;
import eltelor.android.view.h5.widget.image.model.ImageInfo;
import eltelor.android.view.imageupload.ImageUploader;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.imagepicker.model.ImageItem;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.manager.Impl.ImageProvider.LCBImageProvider;
import eltelor.android.view.model.CarAccUploadTokenModel;
import eltelor.android.view.model.CarAccUploadViewModel;
import eltelor.android.view.model.FilesModel;
import eltelor.android.view.model.LCBWebImageInfo;
import eltelor.android.view.upload.UploadResultFactory;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared plugin: getInstance creates it lazily, and every handler it returns works on the
 * same fields, so picks, previews, uploads and deletes from separate page calls see one another's
 * state.
 */
public class CarAccidentPlugin extends H5BasePlugin {

    public static final String LOG_TAG = "H5CarAccidentPlugin";

    /**
     * Key names inside each entry of the pick-data array written by saveInitImagePickData and read
     * back by init; changing one makes init read empty strings from entries saved before the
     * change.
     */
    private static String keyImageType = "keyImagetype";
    private static String keyLocalFilePath = "keyKlocalFilePath";

    private static String keyImageIdentity = "keyImageIdentity";

    /**
     * Prepended to raw base64 text to form the thumbUrl sent to the page and the image data kept
     * on each model.
     */
    public static final String BASE64_PREFIX = "data:image/png;base64,";
    /**
     * Fixed preference keys for the pick-data array, the file-id list and the last upload state;
     * every other key in prefs is an image id holding one saved LCBWebImageInfo record.
     */
    private static final String INIT_IMAGE_PICK_DATA_KEY = "initimagepickdatakey";
    private static final String INIT_FILES_IDS_KEY = "initfilesidskey";
    private static final String LATEST_UPLOAD_FILE_STATE_KEY = "latestuploadfilestate";

    /**
     * Opened in getInstance before the constructor runs, because init reads from it during
     * construction.
     */
    private static SharedPreferences prefs;

    private static CarAccidentPlugin instance;

    /**
     * Restored from prefs by init and reset to an empty string whenever a new image is selected.
     */
    public static String latestUploadFileState = "";

    /**
     * Field initializers such as initialized and uploadModels run before this body, so init starts
     * from empty collections and a true flag when it restores from prefs.
     */
    private CarAccidentPlugin() {
        currentActivity = BaseApplication.getInstance().getCurrentActivity();
        init();
    }

    /**
     * Lazily creates the one instance; prefs is assigned first so that the constructor's call to
     * init can already read saved data.
     */
    public static CarAccidentPlugin getInstance() {
        if (null == instance) {
            prefs = BaseApplication.getInstance().getSharedPreferences("initImagePickData", Context.MODE_PRIVATE);
            instance = new CarAccidentPlugin();
        }
        return instance;
    }


    /**
     * Lets init rebuild models from saved pick data only on its first run; later init calls only
     * restore file flags and the upload state.
     */
    public Boolean initialized = true;

    /**
     * Every model currently picked; saveInitImagePickData serializes exactly this set, so it must
     * be updated before each save.
     */
    private HashSet<CarAccUploadViewModel> uploadModelSet = new HashSet<>();

    private JSONArray initImagePickArray = new JSONArray();

    /**
     * File ids with in-use flags, restored from prefs and rewritten in full by updateFileModel.
     */
    private ArrayList<FilesModel> fileModels = new ArrayList<>();

    /**
     * Ids seen in previewImages that LCBImageProvider does not hold; entries are only appended,
     * and notifyDeleteResult sends the whole array to the page.
     */
    private JSONArray deletedImages = new JSONArray();

    private String userId = null;

    /**
     * Models keyed by image type; deleteImage replaces an entry with an empty model rather than
     * removing the key.
     */
    public Hashtable<String, CarAccUploadViewModel> uploadModels = new Hashtable<>();
    /**
     * Cleared in full by callImagePickerSuccess once an answered id is among its keys.
     */
    public Hashtable<String, String> pendingImageIds = new Hashtable<>();

    /**
     * Type from the last plain pick request; onImagesPicked uses it as the model key, and
     * callImagePickerSuccess checks it to decide on an immediate upload.
     */
    public String imageType = "";

    public String bucketType = "";

    public int currentImageIndex = 0;

    public JSONArray images = new JSONArray();

    /**
     * Callbacks kept from the latest page request of each kind and answered later when native work
     * finishes; each new request overwrites the previous one.
     */
    public JsCallback imagePickCallback = null;
    public JsCallback previewCallback = null;
    public JsCallback uploadCallback = null;

    private Activity currentActivity = null;


    private SharedPreferences.Editor editor;

    /**
     * Turns the local path into a Uri and asks BitmapUtil to load it; when text arrives, it is
     * base64-decoded into bytes on the model passed here (the captured model, not loadedModel).
     * Null input skips loading, and a null result leaves the model's byte data unchanged.
     */
    private void decodeLocalImage(String imagetype, String localFilePaths, final CarAccUploadViewModel model) {
        if (localFilePaths == null || model == null)
            return;

        Logger.logError(LOG_TAG + " imagetype " + imagetype + " localFilePaths " + localFilePaths);

        BitmapUtil.loadBitmap(currentActivity, Uri.parse(BitmapUtil.getLocalPath(localFilePaths)),
                new BitmapUtil.LoadCallback() {
                    @Override
                    public void onLoaded(String imageData, CarAccUploadViewModel loadedModel) {
                        if (imageData != null) {
                            model.setToByteImageServerData(Base64.decode(imageData, Base64.DEFAULT));
                        }
                    }
                }, model);

    }

    /**
     * Both helpers answer with no payload, only the success flag, and dereference the callback, so
     * callers must pass a non-null one.
     */
    private void notifyFailureCallback(JsCallback callback) {
        callback.respond(null, false);
    }

    private void notifySuccessCallback(JsCallback callback) {
        callback.respond(null, true);
    }

    /**
     * Answers a single pick with {"state":"success","data":{"id","thumbUrl"}}; an empty id or
     * empty data sends nothing. When no pick callback is waiting and imageType is "ue", it instead
     * sets the pick tag and user token and uploads that one id right away.
     */
    private void callImagePickerSuccess(String imageIdentity, String imageData) {

        if (StringUtils.isEmpty(imageIdentity) || StringUtils.isEmpty(imageData)) {
            return;
        }

        JSONObject json = new JSONObject();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", imageIdentity);
            jsonObject.put("thumbUrl", BASE64_PREFIX + imageData);
            json.put("state", "success");
            json.put("data", jsonObject);

            String decode = json.toString();
            Logger.logError("succSelectImagePickerCallback " + decode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imagePickCallback != null) {
            imagePickCallback.respond(json, true);
            // Clears every pending id, not just this one, as soon as the answered id is among
            // them.
            if (this.pendingImageIds != null && this.pendingImageIds.containsKey(imageIdentity)) {
                //用完就清空
                this.pendingImageIds.clear();
            }
        } else {

            if ("ue".equals(this.imageType)) {
                GlobalImageHandler.getInstance().setPickTag("9");
                this.userId = LoginCacheHelper.getUserToken();

                JSONArray arrayIds = new JSONArray();
                arrayIds.put(imageIdentity);
                uploadImages(arrayIds);
            }
        }


    }

    /**
     * Resolves each non-empty id first from the in-memory LCBImageProvider table and otherwise
     * from the record saved in prefs, then hands the whole list and userId to ImageUploader. An id
     * found in neither place adds null to the list. Example: ["a","b"] with only "a" cached gives
     * [cached a, record for b loaded from prefs]. Null or empty input does nothing.
     */
    private void uploadImages(JSONArray imageIdsArray) {
        ArrayList<LCBWebImageInfo> pendingImages = new ArrayList<>();

        if (imageIdsArray != null && imageIdsArray.length() > 0) {
            Logger.logError(LOG_TAG + " 上传图片:" + imageIdsArray.toString());
            Hashtable cache = LCBImageProvider.getInstance();
            //读取imageidentity
            for (int i = 0; i < imageIdsArray.length(); i++) {

                String imageId = imageIdsArray.optString(i);
                if (!StringUtils.isEmpty(imageId)) {
                    LCBWebImageInfo imageInfo = null;
                    imageInfo = (LCBWebImageInfo) cache.get(imageId);
                    if (null != imageInfo) {
                        pendingImages.add(imageInfo);
                    } else {
                        //从本地存储读已选择的照片
                        imageInfo = loadSavedImageInfo(imageId);
                        pendingImages.add(imageInfo);
                    }
                }
            }

            ImageUploader.getInstance().saveImageInfos(pendingImages, this.userId);
        }
    }

    /**
     * Removes the per-image record written by saveSelectedImageInfo; an invalid id or an unopened
     * prefs does nothing.
     */
    private void removeSavedPref(String imageIdentity) {
        if (ResponseUtils.isValid(imageIdentity)) {
            if (null != prefs) {
                prefs.edit().remove(imageIdentity).apply();
            }
        }
    }


    /**
     * Parses the saved file-id list; only objects holding FilesModel.keyFileId become models, and
     * that one value fills both imagetype and fileid, which lets updateFileModel match by id. A
     * parse error or a non-object element ends parsing and returns the models read so far; empty
     * input returns null.
     */
    private ArrayList<FilesModel> parseFileModels(String initIds) {
        if (StringUtils.isEmpty(initIds))
            return null;
        ArrayList<FilesModel> modelArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(initIds);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject.has(FilesModel.keyFileId)) {
                    FilesModel fileModel = new FilesModel();

                    fileModel.setImagetype(jsonObject.optString(FilesModel.keyFileId));
                    fileModel.setFileid(jsonObject.optString(FilesModel.keyFileId));
                    fileModel.setIsUse(jsonObject.optBoolean(FilesModel.keyIsUse));

                    modelArrayList.add(fileModel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return modelArrayList;
    }

    /**
     * Returns an empty string when the key is absent, and null only when prefs is not open.
     */
    private String getInitImagePickData() {
        if (null != prefs) {
            return prefs.getString(INIT_IMAGE_PICK_DATA_KEY, "");
        }
        return null;
    }

    private String getInitFilesIds() {
        if (null != prefs) {
            return prefs.getString(INIT_FILES_IDS_KEY, "");
        }
        return null;
    }

    /**
     * Rebuilds an LCBWebImageInfo from the JSON saved under its id. The object is created before
     * parsing, so a record missing a field (putOpt in saveSelectedImageInfo skips null values)
     * makes getString throw and returns an object filled only up to that field; no record or no
     * prefs returns null.
     */
    private LCBWebImageInfo loadSavedImageInfo(String imageId) {
        LCBWebImageInfo imageInfo = null;
        if (ResponseUtils.isValid(imageId)) {
            if (null != prefs) {
                String strData = prefs.getString(imageId, "");
                if (ResponseUtils.isValid(strData)) {
                    Logger.logError("getSelectedImageInfoById:" + "读取一条历史记录:" + strData);
                    try {
                        imageInfo = new LCBWebImageInfo();
                        JSONObject jsonInfo = new JSONObject(strData);
                        imageInfo.setImageId(jsonInfo.getString("imgId"));
                        imageInfo.setImagePath(jsonInfo.getString("imgPath"));
                        imageInfo.setIdentity(jsonInfo.getString("identity"));
                        imageInfo.setIsUploading(jsonInfo.getBoolean("isUploading"));
                        imageInfo.setIsUploaded(jsonInfo.getBoolean("isUploaded"));
                        imageInfo.setIsFailed(jsonInfo.getBoolean("isFailed"));
                        imageInfo.setServerKey(jsonInfo.getString("serverKey"));
                        imageInfo.setResponse(jsonInfo.getJSONObject("response"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return imageInfo;
    }


    /**
     * Returns an empty string when prefs is not open, unlike the two getters above.
     */
    private String getLatestUploadFileState() {
        if (null != prefs) {
            return prefs.getString(LATEST_UPLOAD_FILE_STATE_KEY, "");
        }
        return "";
    }

    /**
     * Replaces the list rather than clearing it, so restoreInitFiles starts from nothing on every
     * init.
     */
    private void resetFileModels() {
        fileModels = new ArrayList<FilesModel>();
    }

    private void restoreLatestUploadState() {
        latestUploadFileState = getLatestUploadFileState();
    }

    /**
     * Reloads file flags: the list is emptied, and each parsed model is appended and then passed
     * to updateFileModel, which matches it and rewrites the saved array after each addition. With
     * nothing saved, the list stays empty.
     */
    private void restoreInitFiles() {
        String initIds = getInitFilesIds();
        resetFileModels();

        try {
            ArrayList<FilesModel> fileModelArrayList = parseFileModels(initIds);
            if (fileModelArrayList == null || fileModelArrayList.size() <= 0)
                return;

            for (int i = 0; i < fileModelArrayList.size(); i++) {
                FilesModel fileModel = fileModelArrayList.get(i);
                if (null == fileModel)
                    continue;

                fileModels.add(fileModel);
                updateFileModel(fileModel.getFileid(), fileModel.getIsUse());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes type, identity and local path of every model in the set and overwrites the saved
     * pick-data array; an empty set saves "[]" and a null set saves nothing. The loop variable is
     * typed as CarAccUploadTokenModel, a supertype of the set's elements.
     */
    private void saveInitImagePickData(HashSet<CarAccUploadViewModel> uploadModelSet) {
        Logger.logError(LOG_TAG + " saveInitImagePickData ");
        JSONArray imagePickArray = new JSONArray();

        if (uploadModelSet == null) {
            return;
        }

        for (CarAccUploadTokenModel model : uploadModelSet) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.putOpt(keyImageType, model.getImagetype());
                jsonObject.putOpt(keyImageIdentity, model.getIdentity());
                jsonObject.putOpt(keyLocalFilePath, model.getLocalFilePath());

                imagePickArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String imagePickStr = imagePickArray.toString();
        prefs.edit().putString(INIT_IMAGE_PICK_DATA_KEY, imagePickStr).apply();
    }

    /**
     * Empty input or an unopened prefs leaves the stored list untouched.
     */
    private void saveInitFilesIds(String initFileIds) {

        if (prefs == null || StringUtils.isEmpty(initFileIds))
            return;

        editor = prefs.edit();
        editor.putString(INIT_FILES_IDS_KEY, initFileIds);
        editor.apply();
    }


    /**
     * Stores one image as JSON under its image id, the key that loadSavedImageInfo,
     * updateImageInfo and removeSavedPref use; putOpt leaves out null values, so those fields are
     * absent from the record.
     */
    private void saveSelectedImageInfo(LCBWebImageInfo imageInfo) {
        Logger.logError(LOG_TAG + " saveSelectedImageInfo ");

        if (null == imageInfo) return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("imgId", imageInfo.getImageId());
            jsonObject.putOpt("imgPath", imageInfo.getImagePath());
            jsonObject.putOpt("identity", imageInfo.getIdentity());
            jsonObject.putOpt("isUploading", imageInfo.isUploading());
            jsonObject.putOpt("isUploaded", imageInfo.isUploaded());
            jsonObject.putOpt("isFailed", imageInfo.isFailed());
            jsonObject.putOpt("serverKey", imageInfo.getServerKey());
            jsonObject.putOpt("response", imageInfo.getResponse());

            prefs.edit().putString(imageInfo.getImageId(), jsonObject.toString()).apply();
            Logger.logError(LOG_TAG + " " + "已保存一张图片信息:" + jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads capture options from the page and starts a new photograph: idCardType goes in as the
     * first argument, autoDismiss as the second, then base64Included and crop. Missing fields
     * default to 0 or false, and a parse error keeps the fields read before it. The callback is
     * saved so the result can answer the page later, and the global pick listener is cleared
     * before starting.
     */
    public JsHandler createImageInfoCallback() {
        return new JsHandler() {
            @Override
            public void handle(final Object params, final JsCallback callback) {


                boolean showPreview = false;
                boolean isBase64Included = false;
                boolean isCrop = false;
                int loadOriginImage = 0;


                if (null != params) {

                    try {
                        JSONObject jsonObject = new JSONObject(params.toString());

                        Logger.logError("image_info" + jsonObject.toString());

                        loadOriginImage = jsonObject.optInt("idCardType");
                        showPreview = jsonObject.optBoolean("autoDismiss");
                        isBase64Included = jsonObject.optBoolean("base64Included");
                        isCrop =  jsonObject.optBoolean("crop");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }




                }
                CarAccidentPlugin.this.imagePickCallback = callback;

                GlobalImageHandler.getInstance().setPickListener(null);
                GlobalImageHandler.getInstance().startNewPhotograph(loadOriginImage,
                        showPreview,isBase64Included,isCrop);
            }
        };
    }

    /**
     * Sets the flag on the first model whose imagetype matches, then rewrites the whole list to
     * prefs as objects with keyFileId and keyIsUse, even when nothing matched. Example: models
     * a(true) and b(true) with updateFileModel("b", false) save a true, b false. An empty type or
     * an empty list returns without saving.
     */
    public void updateFileModel(String imagetype, Boolean isUse) {
        if (StringUtils.isEmpty(imagetype))
            return;

        if (fileModels == null || fileModels.size() <= 0)
            return;

        for (int i = 0; i < fileModels.size(); i++) {
            FilesModel fileModel = fileModels.get(i);

            if (imagetype.equals(fileModel.getImagetype())) {
                fileModel.setFileid(imagetype);
                fileModel.setIsUse(isUse);
                break;
            }
        }

        JSONArray fileIdsArray = new JSONArray();

        for (int i = 0; i < fileModels.size(); i++) {

            FilesModel fileModel = fileModels.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt(FilesModel.keyFileId, fileModel.getFileid());
                jsonObject.putOpt(FilesModel.keyIsUse, fileModel.getIsUse());

                fileIdsArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (fileIdsArray.length() > 0) {
            saveInitFilesIds(fileIdsArray.toString());
        }
    }


    /**
     * Opens the native preview at the page's currentImageIndex over its images array, storing both
     * in fields; the callback is saved after the preview starts and is answered later by
     * notifyDeleteResult.
     */
    public JsHandler createPreviewCallback() {

        return new JsHandler() {
            @Override
            public void handle(final Object params, final JsCallback callback) {


                if (null != params){

                    JSONObject json;
                    try {
                        Logger.logError(LOG_TAG + " 大图浏览事故车图片 " + params.toString());
                        json = new JSONObject(params.toString());
                        currentImageIndex = json.optInt("currentImageIndex");
                        images = json.optJSONArray("images");
                        previewImages(currentImageIndex,images);
                    } catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
                CarAccidentPlugin.this.previewCallback = callback;


            }
        };
    }

    /**
     * Sends {"state":"success","data":{"delete":[ids]}} to the preview callback with every id
     * collected in deletedImages; without a preview callback, nothing is sent.
     */
    public void notifyDeleteResult() {
        try {

            if (deletedImages != null && previewCallback != null) {
                JSONObject json = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("delete", deletedImages);
                json.put("state", "success");
                json.put("data", jsonObject);
                String decode = json.toString();

                previewCallback.respond(json, true);
                Logger.logError("showImagePickerCallback: " + decode);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges upload status, serverKey and response into the record already saved for this image
     * id, keeping its id, path and identity. With no saved record nothing is written, so
     * saveSelectedImageInfo must have run first.
     */
    public void updateImageInfo(LCBWebImageInfo webImageInfo) {

        if (null == webImageInfo)
            return;

        if (null != prefs) {
            String strData = prefs.getString(webImageInfo.getImageId(), "");
            if (ResponseUtils.isValid(strData)) {

                try {
                    JSONObject jsonObject = new JSONObject(strData);
                    jsonObject.put("isUploading", webImageInfo.isUploading());
                    jsonObject.put("isUploaded", webImageInfo.isUploaded());
                    jsonObject.put("isFailed", webImageInfo.isFailed());
                    jsonObject.put("serverKey", webImageInfo.getServerKey());
                    jsonObject.put("response", webImageInfo.getResponse());
                    prefs.edit().putString(webImageInfo.getImageId(), jsonObject.toString()).apply();
                    Logger.logError("updateImageInfo:" + "更新一条历史记录:" + jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * For an upload request, keeps the callback and reads the files id array and bucketType, which
     * is also set as the pick tag. It then refreshes userId from the login cache, passes the ids
     * to uploadImages, and hands the same params and callback to the handler from
     * UploadResultFactory. Null params do nothing and leave the previous callback in place; a
     * parse error stops before the upload.
     */
    public JsHandler createUploadCallback() {

        return new JsHandler() {
            CarAccidentPlugin plugin = CarAccidentPlugin.getInstance();

            @Override
            public void handle(final Object params, final JsCallback callback) {

                if (params != null) {

                    try {
                        JSONObject json;
                        Logger.logError(LOG_TAG + " 上传图片 " + params.toString());
                        uploadCallback = callback;

                        json = new JSONObject(params.toString());
                        JSONArray localArrayIds = json.optJSONArray("files");
                        bucketType = json.optString("bucketType");
                        Logger.logError("bucketType="+bucketType);
                        GlobalImageHandler.getInstance().setPickTag(bucketType);

                        userId = LoginCacheHelper.getUserToken();

                        uploadImages(localArrayIds);
                        new UploadResultFactory().createUploadHandler().handle(params, uploadCallback);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Deletes the picked image whose id the page sends: findImageType maps that id to its model
     * key before deleteImage runs, then the per-image record is removed from prefs. A missing "id"
     * makes getString throw, so nothing is deleted and the page gets no answer.
     */
    public JsHandler createDeleteCallback() {
        return new JsHandler() {
            @Override
            public void handle(final Object params, final JsCallback callback) {

                if (null != params) {

                    JSONObject json;
                    try {
                        Logger.logError(LOG_TAG + " 删除事故车照片 " + params.toString());
                        json = new JSONObject(params.toString());
                        String identity = json.getString("id");
                        CarAccidentPlugin.this.deleteImage(findImageType(identity), callback);
                        // The page's id is the same value the select methods used as the prefs key
                        // when saving the record.
                        removeSavedPref(identity);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Linear search for the key whose model identity equals the given id; with no match, the id
     * itself is returned and deleteImage tries it as a key. Example: {"front" -> identity
     * "front_x"} maps "front_x" to "front".
     */
    private String findImageType(String identity) {
        for (Map.Entry<String, CarAccUploadViewModel> entry : uploadModels.entrySet()) {
            if (identity.equals(entry.getValue().getIdentity())) {
                return entry.getKey();
            }
        }
        return identity;
    }

    /**
     * Only when the model is both under this key and in the picked set does it remove the model,
     * save the set and mark its file model unused. The key then gets a fresh empty model. Success
     * is sent whenever the type is non-empty, even if nothing matched; an empty type returns
     * without any answer.
     */
    public void deleteImage(String imagetype, JsCallback callback) {

        if (StringUtils.isEmpty(imagetype))
            return;

        if (null != uploadModels && uploadModels.size() > 0 && uploadModels.containsKey(imagetype)) {
            CarAccUploadViewModel tempModel = uploadModels.get(imagetype);
            if (uploadModelSet.contains(tempModel)) {
                //先删除再更新,从删除集合里删除数据,后再保存
                uploadModelSet.remove(tempModel);
                saveInitImagePickData(uploadModelSet);
                updateFileModel(imagetype, false);
            }
            /**
             * 集合中删除完后，再清空缓存中的数据
             */
            uploadModels.put(imagetype, new CarAccUploadViewModel());
        }
        notifySuccessCallback(callback);
    }

    /**
     * Registers one image from a multi-pick. The MD5 of the path bytes becomes the identity, and a
     * random UUID plus "_" plus that MD5 becomes the image id, so picking the same file twice
     * gives two ids. The image is cached and saved under that id. A new model keyed by
     * imageIdentity replaces any earlier one in uploadModels while still being added to
     * uploadModelSet, and {id, thumbUrl} is appended to jsonArray for the caller's batch answer.
     * Empty data or path sends a failure to the pick callback.
     */
    public void handleSelectImageItem(String imageIdentity, String base64Data, String localFilePath, JSONArray jsonArray) {
        Logger.logError(LOG_TAG + " handleSelectImageItem imageData=" + base64Data);

        if (!StringUtils.isEmpty(base64Data) && !StringUtils.isEmpty(localFilePath)) {
            String imagetype = Md5Util.bytesMd5(localFilePath.getBytes());

            String imageData = UUID.randomUUID().toString() + "_" + imagetype;
            Logger.logError(LOG_TAG + " imageIdentity=" + imageData);

            //把图片信息保存到SharePreference里面
            LCBWebImageInfo imageInfo = new LCBWebImageInfo();
            imageInfo.setImageId(imageData);
            imageInfo.setImagePath(localFilePath);
            imageInfo.setIdentity(imagetype);

            //添加到内存缓存中
            LCBImageProvider.getInstance().put(imageData, imageInfo);

            saveSelectedImageInfo(imageInfo);

            //清空数据
            CarAccUploadViewModel model = new CarAccUploadViewModel();
            uploadModels.put(imageIdentity, model);
            latestUploadFileState = "";
            model.clear();
            model.setImagetype(imageIdentity);
            model.setIdentity(imageData);
            model.setImageData(BASE64_PREFIX + base64Data);
            model.setIsUploadSucc(false);
            model.setIsShow(true);
            model.setLocalFilePath(BitmapUtil.getLocalPath(localFilePath));
            decodeLocalImage(imageIdentity, model.getLocalFilePath(), model);
            uploadModelSet.add(model);

            saveInitImagePickData(uploadModelSet);

            if (null != jsonArray) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", imageData);
                    jsonObject.put("thumbUrl", BASE64_PREFIX + base64Data);

                    jsonArray.put(jsonObject);
                    Logger.logError(LOG_TAG + " jsonObject=" + jsonArray.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (imagePickCallback != null) {
                        notifyFailureCallback(imagePickCallback);
                    }
                }
            }

        } else if (imagePickCallback != null) {
            notifyFailureCallback(imagePickCallback);
        }
    }

    /**
     * Registers a single picked image under the id imageType + "_" + MD5 of the path, e.g.
     * "front_<md5>"; the same type and file always give the same id, so re-picking overwrites its
     * cache entry and saved record. Unlike handleSelectImageItem, this id is also the identity and
     * the title is set. The page is answered through callImagePickerSuccess and the saved info is
     * returned; empty data or path answers failure and returns null.
     */
    public LCBWebImageInfo handleSelectImagePickerData(String imageType, String base64Data, String localFilePath) {
        Logger.logError(LOG_TAG + " handleSelectImagePickerData imagetype=" + imageType + ", localFilePath=" + localFilePath);

        if (!StringUtils.isEmpty(base64Data) && !StringUtils.isEmpty(localFilePath)) {
            String imagetype = Md5Util.bytesMd5(localFilePath.getBytes());

            String imageData = imageType + "_" + imagetype;

            //把图片信息保存到SharePreference里面
            LCBWebImageInfo imageInfo = new LCBWebImageInfo();
            imageInfo.setImageId(imageData);
            imageInfo.setImagePath(localFilePath);
            imageInfo.setIdentity(imageData);

            //添加到内存缓存中
            LCBImageProvider.getInstance().put(imageData, imageInfo);

            saveSelectedImageInfo(imageInfo);

            //清空数据
            CarAccUploadViewModel model = new CarAccUploadViewModel();
            uploadModels.put(imageType, model);
            latestUploadFileState = "";
            model.clear();
            model.setImagetype(imageType);
            model.setTitle(imageType);
            model.setIdentity(imageData);
            model.setImageData(BASE64_PREFIX + base64Data);
            model.setIsUploadSucc(false);
            model.setIsShow(true);
            model.setLocalFilePath(BitmapUtil.getLocalPath(localFilePath));
            decodeLocalImage(imageType, model.getLocalFilePath(), model);
            uploadModelSet.add(model);

            saveInitImagePickData(uploadModelSet);

            callImagePickerSuccess(imageData, base64Data);
            return imageInfo;

        } else {
            if (imagePickCallback != null) {
                notifyFailureCallback(imagePickCallback);
            }
            return null;
        }
    }

    /**
     * Handles a batch from the picker: each item's thumbnail bytes are base64-encoded and passed
     * with its local path to handleSelectImageItem under the current imageType, collecting {id,
     * thumbUrl} entries. One answer {"state":"success","data":[...]} then goes to the pick
     * callback, if one is set.
     */
    public void onImagesPicked(List<ImageItem> images) {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < images.size(); i++){
            ImageItem imageItem = images.get(i);
            String path = imageItem.path;

            String uriStr = path;
            if (!path.startsWith("file:")) {
                uriStr = "file://" + path; //这里做微调兼容了一些非url格式的输入。
            }

            Uri imageUri = Uri.parse(uriStr);

            String imageData = Base64.encodeToString(imageItem.thumbBmp, Base64.DEFAULT);
            handleSelectImageItem(imageType, imageData, BitmapUtil.getLocalPath(imageUri.getPath()), jsonArray);

        }
        if (imagePickCallback != null) {
            try {
                json.put("state", "success");
                json.put("data", jsonArray);

                imagePickCallback.respond(json, true);
            } catch (JSONException e) {
                e.printStackTrace();
                notifyFailureCallback(imagePickCallback);
            }
        }
    }

    /**
     * Builds the preview list from the page's entries. An entry with no id (or the text "null")
     * uses its url, and an id held in LCBImageProvider uses that cached local path; an id not
     * cached is appended to deletedImages instead of shown. A non-object entry throws inside the
     * loop and is skipped. The activity starts only if at least one image was found, with current
     * passed as given even when earlier entries were skipped.
     */
    public void previewImages(int current,JSONArray jsonArray){
        if (null != jsonArray && jsonArray.length() > 0) {
            Activity activity = BaseApplication.getInstance().getCurrentActivity();
            ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject;
                ImageInfo imageInfo;
                try {
                    jsonObject = (JSONObject)jsonArray.get(i);
                    String identity = jsonObject.has("id") ? jsonObject.optString("id") : "";
                    String imagePath = jsonObject.has("url") ? jsonObject.optString("url") : "";
                    if (StringUtils.isEmpty(identity) || "null".equals(identity)) {
                        if (!StringUtils.isEmpty(imagePath)) {
                            imageInfo = new ImageInfo();
                            imageInfo.url = imagePath;
                            imageInfos.add(imageInfo);
                        }
                    } else {
                        if (!StringUtils.isEmpty(identity)) {
                            Hashtable cachedImages = LCBImageProvider.getInstance();
                            if (cachedImages.containsKey(identity)) {
                                LCBWebImageInfo webImageInfo = (LCBWebImageInfo) cachedImages.get(identity);
                                if (null != webImageInfo) {
                                    String localImagePath = webImageInfo.getImagePath();

                                    imageInfo = new ImageInfo();
                                    imageInfo.url = localImagePath;
                                    imageInfos.add(imageInfo);
                                }
                            } else {
                                //远程图片的值放进缓存里面，如果有变化表明需要删除
                                deletedImages.put(identity);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (imageInfos.size() > 0) {
                Intent intent = new Intent(activity, LCPreviewImageActivity.class);
                intent.putExtra("data", imageInfos);
                intent.putExtra("index", current);
                intent.putExtra("buinessType", 2);
                activity.startActivity(intent);
            }

        }
    }

    /**
     * Restores saved state: file flags and the last upload state on every call, then, only the
     * first time, one model per saved pick-data entry that has a local path. A model already under
     * the same type is reused; otherwise one is created and stored. Each gets type, title,
     * identity and path and joins uploadModelSet, but no image data or decoded bytes. Unparseable
     * saved data leaves the array empty, so nothing is restored.
     */
    public void init() {
        restoreInitFiles();

        restoreLatestUploadState();

        if (initialized){
            initialized = false;

            String initData = getInitImagePickData();
            // The flag is already false here, so later init calls do not retry even when nothing
            // was saved.
            if (StringUtils.isEmpty(initData)) return;

            try {
                initImagePickArray = new JSONArray(initData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (initImagePickArray == null || initImagePickArray.length() <= 0){
                return;
            }

            for (int i = 0; i < initImagePickArray.length(); i++) {

                try {
                    JSONObject jsonObject = (JSONObject) initImagePickArray.get(i);
                    String imagetype = jsonObject.optString(keyImageType);
                    String imageIdentity = jsonObject.optString(keyImageIdentity);
                    String localFilePaths = jsonObject.optString(keyLocalFilePath);

                    if (StringUtils.isEmpty(localFilePaths)){
                        continue;
                    }
                    CarAccUploadViewModel model = uploadModels.get(imagetype); //必须用imagetype才能找出model
                    if (model == null){
                        model = new CarAccUploadViewModel();
                        uploadModels.put(imagetype, model);
                    }
                    if (model != null){
                        model.setImagetype(imagetype);
                        model.setTitle(imagetype);
                        model.setIdentity(imageIdentity);
                        model.setLocalFilePath(BitmapUtil.getLocalPath(localFilePaths));
                        uploadModelSet.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Registers an image under an id the caller supplies, used as both image id and identity, and
     * keys its model by imagetype like the other select methods. Only localFilePath is required:
     * base64Data is concatenated as it is, and no page callback is answered either way.
     */
    public void handleSelectImageWithId(String identityId, String imagetype, String base64Data, String localFilePath) {
        Logger.logError(LOG_TAG + " handleSelectImagePickerData imagetype=" + imagetype + ", localFilePath=" + localFilePath);

        if (!StringUtils.isEmpty(localFilePath)) {

            //把图片信息保存到SharePreference里面
            LCBWebImageInfo imageInfo = new LCBWebImageInfo();
            imageInfo.setImageId(identityId);
            imageInfo.setImagePath(localFilePath);
            imageInfo.setIdentity(identityId);

            //添加到内存缓存中
            LCBImageProvider.getInstance().put(identityId, imageInfo);

            saveSelectedImageInfo(imageInfo);

            //清空数据
            CarAccUploadViewModel model = new CarAccUploadViewModel();
            uploadModels.put(imagetype, model);
            latestUploadFileState = "";
            model.clear();
            model.setImagetype(imagetype);
            model.setTitle(imagetype);
            model.setIdentity(identityId);
            model.setImageData(BASE64_PREFIX + base64Data);
            model.setIsUploadSucc(false);
            model.setIsShow(true);
            model.setLocalFilePath(BitmapUtil.getLocalPath(localFilePath));
            decodeLocalImage(imagetype, model.getLocalFilePath(), model);
            uploadModelSet.add(model);

            saveInitImagePickData(uploadModelSet);

        }

    }

    /**
     * Chooses between two pick flows from the request. With a "crop" field, it shows the
     * action-sheet dialog with imageUrl, or IDType when imageUrl is empty, and clears the plugin's
     * imageType; otherwise "type" becomes imageType and the plain picker opens. A maxCountAllowed
     * of 0 or absent becomes 1. Examples: {"type":"front"} calls pickImage("front", 1);
     * {"crop":true,"IDType":"id"} calls showPickDialog(true, 1, "id").
     */
    public JsHandler createImagePickCallback() {
        return new JsHandler() {
            @Override
            public void handle(final Object params, final JsCallback callback) {

                boolean showActionSheet = false;
                boolean isCrop = false;
                String url = "";
                // This local variable shadows the field; the field is written only through
                // CarAccidentPlugin.this.
                String imageType = "";
                int maxSelectCount = 0;

                if (params != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(params.toString());
                        Logger.logError("image_info" + json.toString());
                        if (json.has("crop")) {
                            isCrop = json.optBoolean("crop");
                            imageType = json.optString("IDType");
                            url = json.optString("imageUrl");
                            CarAccidentPlugin.this.imageType = "";
                            showActionSheet = true;
                        } else {
                            CarAccidentPlugin.this.imageType = json.optString("type");
                            showActionSheet = false;
                        }
                        maxSelectCount = json.optInt("maxCountAllowed");
                    } catch (Exception e) {
                        // A request that fails to parse falls back to the plain picker with an
                        // empty type.
                        CarAccidentPlugin.this.imageType = "";
                        e.printStackTrace();
                    }

                }
                CarAccidentPlugin.this.imagePickCallback = callback;
                int selectMax = maxSelectCount == 0?1:maxSelectCount;
                // 没有图片地址时使用证件类型
                url = "".equals(url)?imageType:url;

                GlobalImageHandler.getInstance().setPickListener(null);
                if (showActionSheet){
                    GlobalImageHandler.getInstance().showPickDialog(isCrop,selectMax,url);
                } else {
                    GlobalImageHandler.getInstance().pickImage(CarAccidentPlugin.this.imageType, selectMax);
                }
            }
        };
    }
}
