/*
 * Carries one negative-feedback report, about either a user utterance or an agent presentation,
 * plus client app details and a timestamp. Each constructor fills only the fields for its kind and
 * leaves the others null. setClientAppInfo is called afterwards to add locale, package, version,
 * device type and time. The time is kept as epoch milliseconds plus a time zone ID, and
 * getCurrentDatetime rebuilds a Calendar from those two values.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * @see RecipeManagerFeedbackType
 * @see FeedbackService
 * @See SAgentSerializable
 */
public class RecipeManagerFeedbackArg implements SAgentSerializable {
    
    private RecipeManagerFeedbackType mType;
    
    private String mUserID;
    
    private String mSentenceId;
    
    private String mSentence;
    
    private String mPresentationJsonData;
    
    private UUID mPresentationUUID;
       
    /**
     * Epoch milliseconds; stays 0 until setClientAppInfo receives a non-null Calendar.
     */
    private long mCurrentDatetime;
    
    /**
     * Null marks that no time was set.
     */
    private String mCurrentTimeZone;
    
    private Locale mLocale;
    
    private String mPackageName;
    
    private String mVersionName;
    
    /**
     * Stays 0 until setClientAppInfo is called.
     */
    private int mVersionCode;
    
    private String mDeviceType;
    
    private String mReason;
    
    /**
     * @param type - NegativeAgentPresentation
     * @param userId
     * @param presentationJsonData
     * @param presentationUUID
     * @param reason
     */
    public RecipeManagerFeedbackArg(RecipeManagerFeedbackType type, String userId,
            String presentationJsonData, UUID presentationUUID, String reason) {
        
        // The sentence ID and sentence stay null for this presentation-feedback form.
        mType = type;
        mUserID = userId;
        mPresentationJsonData = presentationJsonData;
        mPresentationUUID = presentationUUID;
        mReason = reason;
    }
    
    /**
     * @param type - NegativeUserUtterance
     * @param userId
     * @param sentenceId
     * @param sentence
     * @param reason
     */
    public RecipeManagerFeedbackArg(RecipeManagerFeedbackType type, String userId,
            String sentenceId, String sentence, String reason) {
     
        // The presentation data and UUID stay null for this utterance-feedback form.
        mType = type;
        mUserID = userId;
        mSentenceId = sentenceId;
        mSentence = sentence;
        mReason = reason;
    }

    /**
     * Returns null when no zone ID is stored, either before setClientAppInfo or after it got a
     * null Calendar.
     */
    public Calendar getCurrentDatetime() {
        if(mCurrentTimeZone == null) {
            return null;
        }
        // A fresh Calendar is built on each call, so callers may change it without touching this
        // object.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(mCurrentTimeZone));
        cal.setTimeInMillis(mCurrentDatetime);
         return cal;
    }

    /**
     * Returns 0 both when no time was set and for the epoch itself; getCurrentDatetime tells these
     * two apart.
     */
    public long getCurrentTimeInMillis() {
        return mCurrentDatetime;
    
    }
    public String getCurrentTimeZone() {
        return mCurrentTimeZone;
    }
    public String getDeviceType() {
        return mDeviceType;
    }
    public Locale getLocale() {
        return mLocale;
    }
    public String getPackageName() {
        return mPackageName; 
    }
    public String getPresentationJsonData() {
        return mPresentationJsonData;
    }
    public UUID getPresentationUUId() {
        return mPresentationUUID;
    }
    public String getReason() {
        return mReason;
    }
    public String getSentence() {
        return mSentence;
    }
    public String getSentenceId() {
        return mSentenceId;
    }
    public RecipeManagerFeedbackType getType() {
        return mType;
    }
    public String getUserID() {
        return mUserID;
    }
    public int getVersionCode() {
        return mVersionCode;
    }
    public String getVersionName() {
        return mVersionName;
    }
    public void setClientAppInfo(Locale locale, String packageName, String versionName,
            int versionCode, String deviceType, Calendar currentDatetime) {
        
        mLocale = locale;
        mPackageName = packageName;
        mVersionName = versionName;
        mVersionCode = versionCode;
        mDeviceType = deviceType;
        
        // A null Calendar clears both time fields, so getCurrentDatetime then returns null.
        if(currentDatetime == null) {
            mCurrentDatetime = 0;
            mCurrentTimeZone = null;
        } else {
            mCurrentDatetime = currentDatetime.getTimeInMillis();
            // Only the zone ID string is kept; TimeZone.getTimeZone falls back to GMT if that ID
            // is not recognised when it is read back.
            mCurrentTimeZone = currentDatetime.getTimeZone().getID();
        }
    }
}
