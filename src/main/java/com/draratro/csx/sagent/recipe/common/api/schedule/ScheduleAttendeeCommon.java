/*
 * Holds one calendar attendee's email address and name as a transportable, serializable value that
 * can be copied with clone. valid() accepts the attendee when StringUtils.isNotBlank holds for at
 * least one of the two fields.
 */
package com.draratro.csx.sagent.recipe.common.api.schedule;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.Locale;

/**
 * カレンダーの出席者クラス<br>
 * 具体的な可変長参加者情報については、このクラス参照方法参考
 * 
 */
public class ScheduleAttendeeCommon implements Transportable, Serializable, Cloneable {

    @Override
    public ScheduleAttendeeCommon clone() {
        try {
            // The class implements Cloneable, so Object.clone cannot throw here; both String
            // fields are shared by reference, which is harmless because Strings are immutable.
            return (ScheduleAttendeeCommon) super.clone();
        } catch (CloneNotSupportedException e) {
            // ここに来ることはないはず
            throw new RuntimeException(e);
        }
    }

    /** メールアドレス */
    private String     mEMail;

    /** 名前 */
    private String     mName;

    public String getEMail() {
        return this.mEMail;
    }

    public String getName() {
        return this.mName;
    }

    public void setEMail(final String aEMail) {
        this.mEMail = aEMail;
    }

    /**
     * 名前のセッターメソッド
     * 
     * @param aName
     *            setされる名前
     */
    public void setName(final String aName) {
        this.mName = aName;
    }

    @Override
    public String toString() {
        // Formats the name before the email; a null field prints as "null".
        return String.format(Locale.getDefault(), "{mName:%s,mEMail:%s}", this.mName, this.mEMail);
    }

    /**
     * 本クラスの内容が正しく設定されているかを判断する。
     * 
     * @return 正しく設定されている場合はtrue、それ以外はfalseを返す。
     */
    public boolean valid() {
        // An attendee with only an email, or only a name, still counts as valid; false results
        // only when both fields fail the check.
        return StringUtils.isNotBlank(this.mName) || StringUtils.isNotBlank(this.mEMail);
    }

}
