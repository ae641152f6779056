/*
 * Holds one invited person's name and e-mail address, with a shallow clone, a formatted string
 * form and a validity check that passes when either field is filled.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a1;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.Locale;

/**
 * 招待された人の情報を保持する<br>
 */
public class ScheduleAttendee implements Transportable, Serializable, Cloneable {

    /*
     * 招待された人の名前
     */
    private String mName;

    /*
     * 招待された人のメールアドレス
     */
    private String mEMail;

    @Override
    public ScheduleAttendee clone() {
        ScheduleAttendee copy = null;
        try {
            // A shallow copy is enough because both fields are Strings, which cannot be changed in
            // place.
            copy = (ScheduleAttendee) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return copy;
    }

    /* getter, setter */
    public String getEMail() {
        return mEMail;
    }
    public String getName() {
        return mName;
    }
    public void setEMail(String eMail) {
        this.mEMail = eMail;
    }
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        // Null fields are printed as "null" by the %s conversion.
        return String.format(Locale.getDefault(),
                "{mName:%s,mEMail:%s" + // 招待された人のデータ
                "}",
                mName, mEMail);
    }

    /**
     * Returns true when StringUtils.isNotBlank accepts the name or the e-mail; the attendee counts
     * as invalid only when both fields fail that check.
     */
    public boolean valid() {
        return (StringUtils.isNotBlank(mName) || StringUtils.isNotBlank(mEMail));
    }
}
