/*
 * Tracks a file id, a use flag and an image type, and clones itself shallowly through copyModel.
 */
package eltelor.android.view.h5.model;

import java.io.Serializable;

public class FilesModel implements Serializable, Cloneable {
	public static String keyFileId = "fileid";
	public static String keyIsUse = "isuse";
	private String fileid = "";
	private Boolean isUse = false;
	private String imagetype = "";

	@Override
	protected Object clone() {
		return this.copyModel();
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public Boolean getIsUse() {
		return isUse;
	}

	public void setIsUse(Boolean isUse) {
		this.isUse = isUse;
	}

	public String getImagetype() {
		return imagetype;
	}

	public void setImagetype(String imagetype) {
		this.imagetype = imagetype;
	}

	/**
	 * Object.clone copies only references, but every field is an immutable String or Boolean, so
	 * the copy is fully independent. If cloning throws, null is returned.
	 */
	protected FilesModel copyModel() {
		FilesModel model = null;
		try {
			model = (FilesModel) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;

	}
}
