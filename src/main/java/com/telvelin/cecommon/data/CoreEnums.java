/*
 * Groups the int-coded enums used by the data classes; each constant stores its code and exposes
 * it through val() from ICEEnum. Every enum except OnlineStatus also fills a static HashMap from
 * code to constant and offers valueOf(int), an overload beside the generated valueOf(String),
 * which returns null for any code with no constant.
 */
package com.telvelin.cecommon.data;

import java.util.HashMap;

public final class CoreEnums {
	public enum Gender implements ICEEnum {
		Female(0), Male(1);

		private int v;

		/**
		 * Must stay above the static block: static initializers run in textual order after the
		 * constants are built, so the map exists when the loop fills it.
		 */
		private static HashMap<Integer, Gender> map = new HashMap<>();

		static {
			for (Gender t : Gender.values()) {
				map.put(t.val(), t);
			}
		}

		/**
		 * Returns null for any code other than 0 and 1, so callers need a null check before using
		 * the result.
		 */
		public static Gender valueOf(int f) {
			return map.get(f);
		}

		Gender(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	/**
	 * Has no code-to-constant map, so its only valueOf takes constant names.
	 */
	public enum OnlineStatus implements ICEEnum {
		NotVisible(-1), Online(0), NotOnline(1);

		private int v;

		OnlineStatus(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	public enum VipLevel implements ICEEnum {
		None(0), MessageVip(1), DiamondVip(2), TopVip(3);

		/**
		 * Holds 3, the highest code; reading TopVip here works because the constants are built
		 * before static fields.
		 */
		final public static int c_MaxValue = TopVip.val();
		private int v;

		private static HashMap<Integer, VipLevel> map = new HashMap<>();

		static {
			for (VipLevel t : VipLevel.values()) {
				map.put(t.val(), t);
			}
		}

		public static VipLevel valueOf(int f) {
			return map.get(f);
		}

		VipLevel(int v) {
			this.v = v;
		}

		public boolean isVip() {
			return this != None;
		}

		@Override
		public int val() {
			return v;
		}

		/**
		 * Unlike the instance method, counts any positive code as VIP, even one with no constant,
		 * so 7 is VIP while 0 and negatives are not.
		 */
		public static boolean isVip(int l) {
			return l > 0;
		}
	}

	public enum MessageContentType implements ICEEnum {
		Txt(0), Recording(1), Photo(2);

		private int v;

		private static HashMap<Integer, MessageContentType> map = new HashMap<>();

		static {
			for (MessageContentType t : MessageContentType.values()) {
				map.put(t.val(), t);
			}
		}

		public static MessageContentType valueOf(int f) {
			return map.get(f);
		}

		MessageContentType(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	public enum MessageBehaviorType implements ICEEnum {
		Chat(0), Visitor(1), Gift(2), Recommend(3);

		private int v;

		private static HashMap<Integer, MessageBehaviorType> map = new HashMap<>();

		static {
			for (MessageBehaviorType t : MessageBehaviorType.values()) {
				map.put(t.val(), t);
			}
		}

		public static MessageBehaviorType valueOf(int f) {
			return map.get(f);
		}

		MessageBehaviorType(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	public enum TopMessageBarType implements ICEEnum {
		None(0), PayFail(1), Chat(2), Visitor(3), Recommend(4);

		private int v;

		private static HashMap<Integer, TopMessageBarType> map = new HashMap<>();

		static {
			for (TopMessageBarType t : TopMessageBarType.values()) {
				map.put(t.val(), t);
			}
		}

		public static TopMessageBarType valueOf(int f) {
			return map.get(f);
		}

		TopMessageBarType(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	public enum DBReaded implements ICEEnum {
		/**
		 * NotExist uses -1, so the codes run from -1 to 1.
		 */
		NotExist(-1), NotRead(0), Readed(1);

		private int v;

		private static HashMap<Integer, DBReaded> map = new HashMap<>();

		static {
			for (DBReaded t : DBReaded.values()) {
				map.put(t.val(), t);
			}
		}

		public static DBReaded valueOf(int f) {
			return map.get(f);
		}

		DBReaded(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	public enum InterceptItemEnum implements ICEEnum {
		/**
		 * Codes start at 1, so valueOf(0) returns null.
		 */
		Income(1), Height(2), Education(3), Work(4), Nickname(5), HeadIcon(6);
		private int v;
		private static HashMap<Integer, InterceptItemEnum> map = new HashMap<>();
		static {
			for (InterceptItemEnum t : InterceptItemEnum.values()) {
				map.put(t.val(), t);
			}
		}

		public static InterceptItemEnum valueOf(int f) {
			return map.get(f);
		}

		InterceptItemEnum(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	public enum CloudObjectType implements ICEEnum {
		HeadPhoto(0), BodyShowPhoto(1), PrivatePhoto(2), Recording(3), BodyShowRecording(4), ChatPhoto(5), ChatRecording(6);

		private int v;

		private static HashMap<Integer, CloudObjectType> map = new HashMap<>();

		static {
			for (CloudObjectType t : CloudObjectType.values()) {
				map.put(t.val(), t);
			}
		}

		public static CloudObjectType valueOf(int f) {
			return map.get(f);
		}

		CloudObjectType(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}
	}

	public enum PayWay implements ICEEnum {
		SelectPayWay(0), GooglePay(1), WXPay(2), AliPay(3);

		private int v;

		/**
		 * Public, unlike the maps of most other enums here.
		 */
		public static HashMap<Integer, PayWay> map = new HashMap<>();

		static {
			for (PayWay p : PayWay.values()) {
				map.put(p.val(), p);
			}
		}

		PayWay(int v) {
			this.v = v;
		}

		@Override
		public int val() {
			return v;
		}

		public static PayWay valueOf(int v) {
			return map.get(v);
		}
	}

	public enum AppVersion implements ICEEnum {
		Version_A(1), Version_B(2), Version_C(3), Version_D(4), Version_E(5),Version_F(6);

		private int v;

		public static HashMap<Integer, AppVersion> map = new HashMap<>();

		static {
			for (AppVersion a : AppVersion.values()) {
				map.put(a.val(), a);
			}
		}

		AppVersion(int v) {
			this.v = v;
		}

		public static AppVersion valueOf(int v) {
			return map.get(v);
		}

		@Override
		public int val() {
			return v;
		}
	}
}
