/*
 * Carries a batch of schedule items between components, split into normal and all-day lists. Each
 * list has a total count and "after" and "before" counts that are kept apart from the list and are
 * never derived from its size. Callers set or accumulate these counts through the setters and add
 * methods, so the counts can differ from the list sizes. The box also carries an editable flag, a
 * presentation type, a confirmed flag and a check start time. The no-argument constructor leaves
 * the lists and the type null, and the add methods and toString create empty lists when they find
 * null. The copy constructor shares its lists with the source, while clone deep-copies them item
 * by item.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleApiBox implements Transportable, Cloneable {

    // 登録などの操作可能なデータか
    private boolean mIsEditable;

    // normal スケジュールリスト
    private List<ScheduleItem> mScheduleNormalItems;
    // normal スケジュールの件数
    private int mScheduleNormalItemsNum;
    // normal スケジュールの後件数
    private int mScheduleNormalItemsAfterNum;
    // normal スケジュールの前件数
    private int mScheduleNormalItemsBeforeNum;

    // all-day スケジュールリスト
    private List<ScheduleItem> mScheduleAllDayItems;

    // all-day スケジュールの件数
    private int mScheduleAllDayItemsNum;

    // all-day スケジュールの後件数
    private int mScheduleAllDayItemsAfterNum;

    // all-day スケジュールの前件数
    private int mScheduleAllDayItemsBeforeNum;

    // スケジュールの提示種別
    private PresentationScheduleType mPresentationScheduleType;

    // コンファーム(登録など)済みか
    private boolean mConfirmed;

    // チェック開始日時（ミリ秒）
    private long mCheckStartDateInMillis;

    /**
     * Leaves both lists and the presentation type null and all numbers at zero; toString then
     * throws from name() until a type is set.
     */
    public ScheduleApiBox() {
    }

    /**
     * コピーコンストラクタ
     *
     * @param another コピー元
     */
    public ScheduleApiBox(ScheduleApiBox another) {
        // Both lists are copied by reference, so adding items or changing them through one box
        // also affects the other; use clone when the copy must be independent.
        this.mIsEditable = another.mIsEditable;
        this.mScheduleNormalItems = another.mScheduleNormalItems;
        this.mScheduleNormalItemsNum = another.mScheduleNormalItemsNum;
        this.mScheduleNormalItemsAfterNum = another.mScheduleNormalItemsAfterNum;
        this.mScheduleNormalItemsBeforeNum = another.mScheduleNormalItemsBeforeNum;
        this.mScheduleAllDayItems = another.mScheduleAllDayItems;
        this.mScheduleAllDayItemsNum = another.mScheduleAllDayItemsNum;
        this.mScheduleAllDayItemsAfterNum = another.mScheduleAllDayItemsAfterNum;
        this.mScheduleAllDayItemsBeforeNum = another.mScheduleAllDayItemsBeforeNum;
        this.mPresentationScheduleType = another.mPresentationScheduleType;
        this.mConfirmed = another.mConfirmed;
        this.mCheckStartDateInMillis = another.mCheckStartDateInMillis;
    }

    /**
     * コンストラクタ
     *
     * @param isEditable 操作可能なデータか
     * @param presentationScheduleType スケジュールの提示種別
     */
    public ScheduleApiBox(boolean isEditable, PresentationScheduleType presentationScheduleType) {

        // Unlike the no-argument constructor, this one starts with empty lists, so get and add
        // calls work at once without a null check.
        this.mIsEditable = isEditable;
        this.mScheduleNormalItems = new ArrayList<ScheduleItem>();
        this.mScheduleNormalItemsNum = 0;
        this.mScheduleNormalItemsAfterNum = 0;
        this.mScheduleNormalItemsBeforeNum = 0;
        this.mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        this.mScheduleAllDayItemsNum = 0;
        this.mScheduleAllDayItemsAfterNum = 0;
        this.mScheduleAllDayItemsBeforeNum = 0;
        this.mPresentationScheduleType = presentationScheduleType;
        this.mConfirmed = false;
        // Zero stays the value until setCheckStartDateInMillis is called.
        this.mCheckStartDateInMillis = 0;
    }

    @Override
    public ScheduleApiBox clone() {
        try {
            // super.clone already copies every field, so the primitive and type assignments below
            // change nothing. mCheckStartDateInMillis is not reassigned and carries over from this
            // call.
            ScheduleApiBox copy = (ScheduleApiBox) super.clone();

            copy.mIsEditable = this.mIsEditable;
            // Each item is cloned, which also clones its attendees, so the copy's items can change
            // without touching this box. A null list here throws NullPointerException, unlike the
            // add methods, which handle null.
            copy.mScheduleNormalItems = new ArrayList<ScheduleItem>();
            for (ScheduleItem item : mScheduleNormalItems) {
                copy.mScheduleNormalItems.add(item.clone());
            }
            copy.mScheduleNormalItemsNum = this.mScheduleNormalItemsNum;
            copy.mScheduleNormalItemsAfterNum = this.mScheduleNormalItemsAfterNum;
            copy.mScheduleNormalItemsBeforeNum = this.mScheduleNormalItemsBeforeNum;
            copy.mScheduleAllDayItems = new ArrayList<ScheduleItem>();
            for (ScheduleItem item : mScheduleAllDayItems) {
                copy.mScheduleAllDayItems.add(item.clone());
            }
            copy.mScheduleAllDayItemsNum = this.mScheduleAllDayItemsNum;
            copy.mScheduleAllDayItemsAfterNum = this.mScheduleAllDayItemsAfterNum;
            copy.mScheduleAllDayItemsBeforeNum = this.mScheduleAllDayItemsBeforeNum;
            copy.mPresentationScheduleType = this.mPresentationScheduleType;
            copy.mConfirmed = this.mConfirmed;

            return copy;
        } catch (CloneNotSupportedException e) {
            // コピーできないオブジェクトは存在しないので、ここにはこない
            throw new RuntimeException(e);
        }
    }

    public long getCheckStartDateInMillis() {
        return mCheckStartDateInMillis;
    }

    public PresentationScheduleType getPresentationScheduleType() {
        return mPresentationScheduleType;
    }

    /**
     * Returns the live list, which may be null after the no-argument constructor; changing it
     * changes the box but leaves the counts alone.
     */
    public List<ScheduleItem> getScheduleAllDayItems() {
        return mScheduleAllDayItems;
    }

    public int getScheduleAllDayItemsAfterNum() {
        return mScheduleAllDayItemsAfterNum;
    }

    public int getScheduleAllDayItemsBeforeNum() {
        return mScheduleAllDayItemsBeforeNum;
    }

    public int getScheduleAllDayItemsNum() {
        return mScheduleAllDayItemsNum;
    }

    public List<ScheduleItem> getScheduleNormalItems() {
        return mScheduleNormalItems;
    }

    public int getScheduleNormalItemsAfterNum() {
        return mScheduleNormalItemsAfterNum;
    }

    public int getScheduleNormalItemsBeforeNum() {
        return mScheduleNormalItemsBeforeNum;
    }

    public int getScheduleNormalItemsNum() {
        return mScheduleNormalItemsNum;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setCheckStartDateInMillis(long checkStartDateInMillis) {
        this.mCheckStartDateInMillis = checkStartDateInMillis;
    }

    public void setConfirmed(boolean confirmed) {
        this.mConfirmed = confirmed;
    }

    public void setEditable(boolean isEditable) {
        this.mIsEditable = isEditable;
    }

    public void setPresentationScheduleType(PresentationScheduleType presentationScheduleType) {
        this.mPresentationScheduleType = presentationScheduleType;
    }

    /**
     * Stores the reference as given; the all-day counts are not adjusted to its size.
     */
    public void setScheduleAllDayItems(List<ScheduleItem> scheduleAllDayItems) {
        this.mScheduleAllDayItems = scheduleAllDayItems;
    }

    public void setScheduleAllDayItemsAfterNum(int scheduleAllDayItemsAfterNum) {
        this.mScheduleAllDayItemsAfterNum = scheduleAllDayItemsAfterNum;
    }

    public void setScheduleAllDayItemsBeforeNum(int scheduleAllDayItemsBeforeNum) {
        this.mScheduleAllDayItemsBeforeNum = scheduleAllDayItemsBeforeNum;
    }

    public void setScheduleAllDayItemsNum(int scheduleAllDayItemsNum) {
        this.mScheduleAllDayItemsNum = scheduleAllDayItemsNum;
    }

    public void setScheduleNormalItems(List<ScheduleItem> scheduleNormalItems) {
        this.mScheduleNormalItems = scheduleNormalItems;
    }

    public void setScheduleNormalItemsAfterNum(int scheduleNormalItemsAfterNum) {
        this.mScheduleNormalItemsAfterNum = scheduleNormalItemsAfterNum;
    }

    public void setScheduleNormalItemsBeforeNum(int scheduleNormalItemsBeforeNum) {
        this.mScheduleNormalItemsBeforeNum = scheduleNormalItemsBeforeNum;
    }

    public void setScheduleNormalItemsNum(int scheduleNormalItemsNum) {
        this.mScheduleNormalItemsNum = scheduleNormalItemsNum;
    }

    /**
     * Creates the list if it is null, then appends; a null argument makes addAll throw. The count
     * fields stay as they are, so a caller that wants them in step must also call
     * addScheduleNormalItemsNum.
     */
    public void addScheduleNormalItems(List<ScheduleItem> scheduleNormalItems) {
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<>();
        }
        this.mScheduleNormalItems.addAll(scheduleNormalItems);
    }

    /**
     * Appends a single item, null included, and leaves every count unchanged.
     */
    public void addScheduleNormalItem(ScheduleItem scheduleNormalItem) {
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<>();
        }
        this.mScheduleNormalItems.add(scheduleNormalItem);
    }

    /**
     * Accumulates rather than replaces; for example, a total of 3 plus 2 gives 5. A negative
     * argument subtracts, and int overflow wraps around.
     */
    public void addScheduleNormalItemsNum(int scheduleNormalItemsNum) {
        this.mScheduleNormalItemsNum += scheduleNormalItemsNum;
    }

    public void addScheduleNormalItemsAfterNum(int scheduleNormalItemsAfterNum) {
        this.mScheduleNormalItemsAfterNum += scheduleNormalItemsAfterNum;
    }

    public void addScheduleNormalItemsBeforeNum(int scheduleNormalItemsBeforeNum) {
        this.mScheduleNormalItemsBeforeNum += scheduleNormalItemsBeforeNum;
    }

    /**
     * Works the same as the normal-list version: creates the list when it is null and appends,
     * with the counts left alone.
     */
    public void addScheduleAllDayItems(List<ScheduleItem> scheduleAllDayItems) {
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<>();
        }
        this.mScheduleAllDayItems.addAll(scheduleAllDayItems);
    }

    public void addScheduleAllDayItem(ScheduleItem scheduleAllDayItem) {
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<>();
        }
        this.mScheduleAllDayItems.add(scheduleAllDayItem);
    }

    /**
     * Accumulates into the all-day total, the same way as addScheduleNormalItemsNum.
     */
    public void addScheduleAllDayItemsNum(int scheduleAllDayItemsNum) {
        this.mScheduleAllDayItemsNum += scheduleAllDayItemsNum;
    }

    public void addScheduleAllDayItemsAfterNum(int scheduleAllDayItemsAfterNum) {
        this.mScheduleAllDayItemsAfterNum += scheduleAllDayItemsAfterNum;
    }

    public void addScheduleAllDayItemsBeforeNum(int scheduleAllDayItemsBeforeNum) {
        this.mScheduleAllDayItemsBeforeNum += scheduleAllDayItemsBeforeNum;
    }

    @Override
    public String toString() {
        // nullの場合があるので空にする
        if (mScheduleNormalItems == null) {
            // Replacing a null list mutates the box, so after toString the getters return empty
            // lists instead of null.
            mScheduleNormalItems = new ArrayList<>();
        }
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<>();
        }
        // The check start time is not included in the output; the counts use %d, and the type
        // prints through name(), which requires it to be non-null.
        return String
                .format(Locale.getDefault(),
                        "{mIsEditable:%s,mConfirmed:%s,mPresentationScheduleType:%s,mScheduleNormalItems:%s,mScheduleNormalItemsNum:%d,mScheduleNormalItemsAfterNum:%d,mScheduleNormalItemsBeforeNum:%d,mScheduleAllDayItems:%s,mScheduleAllDayItemsNum:%d,mScheduleAllDayItemsAfterNum:%d,mScheduleAllDayItemsBeforeNum:%d}",
                        String.valueOf(this.mIsEditable),
                        String.valueOf(this.mConfirmed),
                        this.mPresentationScheduleType.name(),
                        this.mScheduleNormalItems.toString(),
                        this.mScheduleNormalItemsNum,
                        this.mScheduleNormalItemsAfterNum,
                        this.mScheduleNormalItemsBeforeNum,
                        this.mScheduleAllDayItems.toString(),
                        this.mScheduleAllDayItemsNum,
                        this.mScheduleAllDayItemsAfterNum,
                        this.mScheduleAllDayItemsBeforeNum);
    }
}
