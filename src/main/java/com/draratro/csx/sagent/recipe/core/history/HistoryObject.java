/*
 * Keeps a conversation history as an ordered list of HistoryItemContainer wrappers and converts it
 * to and from SIMPLEJSON_1 text. addHistoryItem wraps each item in a new container, while
 * addHistoryItemContainer and setHistoryItemContainerList take containers as given.
 * getHistoryItemList unwraps them into a fresh list, and getHistoryItemContainerList hands out the
 * live backing list.
 */
package com.draratro.csx.sagent.recipe.core.history;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.container.HistoryItemContainer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 会話ログ履歴オブジェクト
 */
public final class HistoryObject implements History {

    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryObject.class
            .getSimpleName());

    /**
     * Backing list in insertion order; getHistoryItemList skips containers whose getHistory
     * returns null.
     */
    private List<HistoryItemContainer> mContainerList = new ArrayList<HistoryItemContainer>();

    /**
     * JSON文字列からHistoryObjectインスタンス復元
     *
     * @param json JSON文字列
     * @return HistoryObjectインスタンス復元
     */
    public static HistoryObject fromJson(String json)
    {
        // Blank input returns null before any serializer is made, so callers get null for both
        // empty and unparsable text.
        if (StringUtils.isBlank(json)) {
            return null;
        }

        StreamSerializer serializer = SAgentSerializers
                .createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
        try {
            return serializer.deserialize(json, HistoryObject.class);
        } catch (SAgentSerializationParseException e) {
            // The failure is logged without the exception or input, then falls through to return
            // null.
            LOGGER.warn("HistoryObject deserialize");
        }

        return null;
    }

    /**
     * HistoryObjectインスタンスからJSON文字列に変換
     *
     * @param history 履歴オブジェクトモデル
     * @return HistoryObjectインスタンスからJSON文字列に変換
     */
    public static String toJson(HistoryObject history)
    {
        StreamSerializer serializer = SAgentSerializers
                .createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
        // Writes with type information in the same SIMPLEJSON_1 format that fromJson reads.
        return serializer.serializeWithType(history, HistoryObject.class);
    }

    @Override
    public void addHistoryItem(HistoryItem history) {
        HistoryItemContainer container = new HistoryItemContainer(history);
        mContainerList.add(container);
    }

    public void addHistoryItemContainer(HistoryItemContainer container) {
        mContainerList.add(container);
    }

    @Override
    public void clearHistory() {
        mContainerList.clear();
    }

    @Override
    public HistoryObject clone() {
        try {
            // super.clone is shallow and would share mContainerList, so the list is replaced with
            // per-container clones; otherwise adding to the copy would add to the original.
            HistoryObject map = HistoryObject.class.cast(super.clone());
            map.mContainerList = new ArrayList<HistoryItemContainer>();
            for (HistoryItemContainer container : mContainerList) {
                map.mContainerList.add(container.clone());
            }
            return map;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the backing list itself, so changes made through it alter this history.
     */
    public List<HistoryItemContainer> getHistoryItemContainerList() {
        return mContainerList;
    }

    @Override
    public List<HistoryItem> getHistoryItemList() {
        // nullの履歴は除外する
        List<HistoryItem> list = new ArrayList<HistoryItem>();

        // Example: containers holding A, null and B yield a new list [A, B]; editing that list
        // leaves this object unchanged.
        for (HistoryItemContainer container : mContainerList) {
            HistoryItem item = container.getHistory();
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    public void setHistoryItemContainerList(List<HistoryItemContainer> containerList) {
        // Stores the given list directly without copying it.
        mContainerList = containerList;
    }

    @Override
    public String toString() {
        return mContainerList.toString();
    }
}
