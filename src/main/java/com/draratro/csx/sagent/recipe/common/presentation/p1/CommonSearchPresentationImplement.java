/*
 * Mutable implementation of CommonSearchPresentation. The command type and keyword start null and
 * are filled in after construction through setters, and each getter returns whatever was last set.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

public final class CommonSearchPresentationImplement extends CommonSearchPresentation {
    private String mSearchKeyword;

    private CommonCommandType mCommonCommandType;

    public void setCommonCommandType(CommonCommandType commandType) {
        this.mCommonCommandType = commandType;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.mSearchKeyword = searchKeyword;
    }

    @Override
    public String getSearchKeyword() {
        return mSearchKeyword;
    }

    @Override
    public CommonCommandType getCommonCommandType() {
        return mCommonCommandType;
    }
}
