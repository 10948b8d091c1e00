/*
 * Response model carrying one MLinkData payload with two public string fields.
 */
package com.lorvirex.mlink.domain;

import com.lorvirex.common.model.BaseModel;

public class MLinkResponse extends BaseModel {

	private MLinkData data;

	public MLinkData getData() {
		// When no data was set, each call returns a new empty object, so fields written on it are
		// not kept.
		if(data == null){
			return new MLinkData();
		}
		return data;
	}

	public void setData(MLinkData data) {
		this.data = data;
	}

	public static class MLinkData {
		public String dp;
		public String k;
	}
}
