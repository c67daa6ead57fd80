package Graphics.Framework;

public final class R {
	
	public static final class attr {
	}
	
	public static final class drawable {
		public static final int bg = 2130837504;
		public static final int blooddrop = 2130837505;
		public static final int blooddroppsmall = 2130837506;
		public static final int gargoyle = 2130837507;
		public static final int icon = 2130837508;
		public static final int menuicon = 2130837509;
		public static final int moon = 2130837510;
		public static final int snowglobe = 2130837511;
		public static final int storeicon = 2130837512;
		public static final int zombiebg = 2130837513;
		public static final int zombiebody = 2130837514;
		public static final int zombiehead = 2130837515;
	}
	
	public static final class layout {
		public static final int main = 2130903040;
	}
	
	public static final class string {
		public static final int app_name = 2131034113;
		public static final int author = 2131034115;
		public static final int description = 2131034116;
		public static final int hello = 2131034112;
		public static final int service_name = 2131034114;
	}
	
	public static final class xml {
		public static final int wallpaper = 2130968576;
	}
}
