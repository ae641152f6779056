/*
 * Base class for history entries that carry an integer item type. The type is ITEM_TYPE_DEFAULT
 * (-1) when a subclass uses the no-argument constructor.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.common.util.common.Transportable;

public abstract class HistoryItem implements Transportable {
	public static final int ITEM_TYPE_DEFAULT = -1;

	/** アイテムの種別 */
	private int mItemType = ITEM_TYPE_DEFAULT;

	/**
	 *
	 * インスタンスを初期化します
	 *
	 */
	protected HistoryItem() {
	}

	protected HistoryItem(int aItemType) {
		mItemType = aItemType;
	}

	/**
	 * ItemTypeを返します
	 *
	 * @return 設定したitemType
	 */
	public int getItemType() {
		return this.mItemType;
	}

	@Override
	public String toString() {
		// Prints "HistoryItem" even for subclasses, because it uses HistoryItem.class rather than
		// getClass().
		return HistoryItem.class.getSimpleName();
	}
}
