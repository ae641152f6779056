/*
 * Bundles schedule items for the presentation side in two lists, one for all-day items and one for
 * the rest, each paired with three counters for a total, an after count and a before count, plus
 * editable and confirmed flags and a presentation type. Items enter through single or bulk add
 * methods that create a list when it is missing; counters grow through the add...Num methods or
 * are overwritten through their setters. Nothing ties a counter to its list's size, so any
 * agreement between them is up to the callers. The copy constructor shares both lists with its
 * source, while clone copies every item.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 提示する予定情報をまとめるためのクラス<br>
 * 「編集できるかどうか」「確定したかどうか」などを管理する<br>
 */
public class ScheduleApiBox implements Transportable, Cloneable {

    /**
     * 編集可能か否かを識別するフラグ<br>
     */
    private boolean mIsEditable;

    /**
     * 終日以外の提示する予定情報<br>
     */
    private List<ScheduleItem> mScheduleNormalItems;

    /**
     * 終日の提示する予定情報<br>
     */
    private List<ScheduleItem> mScheduleAllDayItems;

    /**
     * 終日以外の提示する予定情報(全件数)<br>
     */
    private int mScheduleNormalItemsNum;

    /**
     * 終日以外の提示する予定情報(以降の件数)<br>
     */
    private int mScheduleNormalItemsAfterNum;

    /**
     * 終日以外の提示する予定情報(より前の件数)<br>
     */
    private int mScheduleNormalItemsBeforeNum;

    /**
     * 終日の提示する予定情報(全件数)<br>
     */
    private int mScheduleAllDayItemsNum;

    /**
     * 終日の提示する予定情報(以降の件数)<br>
     */
    private int mScheduleAllDayItemsAfterNum;

    /**
     * 終日の提示する予定情報(より前の件数)<br>
     */
    private int mScheduleAllDayItemsBeforeNum;

    /**
     * プレゼンテーションへ提示する予定のタイプ<br>
     */
    private PresentationScheduleType mPresentationScheduleType;

    /**
     * 予定内容を確定したか否か<br>
     */
    private boolean mConfirmed;

    /**
     * デフォルトコンストラクタ<br>
     */
    public ScheduleApiBox() {

    }

    /**
     * コピーコンストラクタ<br>
     */
    public ScheduleApiBox(final ScheduleApiBox source) {
        // Flags, counters and type are copied by value, but both item lists are shared by
        // reference, so list changes through either box show up in both.
        this.mIsEditable = source.mIsEditable;

        this.mScheduleNormalItems = source.mScheduleNormalItems;
        this.mScheduleNormalItemsNum = source.mScheduleNormalItemsNum;
        this.mScheduleNormalItemsAfterNum = source.mScheduleNormalItemsAfterNum;
        this.mScheduleNormalItemsBeforeNum = source.mScheduleNormalItemsBeforeNum;

        this.mScheduleAllDayItems = source.mScheduleAllDayItems;
        this.mScheduleAllDayItemsNum = source.mScheduleAllDayItemsNum;
        this.mScheduleAllDayItemsAfterNum = source.mScheduleAllDayItemsAfterNum;
        this.mScheduleAllDayItemsBeforeNum = source.mScheduleAllDayItemsBeforeNum;

        this.mPresentationScheduleType = source.mPresentationScheduleType;
        this.mConfirmed = source.mConfirmed;
    }

    /**
     * コンストラクタ<br>
     * @param isEditable 編集可能か否かを識別するフラグ
     * @param scheduleType プレゼンテーションへ提示する予定のタイプ
     */
    public ScheduleApiBox(boolean isEditable, PresentationScheduleType scheduleType) {
        this.mIsEditable = isEditable;

        // Unlike the default constructor, which leaves both lists and the type null, this one
        // starts with empty lists and every counter at zero.
        this.mScheduleNormalItems = new ArrayList<ScheduleItem>();
        this.mScheduleNormalItemsNum = 0;
        this.mScheduleNormalItemsAfterNum = 0;
        this.mScheduleNormalItemsBeforeNum = 0;

        this.mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        this.mScheduleAllDayItemsNum = 0;
        this.mScheduleAllDayItemsAfterNum = 0;
        this.mScheduleAllDayItemsBeforeNum = 0;

        // scheduleType is stored as given, and null is accepted.
        this.mPresentationScheduleType = scheduleType;
        this.mConfirmed = false;
    }

