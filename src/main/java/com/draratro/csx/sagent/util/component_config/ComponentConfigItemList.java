/*
 * Loads a component configuration resource line by line into a list of parsed ComponentConfigItem
 * entries tagged with a ComponentConfigId. load reads the whole stream as UTF-8 and closes it. It
 * then skips blank and comment lines and parses the rest in order. Reads go to an internal copy of
 * the item list.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.draratro.csx.sagent.fw.common.InputSource;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ComponentConfigItemList extends AbstractList<ComponentConfigItem> {

    @SuppressWarnings("all")
    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentConfigItemList.class);

    private ComponentConfigId mCompoConfId;

    private List<ComponentConfigItem> mItems;

    /**
     * Copies items into a new ArrayList, so later changes to the caller's list are not seen; a
     * null list throws NullPointerException.
     */
    public ComponentConfigItemList(ComponentConfigId compoConfId, List<ComponentConfigItem> items) {
        mCompoConfId = compoConfId;
        mItems = new ArrayList<ComponentConfigItem>(items);
    }

    public static ComponentConfigItemList load(ComponentConfigId compoConfId, InputSource input) {
        // A null input, or a null stream from openStream, throws NullPointerException rather than
        // the resource error below.
        Preconditions.checkNotNull(input);

        List<String> lines;
        try {
            InputStream is = input.openStream();
            Preconditions.checkNotNull(is, "InputResource#open() must return non-null value. input=%s",
              input);

            try {
                lines = CharStreams.readLines(
                    new InputStreamReader(is, "UTF-8"));
            } finally {
                // The true flag makes Guava swallow an IOException from close, so only open or
                // read failures reach the catch.
                Closeables.close(is, true);
            }

        } catch (IOException e) {
            LOGGER.error("ComponentConfig resource not found");
            // Any IOException from opening or reading is reported as a missing resource, with the
            // cause attached.
            throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_RESOURCE_NOT_FOUND, e);
        }

        List<ComponentConfigItem> items = new ArrayList<ComponentConfigItem>(lines.size());

        // Lines are parsed in file order, and the first invalid one throws from
        // ComponentConfigItem.parse, so no partial list is returned. For example, lines "# note",
        // "" and "sagent-reverseinvoker-2-r3" yield one item.
        for (String line : lines) {

            String trimed = line.trim();

            // 空行と # で始まるコメント行は読み飛ばす
            if (trimed.length() > 0 && trimed.charAt(0) != '#') {
                // Passes the trimmed line, so leading spaces never reach parse and the first inner
                // space marks the start of extra text.
                ComponentConfigItem item = ComponentConfigItem.parse(trimed);
                items.add(item);
            }
        }

        return new ComponentConfigItemList(compoConfId, items);
    }

    // ----------------------------------------
    // method of ComponentConfig
    public ComponentConfigId getComponentConfigId() {
        return mCompoConfId;
    }

    // ----------------------------------------
    // method of List

    @Override
    public void add(int index, ComponentConfigItem element) {
        insertItem(index, element);
    }

    @Override
    public ComponentConfigItem set(int index, ComponentConfigItem element) {
        return replaceItem(index, element);
    }

    @Override
    public ComponentConfigItem remove(int index) {
        return removeItem(index);
    }

    // ----------------------------------------
    // method of AbstractList

    @Override
    public ComponentConfigItem get(int index) {
        return getItem(index);
    }

    @Override
    public int size() {
        // size and get read mItems directly, so they reflect the items loaded or passed to the
        // constructor.
        return mItems.size();
    }

    // ----------------------------------------
    // method of ComponentConfigItemList

    /**
     * 構成情報項目を挿入します。
     *
     * @param index
     *            挿入する場所を表す添字。
     * @param item
     *            挿入する構成情報項目。
     */

    public final void insertItem(int index, ComponentConfigItem item) {
        super.add(index, item);
    }

    /**
     * 構成情報項目を置き換えます。
     *
     * @param index
     *            置き換えられる項目の場所を表す添字。
     * @param item
     *            置き換えられる項目。
     * @return 置き換えられた項目。
     */

    public final ComponentConfigItem replaceItem(int index, ComponentConfigItem item) {
        return super.set(index, item);
    }

    /**
     * 構成情報項目を取得します。
     *
     * @param index
     *            取得する項目の場所を表す添字。
     * @return 取得した項目。
     */

    public ComponentConfigItem getItem(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from the backing ArrayList.
        return mItems.get(index);
    }

    /**
     * 構成情報項目を削除します。
     *
     * @param index
     *            削除されるべき項目の場所を表す添字。
     * @return 削除された項目。
     */

    public final ComponentConfigItem removeItem(int index) {
        return super.remove(index);
    }

}
