package com.altaren.mate;

public final class R {

	private R() {
	}

	public static final class color {
		public static int altaren_btn_bg = 2130771968;
		public static int altaren_btn_tv = 2130771969;
		public static int altaren_dialog_bg = 2130771970;
		public static int altaren_tv_a = 2130771971;
		public static int altaren_tv_title = 2130771972;

		private color() {
		}
	}

	public static final class drawable {
		public static int altaren_shape_11 = 2130837526;
		public static int altaren_shape_21 = 2130837527;
		public static int altaren_shape_22 = 2130837528;

		private drawable() {
		}
	}

	public static final class id {
		public static int ll_bottom = 2130903040;

		private id() {
		}
	}

	public static final class layout {
		public static int altaren_dialog_guide = 2130968578;
		public static int altaren_dialog_manuals = 2130968579;
		public static int altaren_dialog_privacy = 2130968580;

		private layout() {
		}
	}

	public static final class string {
		public static int altaren_agree = 2131034114;
		public static int altaren_disagree = 2131034115;
		public static int altaren_guide_items = 2131034116;
		public static int altaren_guide_title = 2131034117;
		public static int altaren_manuals_title = 2131034118;
		public static int altaren_privacy_title = 2131034119;
		public static int altaren_sure = 2131034120;

		private string() {
		}
	}

	public static final class xml {
		public static int network_security_config = 2131165184;

		private xml() {
		}
	}
}