    /*
     * 終日以外の提示する予定情報をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleNormalItem(ScheduleItem scheduleItem) {
        // Needed for boxes from the default constructor or after setScheduleNormalItems(null).
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        // The item's all-day flag is not checked, so putting items into the right list is the
        // caller's job; the normal counters are not updated either.
        mScheduleNormalItems.add(scheduleItem);
    }

    /*
     * 終日以外の提示する予定情報をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleNormalItems(List<ScheduleItem> scheduleItems) {
        // Same lazy creation as the single-item method.
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        // addAll copies the element references, not the items, and needs a non-null argument list;
        // the counters stay as they were.
        mScheduleNormalItems.addAll(scheduleItems);
    }

    /*
     * 終日の提示する予定情報をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleAllDayItem(ScheduleItem scheduleItem) {
        // Needed for boxes from the default constructor or after setScheduleAllDayItems(null).
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }
        // As with the normal list, neither the item's all-day flag nor mScheduleAllDayItemsNum is
        // touched here.
        mScheduleAllDayItems.add(scheduleItem);
    }

    /*
     * 終日の提示する予定情報をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleAllDayItems(List<ScheduleItem> scheduleItems) {
        if (mScheduleAllDayItems == null) {
            // Same lazy creation as the single-item method.
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }
        // Needs a non-null argument list; only references are copied, so later changes to those
        // items show up here.
        mScheduleAllDayItems.addAll(scheduleItems);
    }

    /*
     * 終日以外の提示する予定情報(全件数)をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleNormalItemsNum(int num) {
        // Adds to the running total rather than replacing it: two calls with 3 give 6, and a
        // negative num lowers it; plain int arithmetic wraps past Integer.MAX_VALUE.
        this.mScheduleNormalItemsNum += num;
    }

    /*
     * 終日以外の提示する予定情報(以降の件数)をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleNormalItemsAfterNum(int num) {
        // Accumulates like the total counter; nothing checks that after plus before matches the
        // total.
        this.mScheduleNormalItemsAfterNum += num;
    }

    /*
     * 終日以外の提示する予定情報(より前の件数)をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleNormalItemsBeforeNum(int num) {
        // Accumulates the same way, so a box reused without a reset keeps earlier counts.
        this.mScheduleNormalItemsBeforeNum += num;
    }

    /*
     * 終日の提示する予定情報(全件数)をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleAllDayItemsNum(int num) {
        // Accumulates independently of mScheduleAllDayItems; adding items does not change this
        // count.
        this.mScheduleAllDayItemsNum += num;
    }

    /*
     * 終日の提示する予定情報(以降の件数)をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleAllDayItemsAfterNum(int num) {
        // Accumulates with plain int addition, so negative values subtract.
        this.mScheduleAllDayItemsAfterNum += num;
    }

    /*
     * 終日の提示する予定情報(より前の件数)をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleAllDayItemsBeforeNum(int num) {
        // Accumulates with plain int addition, like the other counters.
        this.mScheduleAllDayItemsBeforeNum += num;
    }

    @Override
    public ScheduleApiBox clone() {
        // Both lists get deep copies of their items, and the counters are copied as they are.
        // A null list is copied as an empty list.
        ScheduleApiBox copy = null;
        try {
            // Object.clone already copies primitives and references; the explicit assignments
            // below repeat that for flags, counters and type, and only the two lists are replaced.
            copy = (ScheduleApiBox) super.clone();
            copy.mIsEditable = mIsEditable;
            copy.mScheduleNormalItems = new ArrayList<ScheduleItem>();
            if (mScheduleNormalItems != null) {
                for (ScheduleItem item : mScheduleNormalItems) {
                    // ScheduleItem.clone also copies each item's attendees, so the copy shares no
                    // mutable list with this box.
                    copy.mScheduleNormalItems.add(item.clone());
                }
            }
            copy.mScheduleNormalItemsNum          = mScheduleNormalItemsNum;
            copy.mScheduleNormalItemsAfterNum     = mScheduleNormalItemsAfterNum;
            copy.mScheduleNormalItemsBeforeNum    = mScheduleNormalItemsBeforeNum;

            copy.mScheduleAllDayItems = new ArrayList<ScheduleItem>();
            if (mScheduleAllDayItems != null) {
                for (ScheduleItem item : mScheduleAllDayItems) {
                    // Each all-day item is cloned the same way as the normal ones.
                    copy.mScheduleAllDayItems.add(item.clone());
                }
            }
            copy.mScheduleAllDayItemsNum          = mScheduleAllDayItemsNum;
            copy.mScheduleAllDayItemsAfterNum     = mScheduleAllDayItemsAfterNum;
            copy.mScheduleAllDayItemsBeforeNum    = mScheduleAllDayItemsBeforeNum;

            copy.mPresentationScheduleType = mPresentationScheduleType;
            copy.mConfirmed  = mConfirmed;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only when Cloneable is missing, so this branch is
            // unreachable while the class implements it.
            throw new RuntimeException(e);
        }
        return copy;
    }

    /* getter, setter */
    public PresentationScheduleType getPresentationScheduleType() {
        return mPresentationScheduleType;
    }
    public List<ScheduleItem> getScheduleNormalItems() {
        // Returns the live list, which is null on a box from the default constructor until an add
        // method or toString runs.
        return mScheduleNormalItems;
    }
    public List<ScheduleItem> getScheduleAllDayItems() {
        // Returns the live list; modifying it changes this box without touching the all-day
        // counters.
        return mScheduleAllDayItems;
    }
    public boolean isConfirmed() {
        return mConfirmed;
    }
    public boolean isEditable() {
        return mIsEditable;
    }
    public void setConfirmed(boolean isConfirmed) {
        this.mConfirmed = isConfirmed;
    }
    public void setEditable(boolean isEditable) {
        this.mIsEditable = isEditable;
    }
    public void setPresentationScheduleType(PresentationScheduleType presentationScheduleType) {
        this.mPresentationScheduleType = presentationScheduleType;
    }
    public void setScheduleNormalItems(List<ScheduleItem> scheduleNormalItems) {
        // Stored as given without copying, and the counters are left unchanged; a null list is
        // replaced later by the add methods or by toString.
        this.mScheduleNormalItems = scheduleNormalItems;
    }
    public void setScheduleAllDayItems(List<ScheduleItem> scheduleAllDayItems) {
        // Stored as given without copying; the all-day counters keep their earlier values.
        this.mScheduleAllDayItems = scheduleAllDayItems;
    }
    // 終日以外の提示する予定情報(全件数)
    public int getScheduleNormalItemsNum() {
        return mScheduleNormalItemsNum;
    }
    public void setScheduleNormalItemsNum(int scheduleNormalItemsNum) {
        // Overwrites the value that addScheduleNormalItemsNum accumulates, so a later add
        // continues from this number.
        this.mScheduleNormalItemsNum = scheduleNormalItemsNum;
    }
    // 終日以外の提示する予定情報(以降の件数)
    public int getScheduleNormalItemsAfterNum() {
        return mScheduleNormalItemsAfterNum;
    }
    public void setScheduleNormalItemsAfterNum(int scheduleNormalItemsAfterNum) {
        this.mScheduleNormalItemsAfterNum = scheduleNormalItemsAfterNum;
    }
    // 終日以外の提示する予定情報(より前の件数)
    public int getScheduleNormalItemsBeforeNum() {
        return mScheduleNormalItemsBeforeNum;
    }
    public void setScheduleNormalItemsBeforeNum(int scheduleNormalItemsBeforeNum) {
        this.mScheduleNormalItemsBeforeNum = scheduleNormalItemsBeforeNum;
    }
    // 終日の提示する予定情報(全件数)
    public int getScheduleAllDayItemsNum() {
        return mScheduleAllDayItemsNum;
    }
    public void setScheduleAllDayItemsNum(int scheduleAllDayItemsNum) {
        // Overwrites the accumulated all-day total; later addScheduleAllDayItemsNum calls build on
        // it.
        this.mScheduleAllDayItemsNum = scheduleAllDayItemsNum;
    }
    // 終日の提示する予定情報(以降の件数)
    public int getScheduleAllDayItemsAfterNum() {
        return mScheduleAllDayItemsAfterNum;
    }
    public void setScheduleAllDayItemsAfterNum(int scheduleAllDayItemsAfterNum) {
        this.mScheduleAllDayItemsAfterNum = scheduleAllDayItemsAfterNum;
    }
    // 終日の提示する予定情報(より前の件数)
    public int getScheduleAllDayItemsBeforeNum() {
        return mScheduleAllDayItemsBeforeNum;
    }
    public void setScheduleAllDayItemsBeforeNum(int scheduleAllDayItemsBeforeNum) {
        this.mScheduleAllDayItemsBeforeNum = scheduleAllDayItemsBeforeNum;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        // スケジュールアイテムのnullチェック
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }

