/*
 * Drives camera capture and cropping for an AlbumActivity, and turns their results and the preview
 * screen's results into the activity's final photo list. readArguments loads settings from saved
 * state or from the launching intent's extras, and saveState writes the same keys back. photoPath
 * is shared state: startCamera and startCrop each point it at a new output file before launching,
 * and handleResult reads it when that capture or crop returns. In mode 3, a captured or
 * preview-selected photo goes through startCrop before finishing; other modes finish directly.
 */
package platform.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import platform.photo.gallery3d.filtershow.crop.CropActivity;

public class AlbumController {
	private final AlbumActivity activity;
	
	/**
	 * This class only ever compares mode against 3, which sends photos through cropping; it
	 * defaults to 1 when the bundle has no value.
	 */
	private int mode;
	private int cropWidth;
	private int cropHeight;
	private int maxChooseCount;
	/**
	 * Output file of the latest capture or crop launch. It must survive activity recreation, so
	 * saveState persists it; without it, a returning result would have no path.
	 */
	private String photoPath;
	private int aspectX;
	private int aspectY;
	
	public AlbumController(AlbumActivity activity) {
		this.activity = activity;
	}
	private AlbumActivity getActivity() {
		return activity;
	}
	public int getMaxChooseCount() {
		return maxChooseCount;
	}
	public int getMode() {
		return mode;
	}
	public void startCamera() {
		// Reset the VM policy so a file:// Uri can be handed to the camera app
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		
		// The camera writes into this file, and its path is kept so handleResult can return it
		// after the camera reports success.
		File picFile = ImageFiles.createImageFile(getActivity());
		photoPath = picFile.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		getActivity().startActivityForResult(intent, BundleKeys.REQUEST_CODE_CAPTURE);
	}
	/**
	 * Saved state takes precedence over intent extras, so values restored after recreation win. If
	 * both are null, the fields keep their current values, which are zero on a fresh instance.
	 * Missing keys fall back to defaults, for example 9 photos and a 1:1 aspect.
	 */
	public void readArguments(Bundle savedInstanceState) {
		Bundle bundle = null;
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = activity.getIntent().getExtras();
		}
		
		if (bundle != null) {
			mode = bundle.getInt(BundleKeys.MODE, 1);
			cropWidth = bundle.getInt(BundleKeys.CROP_WIDTH, 100);
			cropHeight = bundle.getInt(BundleKeys.CROP_HEIGHT, 100);
			maxChooseCount = bundle.getInt(BundleKeys.MAX_CHOOSE_COUNT, 9);
			photoPath = bundle.getString(BundleKeys.PHOTO_PATH, "");
			aspectX = bundle.getInt(BundleKeys.CROP_ASPECT_X, 1);
			aspectY = bundle.getInt(BundleKeys.CROP_ASPECT_Y, 1);
		}
	}
	/**
	 * Writes exactly the keys readArguments reads, so passing outState back as savedInstanceState
	 * restores this controller.
	 */
	public void saveState(Bundle outState) {
		outState.putInt(BundleKeys.MODE, mode);
		outState.putInt(BundleKeys.CROP_WIDTH, cropWidth);
		outState.putInt(BundleKeys.CROP_HEIGHT, cropHeight);
		outState.putInt(BundleKeys.MAX_CHOOSE_COUNT, maxChooseCount);
		outState.putString(BundleKeys.PHOTO_PATH, photoPath);
		outState.putInt(BundleKeys.CROP_ASPECT_X, aspectX);
		outState.putInt(BundleKeys.CROP_ASPECT_Y, aspectY);
	}
	/**
	 * Returns true when the result was consumed by finishing or by launching a crop. Any non-OK
	 * result returns false. A preview result returns true only when mode 3 is active.
	 */
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
  		if (resultCode != Activity.RESULT_OK) {
			return false;
		}
		
		if (requestCode == BundleKeys.REQUEST_CODE_CAPTURE) {
			// mode 3: crop the captured photo before returning it
			if (mode == 3) {
				startCrop(new File(photoPath));
				return true;
			} else {
				ArrayList<String> photos = new ArrayList<String>();
				photos.add(photoPath);
				activity.finishWithPhotos(photos);
				return true;
			}
		} else if (requestCode == BundleKeys.REQUEST_CODE_CROP) {
			ArrayList<String> photos = new ArrayList<String>();
			photos.add(photoPath);
			activity.finishWithPhotos(photos);
			return true;
		} else if (requestCode == BundleKeys.REQUEST_CODE_PREVIEW) {
			// A missing result mode counts as default, which only replaces the activity's
			// selection and leaves the activity open.
			int resultMode = data.getIntExtra(BundleKeys.PREVIEW_RESULT_MODE, BundleKeys.RESULT_MODE_DEFAULT);
			ArrayList<String> photos = data.getStringArrayListExtra(BundleKeys.PHOTOS);
			if (photos == null) {
				return false;
			}
			if (resultMode == BundleKeys.RESULT_MODE_DEFAULT) {
				activity.setSelectedPhotos(photos);
			} else if (resultMode == BundleKeys.RESULT_MODE_SELECTED) {
				if (mode == 3) {
					if (photos.size() > 0) {
						// Only the first selected photo is cropped. An empty list launches nothing
						// but still returns true.
						startCrop(new File(photos.get(0)));
					}
					return true;
				} else {
					activity.finishWithPhotos(photos);
				}
			}
		}
		return false;
	}
	/**
	 * With the defaults (aspect 1:1, output 100x100), CropActivity is asked for a square 100x100
	 * JPEG written to dest. photoPath is overwritten before launch, so the source path is no
	 * longer kept.
	 */
	public void startCrop(File file) {
		File dest = ImageFiles.createImageFile(getActivity());
		photoPath = dest.getAbsolutePath();

		Intent intent = new Intent(getActivity(), CropActivity.class);
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", cropWidth);
		intent.putExtra("outputY", cropHeight);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dest));
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		getActivity().startActivityForResult(intent, BundleKeys.REQUEST_CODE_CROP);
	}
}
