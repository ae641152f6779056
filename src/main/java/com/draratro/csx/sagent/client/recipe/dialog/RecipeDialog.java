/*
 * Dialog context used by recipes on the client. It adds only copying to the base context: a new
 * instance is built from the same config id, resource bundle and container, and the base class
 * then copies the remaining state.
 */
package com.draratro.csx.sagent.client.recipe.dialog;

import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.ResourceBundle;

/**
 * client側のRecipe内で利用されるContext(ディアログ)を表すクラス.
 */
public class RecipeDialog extends DialogContextBase implements Cloneable {

    /**
     * コンストラクタ.
     *
     * @param componentConfigId このContextが対応するComponentConfigのID
     * @param bundle resouceBundle
     * @param container DialogContainer
     */
    public RecipeDialog(ComponentConfigId componentConfigId,
            ResourceBundle bundle, DialogContainer container) {
        super(componentConfigId, bundle, container);
    }

    /**
     * Context内の情報を含む新しいContextを生成する.
     * @return 生成された新しい{@link RecipeDialog}
     */
    public RecipeDialog copy() {
        RecipeDialog ret = new RecipeDialog(this.getComponentConfigId(), this.getResourceBundle(),
                this.getContainer());
        // The base class's copyTo transfers the state that the constructor does not take.
        this.copyTo(ret, null);
        return ret;
    }

    @Override
    public Object clone() {
        // clone goes through copy rather than Object.clone, so both return an instance built
        // through the constructor.
        return copy();
    }
}