        // The null checks above replace null lists with empty ones in the fields themselves, so
        // toString changes state. A null presentation type is shown as null.
        // The counters use %d, so their argument types must stay integral.
        return String.format(Locale.getDefault(),
                "{mIsEditable:%s,mConfirmed:%s,"                                                    + // 編集可、確定状態
                "mPresentationScheduleType:%s,"                                                     + // 予定タイプ
                "mScheduleNormalItems:%s,mScheduleNormalItemsNum:%d,mScheduleNormalItemsAfterNum:%d,mScheduleNormalItemsBeforeNum:%d," + // 終日以外のアイテム
                "mScheduleAllDayItems:%s,mScheduleAllDayItemsNum:%d,mScheduleAllDayItemsAfterNum:%d,mScheduleAllDayItemsBeforeNum:%d" +   // 終日のアイテム
                "}",
                String.valueOf(mIsEditable),
                String.valueOf(mConfirmed),
                mPresentationScheduleType == null ? "null" : mPresentationScheduleType.name(),  // 予定タイプ
                mScheduleNormalItems.toString(),                                                // 終日以外のアイテム
                mScheduleNormalItemsNum,                                                        // 終日以外のアイテム(全件数)
                mScheduleNormalItemsAfterNum,                                                   // 終日以外のアイテム(以降の件数)
                mScheduleNormalItemsBeforeNum,                                                  // 終日以外のアイテム(より前の件数)
                mScheduleAllDayItems.toString(),                                                // 終日のアイテム
                mScheduleAllDayItemsNum,                                                        // 終日のアイテム(全件数)
                mScheduleAllDayItemsAfterNum,                                                   // 終日のアイテム(以降の件数)
                mScheduleAllDayItemsBeforeNum                                                   // 終日のアイテム(より前の件数)
                );
    }
}
