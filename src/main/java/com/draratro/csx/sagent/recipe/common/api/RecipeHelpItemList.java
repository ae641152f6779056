/*
 * Groups help items under one ComponentConfigItemId and orders groups by that id's ordinal, so
 * sorting them follows the id's declaration order.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 要因単位でのHelpItemのリスト
 *
 */
public class RecipeHelpItemList implements Transportable, Comparable<RecipeHelpItemList> {

	/**
	 * 要因ごとのヘルプ例文
	 */
	private List<HelpItem> mList = new ArrayList<HelpItem>();

	/**
	 * 一意なid
	 */
	private ComponentConfigItemId mId;

	public RecipeHelpItemList(ComponentConfigItemId aId) {
		mId = aId;
	}

	/**
	 * idの定義順で比較する
	 */
	@Override
	public int compareTo(RecipeHelpItemList another) {
		// Compares the ordinals directly and returns 0 when they are equal. A null id on either
		// side throws NullPointerException.
		if (this.mId.ordinal() < another.getId().ordinal()) {
			return -1;
		} else if (this.mId.ordinal() > another.getId().ordinal()) {
			return 1;
		} else {
			return 0;
		}
	}

	public ComponentConfigItemId getId() {
		return mId;
	}

	public List<HelpItem> getList() {
		return mList;
	}

	public void setId(ComponentConfigItemId aId) {
		mId = aId;
	}

	public void setList(List<HelpItem> aList) {
		mList = aList;
	}

	@Override
	public String toString() {
		// Needs a non-null id and list; each item prints through its own toString.
		return "{mId:" + this.mId.toString() + ",list:" + Arrays.toString(mList.toArray()) + "}";
	}
}
