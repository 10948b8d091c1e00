/*
 * Extends the upload model with a service token, server key, download URL and download flag. The
 * static helpers build new instances either from plain upload models or from other view models,
 * copying fields one setter at a time. equals and hashCode identify a model by imagetype, identity
 * and localFilePath only. clone and copyModel both route to copyViewModel, which ends in
 * Object.clone, so copies keep this class and stay shallow.
 */
package eltelor.android.view.h5.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CarAccUploadViewModel extends CarAccUploadTokenModel implements Serializable, Cloneable {
    /**
     * Static, non-final name keys for the two extra string fields, alongside the base class keys.
     */
    public static String keyServiceToken = "servicetoken";
    public static String keyServerKey = "serverKey";

    private String servicetoken = "";
    private String serverKey = "";
    private String downloadurl = "";
    private Boolean isdownload = false;

    /**
     * Without this override the base copy path would still yield an instance of this class,
     * because Object.clone keeps the runtime type; the override makes that typing explicit for
     * callers.
     */
    @Override
    protected CarAccUploadTokenModel copyModel() {
        return copyViewModel();
    }

    @Override
    protected Object clone() {
        return copyViewModel();
    }

    public String getServicetoken() {
        return servicetoken;
    }

    public void setServicetoken(String servicetoken) {
        this.servicetoken = servicetoken;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public Boolean getIsdownload() {
        return isdownload;
    }

    public void setIsdownload(Boolean isdownload) {
        this.isdownload = isdownload;
    }


    /**
     * Returns null for null input. Only the ten base fields are copied, so the new instance's
     * service token, server key, download URL and download flag stay at "" and false, even when
     * the source is itself a view model carrying them.
     */
    public static CarAccUploadViewModel convertUploadTokenViewModel(CarAccUploadTokenModel model) {


        CarAccUploadViewModel viewModel = null;
        if (model != null) {
            viewModel = new CarAccUploadViewModel();
            viewModel.setImagetype(model.getImagetype());
            viewModel.setIdentity(model.getIdentity());
            viewModel.setTitle(model.getTitle());
            viewModel.setIsUploadSucc(model.getIsUploadSucc());
            viewModel.setToken(model.getToken());
            viewModel.setImageData(model.getImageData());

            viewModel.setLocalFilePath(model.getLocalFilePath());
            viewModel.setToByteImageServerData(model.getToByteImageServerData());
            viewModel.setIsUse(model.getIsUse());
            viewModel.setIsShow(model.getIsShow());

        }
        return viewModel;
    }

    /**
     * Overwrites this object's base fields from the given model and returns this for chaining. A
     * null argument leaves everything unchanged, and the four view-specific fields are never
     * touched.
     */
    public CarAccUploadViewModel buildUploadTokenViewModel(CarAccUploadTokenModel model) {


        if (model != null) {
            this.setImagetype(model.getImagetype());
            this.setIdentity(model.getIdentity());
            this.setTitle(model.getTitle());
            this.setIsUploadSucc(model.getIsUploadSucc());
            this.setToken(model.getToken());
            this.setImageData(model.getImageData());

            this.setLocalFilePath(model.getLocalFilePath());
            this.setToByteImageServerData(model.getToByteImageServerData());
            this.setIsUse(model.getIsUse());
            this.setIsShow(model.getIsShow());

        }
        return this;
    }

    /**
     * Never returns null: a null list gives an empty list, and null elements are skipped, so [a,
     * null, b] yields two view models. As in the single-model overload, the view-specific fields
     * stay at defaults.
     */
    public static ArrayList<CarAccUploadViewModel> convertUploadTokenViewModel(ArrayList<CarAccUploadTokenModel> modelList) {

        ArrayList<CarAccUploadViewModel> viewModelList = new ArrayList<>();
        if (modelList != null) {
            for (CarAccUploadTokenModel model : modelList) {
                if (model != null) {
                    CarAccUploadViewModel viewModel;
                    viewModel = new CarAccUploadViewModel();
                    viewModel.setImagetype(model.getImagetype());
                    viewModel.setIdentity(model.getIdentity());
                    viewModel.setTitle(model.getTitle());
                    viewModel.setIsUploadSucc(model.getIsUploadSucc());
                    viewModel.setToken(model.getToken());
                    viewModel.setImageData(model.getImageData());

                    viewModel.setLocalFilePath(model.getLocalFilePath());
                    viewModel.setToByteImageServerData(model.getToByteImageServerData());
                    viewModel.setIsUse(model.getIsUse());
                    viewModel.setIsShow(model.getIsShow());
                    viewModelList.add(viewModel);

                }
            }
        }
        return viewModelList;

    }

    /**
     * Unlike the convert methods, this copies all fourteen fields, including the four
     * view-specific ones. Null elements are dropped, and the byte array is shared with the source
     * rather than duplicated.
     */
    public static ArrayList<CarAccUploadViewModel> copyUploadTokenViewModelList(ArrayList<CarAccUploadViewModel> modelList) {

        ArrayList<CarAccUploadViewModel> viewModelList = new ArrayList<>();
        if (modelList != null) {
            for (CarAccUploadViewModel model : modelList) {
                if (model != null) {
                    CarAccUploadViewModel viewModel = new CarAccUploadViewModel();
                    viewModel.setImagetype(model.getImagetype());
                    viewModel.setIdentity(model.getIdentity());
                    viewModel.setTitle(model.getTitle());
                    viewModel.setIsUploadSucc(model.getIsUploadSucc());
                    viewModel.setToken(model.getToken());
                    viewModel.setImageData(model.getImageData());

                    viewModel.setLocalFilePath(model.getLocalFilePath());
                    viewModel.setToByteImageServerData(model.getToByteImageServerData());
                    viewModel.setIsUse(model.getIsUse());
                    viewModel.setIsShow(model.getIsShow());

                    viewModel.setServicetoken(model.getServicetoken());
                    viewModel.setServerKey(model.getServerKey());

                    viewModel.setDownloadurl(model.getDownloadurl());
                    viewModel.setIsdownload(model.getIsdownload());

                    viewModelList.add(viewModel);

                }
            }
        }
        return viewModelList;

    }


    /**
     * Returns a fresh default instance, not null, when given null, unlike
     * convertUploadTokenViewModel. The byte array reference is shared with the source.
     */
    public static CarAccUploadViewModel copyUploadTokenViewModel(CarAccUploadViewModel model) {

        CarAccUploadViewModel viewModel = new CarAccUploadViewModel();
        if (model != null) {
            viewModel.setImagetype(model.getImagetype());
            viewModel.setIdentity(model.getIdentity());
            viewModel.setTitle(model.getTitle());
            viewModel.setIsUploadSucc(model.getIsUploadSucc());
            viewModel.setToken(model.getToken());
            viewModel.setImageData(model.getImageData());

            viewModel.setLocalFilePath(model.getLocalFilePath());
            viewModel.setToByteImageServerData(model.getToByteImageServerData());
            viewModel.setIsUse(model.getIsUse());
            viewModel.setIsShow(model.getIsShow());

            viewModel.setServicetoken(model.getServicetoken());
            viewModel.setServerKey(model.getServerKey());

            viewModel.setDownloadurl(model.getDownloadurl());
            viewModel.setIsdownload(model.getIsdownload());

        }
        return viewModel;

    }

    /**
     * Only imagetype, identity and localFilePath are compared, so two models that differ only in
     * token, upload flag or download URL are equal, and list remove/contains or a HashSet treats
     * them as the same entry. instanceof also accepts subclasses. If this object's imagetype or
     * identity, or either localFilePath, has been set to null, the call throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CarAccUploadViewModel) {
            CarAccUploadViewModel model = (CarAccUploadViewModel) obj;
            return this.getImagetype().equals(model.getImagetype())
                    && this.getIdentity().equals(model.getIdentity())
                    && this.localFilePath.equals(model.getLocalFilePath());
        }
        return false;
    }


    /**
     * Sums the same three hash codes that equals compares, so equal models always hash alike.
     * Addition ignores field order: swapping the imagetype and identity values gives the same
     * hash, but equals still tells the two apart.
     */
    @Override
    public int hashCode() {
        return this.getImagetype().hashCode()
                + this.getIdentity().hashCode()
                + this.localFilePath.hashCode();
    }

    /**
     * super.copyModel names the base implementation directly, which calls Object.clone, so this
     * does not recurse back into the overridden copyModel. The cast succeeds because Object.clone
     * preserves the runtime class, and null comes back if cloning throws.
     */
    protected CarAccUploadViewModel copyViewModel() {
        CarAccUploadViewModel model = null;
        try {
            model = (CarAccUploadViewModel) super.copyModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;

    }

    /**
     * Clears the base state first, then resets the four view-specific fields. Title and imagetype
     * survive, as in the base clear.
     */
    @Override
    public void clear() {
        super.clear();
        this.servicetoken = "";
        this.serverKey = "";
        this.downloadurl = "";
        this.isdownload = false;
    }

}
