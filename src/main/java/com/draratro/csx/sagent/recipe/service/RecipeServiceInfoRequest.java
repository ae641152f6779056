/*
 * Records which kinds of service information a caller wants, together with the client app and
 * service info. Kinds are stored as enum name strings, and contains checks membership the same
 * way. The constructor needs at least one kind, and no field is reassigned after construction.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * RecipeServiceInfoの種類情報を設定するクラスです。<br>
 * レシピサービスからレスポンスで受け取りたい、RecipeServiceInfoの内部データを設定します。
 *
 */
public class RecipeServiceInfoRequest extends ReflectiveObject implements SAgentSerializable {

    /**
     * RecipeServiceInfoの種類を表す列挙型です
     *
     */
    public enum RequestType implements Transportable {
        REQUEST_CLIENT_VERSION, REQUEST_RECOGNIZER_SELECT, REQUEST_LANGUAGE_SUPPORT, REQUEST_NOTICE, REQUEST_CLIENT_APP_CONFIG, REQUEST_CURRENT_TIME, REQUEST_KYODO_WEATHER_JAPAN, REQUEST_KYODO_WEATHER_WORLD,
    }

    private final ClientAppInfo mClientAppInfo;
    private final ClientServiceInfo mClientServiceInfo;
    /**
     * Holds names in insertion order; duplicates passed to the constructor are kept but do not
     * change what contains returns.
     */
    private final List<String> mRequestSet;

    /**
     * The first-plus-varargs signature forces at least one kind; for example REQUEST_NOTICE,
     * REQUEST_CURRENT_TIME stores the list of those two names.
     */
    public RecipeServiceInfoRequest(ClientAppInfo clientAppInfo, ClientServiceInfo clientService,
            RequestType first, RequestType... rest) {

        mRequestSet = new ArrayList<String>();
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientService;

        // A null first argument throws NullPointerException at name().
        mRequestSet.add(first.name());

        // A null element in rest throws NullPointerException at name().
        for (RequestType request : rest) {
            mRequestSet.add(request.name());
        }
    }

    public boolean contains(RequestType request) {
        // Matches by name string; a request built with only REQUEST_NOTICE returns true for
        // REQUEST_NOTICE and false for every other kind, and a null argument throws
        // NullPointerException.
        return mRequestSet.contains(request.name());
    }

    public ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    public ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }

}
