/*
 * Runs uploadFile with the saved arguments on its own thread, since uploadFile blocks until the
 * put finishes.
 */
package com.alvilia.ubabe.lessondetail;

class UploadRetryThread extends Thread {
	final UploadRetryCallback retryCallback;

	UploadRetryThread(UploadRetryCallback retryCallback) {
		this.retryCallback = retryCallback;
	}

	@Override
	public void run() {
		retryCallback.uploader.uploadFile(retryCallback.fileName, retryCallback.filePath, retryCallback.callback);
	}
}
