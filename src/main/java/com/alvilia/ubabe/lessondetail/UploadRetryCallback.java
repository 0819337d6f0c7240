/*
 * Links the credential fetch to the upload: it keeps the upload arguments, starts an
 * UploadRetryThread once credentials arrive, and passes a fetch failure on to the caller's
 * callback.
 */
package com.alvilia.ubabe.lessondetail;

class UploadRetryCallback implements OssVideoUploader.UploadCallback {
	final OssVideoUploader uploader;
	final String fileName;
	final String filePath;
	final OssVideoUploader.UploadCallback callback;

	UploadRetryCallback(OssVideoUploader uploader, String fileName, String filePath, OssVideoUploader.UploadCallback callback) {
		this.uploader = uploader;
		this.fileName = fileName;
		this.filePath = filePath;
		this.callback = callback;
	}

	/**
	 * The argument is ignored; fetchStsToken passes null.
	 */
	@Override
	public void onSuccess(String url) {
		new UploadRetryThread(this).start();
	}

	@Override
	public void onFailure(String errorMessage) {
		callback.onFailure(errorMessage);
	}

	/**
	 * The credential request sends no progress.
	 */
	@Override
	public void onProgress(double progress) {
		// do nothing
	}
}
