/*
 * Bundles the schedule items to show on the presentation side with an editable flag, a confirmed
 * flag and a presentation type. The two-argument constructor starts with an empty item list and
 * confirmed set to false, while the default constructor leaves the list and the type null. Items
 * are added one at a time through addScheduleItem, which creates the list when it is missing. The
 * copy constructor shares the source's item list, whereas clone builds a new list of cloned items,
 * so of the two only clone gives a box whose items can be changed independently.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a1;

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
     * 提示する予定情報<br>
     */
    private List<ScheduleItem> mScheduleItems;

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
        // Fields are copied one by one, but the item list reference is shared, so adding or
        // removing items through either box changes both.
        this.mIsEditable = source.mIsEditable;
        this.mScheduleItems = source.mScheduleItems;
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
        // A fresh list here lets addScheduleItem and toString find a non-null list right after
        // construction.
        this.mScheduleItems = new ArrayList<ScheduleItem>();
        this.mPresentationScheduleType = scheduleType;
        this.mConfirmed = false;
    }


    /*
     * 提示する予定情報をこのクラスオブジェクトに追加できるようにするメソッド
     */
    public void addScheduleItem(ScheduleItem scheduleItem) {
        // Covers boxes built with the default constructor or handed a null list through
        // setScheduleItems.
        if (mScheduleItems == null) {
            mScheduleItems = new ArrayList<ScheduleItem>();
        }
        mScheduleItems.add(scheduleItem);
    }
    
    @Override
    public ScheduleApiBox clone() {
        ScheduleApiBox copy = null;
        try {
            // Object.clone already copies the flags and the enum reference; the explicit
            // assignments below repeat that, and only the list is replaced so the copy owns its
            // items.
            copy = (ScheduleApiBox) super.clone();
            copy.mIsEditable = mIsEditable;
            copy.mConfirmed  = mConfirmed;
            copy.mScheduleItems = new ArrayList<ScheduleItem>();
            // Each item goes through ScheduleItem.clone, which also copies its attendees, so edits
            // to the copy's items leave this box's items untouched.
            for (ScheduleItem item : mScheduleItems) {
                copy.mScheduleItems.add(item.clone());
            }
            copy.mPresentationScheduleType = mPresentationScheduleType;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, so this
            // branch is reached only if that interface is dropped.
            throw new RuntimeException(e);
        }
        return copy;
    }

    /* getter, setter */
    public PresentationScheduleType getPresentationScheduleType() {
        return mPresentationScheduleType;
    }
    public List<ScheduleItem> getScheduleItems() {
        // Returns the live list rather than a copy, so a caller that modifies it changes this box.
        return mScheduleItems;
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
    public void setPresentationScheduleType(
            PresentationScheduleType presentationScheduleType) {
        this.mPresentationScheduleType = presentationScheduleType;
    }
    public void setScheduleItems(List<ScheduleItem> scheduleItems) {
        this.mScheduleItems = scheduleItems;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        // スケジュールアイテムのnullチェック
        if (mScheduleItems == null) {
            // The null list is replaced in the field itself, so calling toString leaves the box
            // holding an empty list.
            mScheduleItems = new ArrayList<ScheduleItem>();
        }
        return String.format(Locale.getDefault(),
                "{mIsEditable:%s,mConfirmed:%s," + // 編集可、確定状態
                        "mPresentationScheduleType:%s," + // 予定タイプ
                        "mScheduleItems:%s" + // アイテム
                        "}",
                String.valueOf(mIsEditable),
                String.valueOf(mConfirmed),
                mPresentationScheduleType.name(), // 予定タイプ
                mScheduleItems.toString() // アイテム
                );
    }
}
