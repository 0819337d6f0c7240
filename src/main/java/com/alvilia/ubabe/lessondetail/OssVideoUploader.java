/*
 * Uploads a local file to an OSS bucket and reports the stored object key, progress and errors
 * through UploadCallback. When no credentials are held, upload posts to the STS endpoint, and
 * fetchStsToken stores the returned endpoint, keys, bucket and key prefix, builds the client in
 * initClient and raises stsReady. UploadRetryCallback then starts the upload on a worker thread.
 * Otherwise upload runs uploadFile on a new thread straight away, and uploadFile blocks that
 * thread until the asynchronous put completes.
 */
package com.alvilia.ubabe.lessondetail;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.HashMap;

import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.helper.ToastHelper;
import platform.http.callback.HttpCallback;
import platform.http.result.BaseResult;
import platform.http.result.ErrorCodeResult;
import platform.push.util.Md5Utils;

/**
 * Uploads a file to OSS with short-lived STS credentials. The first call fetches credentials and
 * builds the client; later calls reuse them until an upload fails, which may be because they have
 * expired, so the call after a failure fetches new ones.
 */
public class OssVideoUploader {
	private String endpoint;
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private String bucketName;
	private String keyPrefix;
	private OSS ossClient;
	private Context context;
	/**
	 * Raised only after fetchStsToken has filled the fields above and built ossClient, and cleared
	 * by a failed put; upload reads it to choose between fetching credentials and uploading
	 * directly.
	 */
	private boolean stsReady = false;

	public OssVideoUploader(Context context) {
		this.context = context;
	}

	/**
	 * Returns without waiting for the upload; results arrive only through callback.
	 */
	public void upload(final String fileName, final String filePath, final UploadCallback callback) {
		if (!stsReady) {
			// Fetch STS credentials first, then upload on a worker thread
			fetchStsToken(new UploadRetryCallback(this, fileName, filePath, callback));
		} else {
			// A separate thread is needed because uploadFile blocks until the put completes.
			new Thread() {
				@Override
				public void run() {
					uploadFile(fileName, filePath, callback);
				}
			}.start();
		}
	}

	/**
	 * Must run off the UI thread because it waits on the task; ossClient, bucketName and keyPrefix
	 * must already be set by fetchStsToken.
	 */
	final void uploadFile(String fileName, String filePath, final UploadCallback callback) {
		String objectKey = buildObjectKey(fileName);
		// An empty name shows a toast and returns without calling any callback method.
		if (TextUtils.isEmpty(fileName)) {
			ToastHelper.toast("文件名不能为空");
			return;
		}

		PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

		// 异步上传时可以设置进度回调
		if (filePath != null && !filePath.equals("")) {
			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
					// Percentage from 0 to 100, e.g. 2,500,000 of 10,000,000 bytes gives 25.0; the
					// division is in double, so a zero totalSize yields NaN or infinity instead of
					// throwing.
					double progress = currentSize * 1.0 / (double) totalSize * 100.0;
					callback.onProgress(progress);
				}
			});
			// The value handed to callback.onSuccess is the object key (prefix plus hashed name),
			// not a full URL.
			OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					// 视频上传成功后
					callback.onSuccess(objectKey);

				}

				// Clearing stsReady makes the next upload call fetch fresh credentials and rebuild
				// the client.
				@Override
				public void onFailure(PutObjectRequest request, ClientException clientExcepion,
						ServiceException serviceException) {
					// 请求异常。
					stsReady = false;
					// Prefers the server's raw message, then the client exception's message, else
					// passes null.
					callback.onFailure(serviceException != null ? serviceException.getRawMessage()
							: (clientExcepion != null ? clientExcepion.getMessage() : null));
					if (clientExcepion != null) {
						// 本地异常如网络异常等。
						clientExcepion.printStackTrace();
					}
				}
			});
			// Blocks the calling worker thread until the put completes.
			task.waitUntilFinished();
		}
	}

	/**
	 * Posts an empty parameter map; the callback passed in is an UploadRetryCallback, so
	 * onSuccess(null) is what starts the actual upload.
	 */
	private void fetchStsToken(final UploadCallback callback) {
		HashMap<String, String> params = new HashMap<>();
		ApiRequest request = new ApiRequest("/upload/stsVideo");
		request.post(params, new HttpCallback<OssCredentials>() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(@NonNull OssCredentials response) {
				// The response's dir becomes the key prefix that buildObjectKey prepends to every
				// object name.
				endpoint = response.endpoint;
				accessKeyId = response.accessKeyId;
				bucketName = response.bucket;
				accessKeySecret = response.accessKeySecret;
				securityToken = response.securityToken;
				keyPrefix = response.dir;
				initClient();
				// Raised after initClient, so the flag goes up only once a client exists.
				stsReady = true;
				callback.onSuccess(null);
			}

			@Override
			protected void onFailure(BaseResult result) {
				super.onFailure(result);
				// Only an ErrorCodeResult carries a message; any other failure passes null to
				// onFailure.
				callback.onFailure(result instanceof ErrorCodeResult ? ((ErrorCodeResult) result).message : null);
			}
		});
	}

	private void initClient() {
		// 创建OSSClient实例
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret,
				securityToken);
		ClientConfiguration conf = new ClientConfiguration();
		// Timeouts are in milliseconds, so 15 * 1000 is 15 seconds; a failed request is retried up
		// to two more times.
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数

		// Replaces any earlier client, so each credential fetch yields a client bound to the new
		// token.
		ossClient = new OSSClient(context, endpoint, credentialProvider, conf);
	}

	/**
	 * Keeps only the last extension and hashes everything before it, so "a.b.mp4" becomes the md5
	 * of "a.b" plus ".mp4".
	 */
	private String buildObjectKey(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			// With no name, the key is the hash of the current time in milliseconds, with no
			// extension.
			return keyPrefix + Md5Utils.encode("" + System.currentTimeMillis());
		} else if (fileName.contains(".")) {
			String[] split = fileName.split("\\.");
			return keyPrefix + Md5Utils.encode(fileName.substring(0, fileName.lastIndexOf('.'))) + "." + split[split.length - 1];
		}
		// A name without a dot is hashed whole and gets no extension.
		return keyPrefix + Md5Utils.encode(fileName);
	}

	/**
	 * Implemented by callers and by UploadRetryCallback; onSuccess receives the object key.
	 */
	public interface UploadCallback {

		void onSuccess(String url);

		void onFailure(String errorMessage);

		void onProgress(double progress);
	}
}
