package platform.photo;

public final class R {
	private R() {
	}
	
	public final static class attr {
		private attr() {
		}

		public static final int layoutManager = 0x7f040125;
		public static final int reverseLayout = 0x7f0401a7;
		public static final int spanCount = 0x7f0401bf;
		public static final int stackFromEnd = 0x7f0401ff;
	}
	
	public final static class color {
		private color() {
		}

		public static final int black = 0x7f060026;
		public static final int btn_confirm = 0x7f06002d;
		public static final int btn_confirm_disabled = 0x7f06002e;
		public static final int photo_background = 0x7f060083;
		public static final int photo_dark_gray_text = 0x7f060084;
		public static final int photo_light_gray = 0x7f060085;
		public static final int white = 0x7f0600b6;
		
public static final int crop_shadow_color = 0x7f06003b;
public static final int crop_shadow_wp_color  = 0x7f06003c;
public static final int crop_wp_markers = 0x7f06003d;
	}
	
	public final static class dimen {
		private dimen() {
		}

		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700a1;
		
public static final int wp_selector_off_length = 0x7f0700f3;
public static final int wp_selector_dash_length = 0x7f0700f2;
public static final int preview_margin = 0x7f0700e3;
public static final int shadow_margin = 0x7f0700e4;

public static final int crop_indicator_size = 0x7f07005b;
public static final int crop_touch_tolerance = 0x7f07005d;
public static final int crop_min_side = 0x7f07005c;
	}
	public final static class drawable {
		private drawable() {
		}

		public static final int filtershow_button_background = 0x7f08010e;
		public static final int filtershow_button_selected_background = 0x7f08010f;
		public static final int ic_menu_savephoto = 0x7f08012a;
		public static final int ic_menu_savephoto_disabled = 0x7f08012b;
		public static final int menu_save_photo = 0x7f080154;
		public static final int photo_ic_back_grey = 0x7f080184;
		public static final int photo_ic_back_white = 0x7f080185;
		public static final int photo_ic_capture_photo = 0x7f080186;
		public static final int shape_album_btn_confirm_bg = 0x7f0801af;
		public static final int shape_album_btn_confirm_bg_disabled = 0x7f0801b0;
		public static final int shape_album_btn_confirm_bg_enabled = 0x7f0801b1;
		
public static final int camera_crop = 0x7f080084;
public static final int geometry_shadow = 0x7f080115;
public static final int photo_ic_checked = 0x7f080187;
public static final int photo_ic_unchecked = 0x7f080188;
	}

	public final static class id {
		private id() {
		}

		public static final int btn_confirm = 0x7f090091;
		public static final int filtershow_done = 0x7f09011c;
		public static final int item_touch_helper_previous_elevation = 0x7f090199;
		public static final int iv_checked = 0x7f09019c;
		public static final int iv_left = 0x7f09019f;
		public static final int iv_right = 0x7f0901a8;
		public static final int loading = 0x7f0901d9;
		public static final int mainPanel = 0x7f0901e3;
		public static final int mainView = 0x7f0901e4;
		public static final int pv = 0x7f09025f;
		public static final int rv = 0x7f090278;
		public static final int tv_left = 0x7f090323;
		public static final int tv_right = 0x7f090337;
		public static final int tv_title = 0x7f09033a;
		public static final int vp = 0x7f09036e;
		
public static final int cropView = 0x7f0900e6;
public static final int fl_bottom_bar = 0x7f09011e;
public static final int fl_container = 0x7f09011f;
	}

	public final static class layout {
		private layout() {
		}

		public static final int activity_album = 0x7f0c001d;
		public static final int filtershow_actionbar = 0x7f0c007c;
		public static final int fragment_album = 0x7f0c007d;
		public static final int photo_activity_photo_preview = 0x7f0c00c6;
		public static final int photo_fragment_photo_preview = 0x7f0c00c8;
		public static final int widget_capture_item_view = 0x7f0c00dd;
		public static final int widget_photo_image_view = 0x7f0c00de;
		
public static final int activity_crop = 0x7f0c0024;
	}

	public final static class string {
		private string() {
		}

		public static final int album = 0x7f0f0033;
		public static final int back = 0x7f0f0037;
		public static final int cancel = 0x7f0f003e;
		public static final int save = 0x7f0f00a3;
		
		public static final int cannot_load_image = 0x7f0f003f;
		public static final int done = 0x7f0f0046;
		public static final int select_image = 0x7f0f00a7;
	    public static final int setting_wallpaper=0x7f0f00a8;
		
	}

	public final static class styleable {
		private styleable() {
		}

		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_fastScrollEnabled = 2;
		public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
		public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
		public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
		public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
		public static final int RecyclerView_layoutManager = 7;
		public static final int RecyclerView_reverseLayout = 8;
		public static final int RecyclerView_spanCount = 9;
		public static final int RecyclerView_stackFromEnd = 10;
		public static final int[] RecyclerView = {
				0x010100c4, 0x010100f1,
				0x7f0400e1, 0x7f0400e2, 0x7f0400e3, 0x7f0400e4, 0x7f0400e5,
				0x7f040125, 0x7f0401a7, 0x7f0401bf, 0x7f0401ff
		};
	}
}
