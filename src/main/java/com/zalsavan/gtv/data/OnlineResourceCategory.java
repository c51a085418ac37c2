package com.zalsavan.gtv.data;

import org.json.JSONObject;

import unnamed.JsonModel;

/**
 * One entry of sportinfo's "onlineresourcecategory" list. Its "id" is the category code that game
 * online resources carry; natural order is display_order, then id.
 */
public class OnlineResourceCategory extends JsonModel implements Comparable<OnlineResourceCategory> {

	public OnlineResourceCategory(JSONObject json) {
		super(json);
	}

	public int getId() {
		return getInt2("id");
	}

	public int getDisplayOrder() {
		return getInt2("display_order");
	}

	@Override
	public int compareTo(OnlineResourceCategory another) {
		int cmp = Integer.valueOf(getDisplayOrder()).compareTo(another.getDisplayOrder());
		return cmp != 0 ? cmp : Integer.valueOf(getId()).compareTo(another.getId());
	}

	public enum ONLINE_RESOURCE_CATEGORY_TYPE {
		PREVIEW(1),
		RECAP(2),
		STATS(3),
		SUMMARY(4),
		DYN_TAB(5),
		WATCH_ONLINE(6),
		WATCH_ON_TV(7),
		WATCH_HIGHLIGHTS(8),
		LISTEN(9),
		GAME_TRACKER(10);

		ONLINE_RESOURCE_CATEGORY_TYPE(int type) {
			mType = type;
		}

		private int mType;

		public int getType() {
			return mType;
		}

		/**
		 * Returns null for a code no constant has.
		 */
		public static ONLINE_RESOURCE_CATEGORY_TYPE fromType(int type) {
			for (ONLINE_RESOURCE_CATEGORY_TYPE t : values()) {
				if (t.mType == type) {
					return t;
				}
			}
			return null;
		}
	}
}
