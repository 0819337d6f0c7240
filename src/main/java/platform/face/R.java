package platform.face;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int bg_round_white = 0x7f080071;
		public static final int emoji_10_ = 0x7f0800a8;
		public static final int emoji_11_ = 0x7f0800a9;
		public static final int emoji_12_ = 0x7f0800aa;
		public static final int emoji_13_ = 0x7f0800ab;
		public static final int emoji_14_ = 0x7f0800ac;
		public static final int emoji_15_ = 0x7f0800ad;
		public static final int emoji_16_ = 0x7f0800ae;
		public static final int emoji_17_ = 0x7f0800af;
		public static final int emoji_18_ = 0x7f0800b0;
		public static final int emoji_19_ = 0x7f0800b1;
		public static final int emoji_1_ = 0x7f0800b2;
		public static final int emoji_20_ = 0x7f0800b3;
		public static final int emoji_21_ = 0x7f0800b4;
		public static final int emoji_22_ = 0x7f0800b5;
		public static final int emoji_23_ = 0x7f0800b6;
		public static final int emoji_24_ = 0x7f0800b7;
		public static final int emoji_25_ = 0x7f0800b8;
		public static final int emoji_26_ = 0x7f0800b9;
		public static final int emoji_27_ = 0x7f0800ba;
		public static final int emoji_28_ = 0x7f0800bb;
		public static final int emoji_29_ = 0x7f0800bc;
		public static final int emoji_2_ = 0x7f0800bd;
		public static final int emoji_30_ = 0x7f0800be;
		public static final int emoji_31_ = 0x7f0800bf;
		public static final int emoji_32_ = 0x7f0800c0;
		public static final int emoji_33_ = 0x7f0800c1;
		public static final int emoji_34_ = 0x7f0800c2;
		public static final int emoji_35_ = 0x7f0800c3;
		public static final int emoji_36_ = 0x7f0800c4;
		public static final int emoji_37_ = 0x7f0800c5;
		public static final int emoji_38_ = 0x7f0800c6;
		public static final int emoji_39_ = 0x7f0800c7;
		public static final int emoji_3_ = 0x7f0800c8;
		public static final int emoji_40_ = 0x7f0800c9;
		public static final int emoji_41_ = 0x7f0800ca;
		public static final int emoji_42_ = 0x7f0800cb;
		public static final int emoji_43_ = 0x7f0800cc;
		public static final int emoji_44_ = 0x7f0800cd;
		public static final int emoji_45_ = 0x7f0800ce;
		public static final int emoji_46_ = 0x7f0800cf;
		public static final int emoji_47_ = 0x7f0800d0;
		public static final int emoji_48_ = 0x7f0800d1;
		public static final int emoji_49_ = 0x7f0800d2;
		public static final int emoji_4_ = 0x7f0800d3;
		public static final int emoji_50_ = 0x7f0800d4;
		public static final int emoji_51_ = 0x7f0800d5;
		public static final int emoji_52_ = 0x7f0800d6;
		public static final int emoji_53_ = 0x7f0800d7;
		public static final int emoji_54_ = 0x7f0800d8;
		public static final int emoji_55_ = 0x7f0800d9;
		public static final int emoji_56_ = 0x7f0800da;
		public static final int emoji_57_ = 0x7f0800db;
		public static final int emoji_58_ = 0x7f0800dc;
		public static final int emoji_59_ = 0x7f0800dd;
		public static final int emoji_5_ = 0x7f0800de;
		public static final int emoji_60_ = 0x7f0800df;
		public static final int emoji_61_ = 0x7f0800e0;
		public static final int emoji_62_ = 0x7f0800e1;
		public static final int emoji_63_ = 0x7f0800e2;
		public static final int emoji_64_ = 0x7f0800e3;
		public static final int emoji_65_ = 0x7f0800e4;
		public static final int emoji_66_ = 0x7f0800e5;
		public static final int emoji_67_ = 0x7f0800e6;
		public static final int emoji_68_ = 0x7f0800e7;
		public static final int emoji_69_ = 0x7f0800e8;
		public static final int emoji_6_ = 0x7f0800e9;
		public static final int emoji_70_ = 0x7f0800ea;
		public static final int emoji_71_ = 0x7f0800eb;
		public static final int emoji_72_ = 0x7f0800ec;
		public static final int emoji_73_ = 0x7f0800ed;
		public static final int emoji_74_ = 0x7f0800ee;
		public static final int emoji_75_ = 0x7f0800ef;
		public static final int emoji_76_ = 0x7f0800f0;
		public static final int emoji_77_ = 0x7f0800f1;
		public static final int emoji_78_ = 0x7f0800f2;
		public static final int emoji_79_ = 0x7f0800f3;
		public static final int emoji_7_ = 0x7f0800f4;
		public static final int emoji_80_ = 0x7f0800f5;
		public static final int emoji_81_ = 0x7f0800f6;
		public static final int emoji_82_ = 0x7f0800f7;
		public static final int emoji_83_ = 0x7f0800f8;
		public static final int emoji_84_ = 0x7f0800f9;
		public static final int emoji_85_ = 0x7f0800fa;
		public static final int emoji_86_ = 0x7f0800fb;
		public static final int emoji_87_ = 0x7f0800fc;
		public static final int emoji_88_ = 0x7f0800fd;
		public static final int emoji_89_ = 0x7f0800fe;
		public static final int emoji_8_ = 0x7f0800ff;
		public static final int emoji_90_ = 0x7f080100;
		public static final int emoji_9_ = 0x7f080101;
		public static final int d1 = 0x7f08009b;
		public static final int d2 = 0x7f08009c;
		public static final int iconfont_biaoqing = 0x7f080147;
		public static final int iv_face = 0x7f08014a;
		public static final int iv_face_pressed = 0x7f08014b;
		public static final int face_del_icon = 0x7f08010b;
		public static final int face_del_ico_dafeult = 0x7f080109;
		public static final int face_del_ico_pressed = 0x7f08010a;

		private drawable() {
		}
	}

	public static final class layout {
		public static final int faceview_layout = 0x7f0c007b;
		public static final int item_face = 0x7f0c008b;

		private layout() {
		}
	}

	public static final class id {
        public static final int iv_image = 0x7f09019e;
        public static final int item_iv_face = 0x7f090188;
        public static final int vp_contains = 0x7f09036f;

        private id() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f0f0034;

		private string() {
		}
	}
}
