/*
 * Shared constants: bundle and extra keys read and written by AlbumController, the two preview
 * result modes, and the request codes passed to startActivityForResult. handleResult chooses its
 * branch by request code, so the codes must stay distinct.
 */
package platform.photo;

public class BundleKeys {
	public final static String MAX_CHOOSE_COUNT = "bundle_max_choose_count";
	public final static String MODE = "bundle_mode";
	public final static String CROP_WIDTH = "bundle_crop_width";
	public final static String CROP_HEIGHT = "bundle_crop_height";
	public final static String CROP_ASPECT_X = "bundle_crop_aspectX";
	public final static String CROP_ASPECT_Y = "bundle_crop_aspectY";
	public final static String PHOTO_PATH = "bundle_photo_path";
	public final static String PHOTOS = "bundle_photos";
	public final static String PREVIEW_RESULT_MODE = "bundle_preview_result_mode";

	/**
	 * Also the fallback when a preview result has no mode.
	 */
	public final static int RESULT_MODE_DEFAULT = 0;
	public final static int RESULT_MODE_SELECTED = 1;

	public final static int REQUEST_CODE_PICK = 2001;
	public final static int REQUEST_CODE_CAPTURE = 2002;
	public final static int REQUEST_CODE_CROP = 2003;
	public final static int REQUEST_CODE_PREVIEW = 2004;
}
