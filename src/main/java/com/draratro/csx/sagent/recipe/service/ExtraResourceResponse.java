/*
 * Wraps one named resource result. It keeps the given value list as is and also precomputes a
 * single string from it. That string is what getValue returns and what ExtraResourceArg stores as
 * the key's value.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

public class ExtraResourceResponse implements Transportable {

    private String mResourceName;
    private String mResourceBody;
    private List<String> mValueList;

    public ExtraResourceResponse(String resourceName, List<String> valueList) {
        mResourceName = resourceName;
        mValueList = valueList;

        // mResourceBodyはmValueListを展開して生成
        // ただしValueListが存在しない場合はnullとする
        String resourceBody = null;
        // An empty list yields an empty string, unlike the null case; for example ["ab", "c"]
        // gives "abc", because entries are joined with no separator.
        if (valueList != null) {
            StringBuilder sb = new StringBuilder();
            for (String value : valueList) {
                // A null entry is appended by StringBuilder as the four characters null.
                sb.append(value);
            }
            resourceBody = sb.toString();
        }
        mResourceBody = resourceBody;
    }

    /**
     * 内部の実装上、resourceNameをそのままkeyとして用いています。
     *
     * @return resourceNameを返します。
     */
    public String getKey() {
        return mResourceName;
    }

    /**
     * コンストラクタで指定したvalueListを展開した結果を返します。
     *
     * @return コンストラクタで指定したvalueListを展開した結果を返します。
     */
    public String getValue() {
        return mResourceBody;
    }

    /**
     * コンストラクタで指定したvalueListをそのまま返します。
     *
     * @return コンストラクタで指定したvalueListをそのまま返します。
     */
    public List<String> getValueList() {
        return mValueList;
    }
}
