/*
 * Pairs a list of outgoing resource requests with the results that come back for them. Callers
 * first add requests, then hand getRequestList to whatever resolves them. Each response is then
 * fed to putContainer. Only after that do the value getters return anything other than null for
 * that response's key.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraResourceArg implements Transportable {
    // リソース要求
    private List<ExtraResourceRequest> mRequestList = new ArrayList<ExtraResourceRequest>();
    // リソース結果
    private Map<String, String> mContainerMap = new HashMap<String, String>();
    /**
     * Written only by putContainer, alongside mContainerMap and under the same key, so both maps
     * always hold the same key set.
     */
    private Map<String, List<String>> mContainerValueListMap = new HashMap<String, List<String>>();

    public ExtraResourceArg() {
    }

    public void addExtraResourceRequest(ExtraResourceRequest request) {
        mRequestList.add(request);
    }

    public String getExtraResourceValue(String key) {
        // Returns null for a key that was never put, and also for a response whose value list was
        // null.
        return mContainerMap.get(key);
    }

    public List<String> getExtraResourceValueList(String key) {
        return mContainerValueListMap.get(key);
    }

    public List<ExtraResourceRequest> getRequestList() {
        // Returns the internal list itself, so additions made through it change this object.
        return mRequestList;
    }

    public void putContainer(ExtraResourceResponse response) {
        // A repeated key overwrites the earlier response's entries in both maps.
        mContainerMap.put(response.getKey(), response.getValue());
        mContainerValueListMap.put(response.getKey(), response.getValueList());
    }

}
