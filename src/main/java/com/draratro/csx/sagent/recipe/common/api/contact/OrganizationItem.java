/*
 * Holds a contact's organization details: company, title, department, job description, symbol,
 * phonetic company name and office location. No method here changes a field after construction.
 * The copy constructor makes a second instance with the same values.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public class OrganizationItem implements Transportable, Serializable {
    private String mCompany;

    private String mTitle;

    private String mDepartment;

    private String mJobDescription;

    private String mSymbol;

    private String mPhoneticName;

    private String mOfficeLocation;

    /**
     * Copies each field reference from the given item, and String is immutable, so neither
     * instance can alter the other. A null argument throws NullPointerException at the first field
     * access.
     */
    public OrganizationItem(final OrganizationItem organization) {
        mCompany = organization.mCompany;
        mTitle = organization.mTitle;
        mDepartment = organization.mDepartment;
        mJobDescription = organization.mJobDescription;
        mSymbol = organization.mSymbol;
        mPhoneticName = organization.mPhoneticName;
        mOfficeLocation = organization.mOfficeLocation;
    }

    /**
     * @param company 会社名
     * @param title 役職名
     * @param department 部署
     * @param jobDescription 仕事内容
     * @param symbol 部門名や部署名を一意に表す簡単な名称
     * @param phoneticName 会社名の音声読み
     * @param officeLocation 勤務場所
     */
    public OrganizationItem(final String company, final String title, final String department,
            final String jobDescription, final String symbol,
            final String phoneticName, final String officeLocation) {
        mCompany = company;
        mTitle = title;
        mDepartment = department;
        mJobDescription = jobDescription;
        mSymbol = symbol;
        mPhoneticName = phoneticName;
        mOfficeLocation = officeLocation;
    }

    /**
     * 会社名を取得して返します
     *
     * @return String 会社名
     */
    public String getCompany() {
        return mCompany;
    }

    /**
     * 部署を取得して返します
     *
     * @return String 部署
     */
    public String getDepartment() {
        return mDepartment;
    }

    /**
     * 仕事内容を取得して返します.
     *
     * @return 仕事内容
     */
    public String getJob_description() {
        // The underscore form of this getter name and the two that follow differ from the
        // camel-case field names but return those fields unchanged.
        return mJobDescription;
    }

    /**
     * 勤務場所を取得して返します.
     *
     * @return 勤務場所
     */
    public String getOffice_location() {
        return mOfficeLocation;
    }

    /**
     * 会社名の音声読みを取得して返します.
     *
     * @return String 会社名の音声読み
     */
    public String getPhonetic_name() {
        return mPhoneticName;
    }

    /**
     * 部門名や部署名を一意に表す簡単な名称を取得して返します.
     *
     * @return 部門名や部署名を一意に表す簡単な名称
     */
    public String getSymbol() {
        return mSymbol;
    }

    /**
     * 役職名を取得して返します.
     *
     * @return 役職名
     */
    public String getTitle() {
        return mTitle;
    }

}
