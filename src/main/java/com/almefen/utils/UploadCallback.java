package com.almefen.utils;

public interface UploadCallback {
	/**
	 * 图片上传成功
	 * @param json
	 * @param imagePath  上传成功的图片
	 */
	public void postCallback(String json,String imagePath);

	/**
	 * Variant that reports only the response JSON, without an image path.
	 */
	public void postCallback(String json);
}
