/*
 * Holds an attendee's name and e-mail address, both null until set, with a shallow clone and a
 * check that at least one of the two is filled in.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a4;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.Locale;

public class ScheduleAttendee implements Transportable, Serializable, Cloneable {

    private String mName;
    private String mEMail;

    @Override
    public ScheduleAttendee clone() {
        try {
            // Both fields are immutable Strings, so the shallow copy from super.clone is already
            // independent of the source.
            return (ScheduleAttendee) super.clone();
        } catch (CloneNotSupportedException e) {
            // コピーできないオブジェクトは存在しないので、ここにはこない
            throw new RuntimeException(e);
        }
    }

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
        return String.format(Locale.getDefault(), "{mName:%s,mEMail:%s}",
                this.mName,
                this.mEMail);
    }

    public boolean valid() {
        // True when either field passes StringUtils.isNotBlank; for example, a null name with a
        // non-blank e-mail still counts as valid.
        if (StringUtils.isNotBlank(mName) || StringUtils.isNotBlank(mEMail)) {
            return true;
        } else {
            return false;
        }
    }
}
