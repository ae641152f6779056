/*
 * Builds DialogResolver instances by reflection from the class name held in a component config's
 * extra value, and keeps one instance per config item in a process-wide concurrent cache.
 * getRecipe returns the cached instance or calls createRecipe. A class that cannot be found yields
 * null and is not cached. Every other reflection failure is logged and thrown as an
 * SAgentException with UNKNOWN_ERROR.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.core.DialogResolver;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recipe生成ファクトリクラス
 *
 *
 */
public abstract class RecipeLoader {

    private static final Logger logger = LoggerFactory.getLogger(RecipeLoader.class);

    /**
     * Lookups depend on ComponentConfigItem's equals and hashCode; entries are never removed.
     */
    private static final Map<ComponentConfigItem, DialogResolver> recipeCache = new ConcurrentHashMap<ComponentConfigItem, DialogResolver>();

    /**
     * キャッシュ済みのRecipeを返し、無ければ生成してキャッシュする
     *
     * @param locale
     * @param recipeConf
     * @return 生成できなかった場合はnull
     */
    public static DialogResolver getRecipe(Locale locale, ComponentConfigItem recipeConf) {

        Preconditions.checkNotNull(recipeConf);
        Preconditions.checkNotNull(locale);

        // The get and the put are separate steps, so concurrent first calls for the same config
        // can each create an instance, and the later put replaces the earlier one in the cache.
        DialogResolver recipe = recipeCache.get(recipeConf);
        if (recipe == null) {
            recipe = createRecipe(locale, recipeConf);
            // A null result is not cached, so a missing class is looked up again on every call.
            if (recipe != null) {
                recipeCache.put(recipeConf, recipe);
            }
        }

        return recipe;
    }

    /**
     * 設定のextraに指定されたクラス名からRecipeを生成する
     *
     * @param locale
     * @param recipeConf
     * @return クラスが見つからない場合はnull
     */
    private static DialogResolver createRecipe(Locale locale, ComponentConfigItem recipeConf) {
        DialogResolver recipe = null;
        String extra = "";

        try {
            extra = recipeConf.getExtra();
            // A null extra makes Class.forName throw NullPointerException, which is caught below.
            final Class<?> clazz = Class.forName(extra);
            final Class[] paramTypes = {};
            final Object[] args = {};
            // getConstructor finds only a public no-argument constructor; a class without one ends
            // in NoSuchMethodException. An exception thrown by that constructor arrives as
            // InvocationTargetException, and a class that does not implement DialogResolver fails
            // the cast.
            recipe = (DialogResolver) clazz.getConstructor(paramTypes).newInstance(args);

        } catch (final ClassNotFoundException e) {
            // The only failure handled by returning null; the warning logs the whole config item.
            logger.warn("Unlinked recipe: {}", recipeConf.toString());
        } catch (final ClassCastException e) {
            logger.error("ClassCastException:" + extra);
            // Each SAgentException built in these handlers carries the code and a message naming
            // the exception type and class name, without attaching the caught exception.
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "ClassCastException:" + extra);
        } catch (final SecurityException e) {
            logger.error("SecurityException:" + extra);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "SecurityException:" + extra);
        } catch (final NoSuchMethodException e) {
            logger.error("NoSuchMethodException:" + extra);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "NoSuchMethodException:" + extra);
        } catch (final IllegalArgumentException e) {
            logger.error("IllegalArgumentException:" + extra);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalArgumentException:" + extra);
        } catch (final InstantiationException e) {
            logger.error("InstantiationException:" + extra);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "InstantiationException:" + extra);
        } catch (final IllegalAccessException e) {
            logger.error("IllegalAccessException:" + extra);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalAccessException:" + extra);
        } catch (final InvocationTargetException e) {
            logger.error("InvocationTargetException:" + extra);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "InvocationTargetException:" + extra);
        } catch (final NullPointerException e) {
            logger.error("NullPointerException:" + extra);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "NullPointerException:" + extra);
        }

        return recipe;
    }

}
