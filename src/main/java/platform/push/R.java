package platform.push;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int app_name = 2131689524;

		private string() {
		}
	}
	
	public static final class drawable{
        public static final int icon = 2131231024;
        public static final int icon_push_default = 2131231043;
		private drawable(){
            
        }
	}
}
