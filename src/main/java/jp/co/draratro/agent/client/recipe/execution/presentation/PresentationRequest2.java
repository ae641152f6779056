/*
 * Immutable bundle of what a presentation task needs: the Android context, the task listener, the
 * recipe result, the locale and the presentation controller. Values are gathered on the mutable
 * Builder through chained setters, and build() checks that each one is non-null before copying
 * them into the final fields of a new request. Getters return the listener, controller, locale and
 * recipe result to the task that runs the presentation.
 */
package jp.co.draratro.agent.client.recipe.execution.presentation;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.Locale;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskListener;

public final class PresentationRequest2 {

    private final DialogTaskListener<PresentationResult> taskListener;

    private final PresentationController presentationController;

    private final Context mContext;

    private final Locale mLocale;

    private final RecipeResult mRecipeResult;

    /**
     * Instantiates a new presentation request.
     *
     * @param builder the builder
     */
    private PresentationRequest2(Builder builder) {
        // The builder's fields are read once here, so setting a builder field after build() does
        // not change a request that was already built.
        mContext = builder.mContext;
        taskListener = builder.taskListener;
        mRecipeResult = builder.mRecipeResult;
        mLocale = builder.mLocale;
        presentationController = builder.presentationController;
    }

    public DialogTaskListener<PresentationResult> getTaskListener() {
        return taskListener;
    }

    public PresentationController getPresentationController() {
        return this.presentationController;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public final RecipeResult getRecipeResult() {
        return mRecipeResult;
    }

    /**
     * The Builder can be reused: each build() makes a separate request from whatever values are
     * set at that moment.
     */
    public static final class Builder {

        private DialogTaskListener<PresentationResult> taskListener;

        private PresentationController presentationController;

        private Context mContext;

        private Locale mLocale;

        private RecipeResult mRecipeResult;

        /**
         * Instantiates a new presentation request builder.
         */
        public Builder() {
        }

        /**
         * Preconditions.checkNotNull throws NullPointerException at the first missing value,
         * checked in this order: context, listener, recipe result, locale, controller. For
         * example, a builder with only the context set fails at the listener check, and no request
         * is created.
         */
        public PresentationRequest2 build() {
            Preconditions.checkNotNull(mContext);
            Preconditions.checkNotNull(taskListener);
            Preconditions.checkNotNull(mRecipeResult);
            Preconditions.checkNotNull(mLocale);
            Preconditions.checkNotNull(presentationController);
            return new PresentationRequest2(this);
        }

        /**
         * Like the other setters, this returns the builder so that calls can be chained. A null is
         * accepted here but is rejected later by build().
         */
        public Builder setPresentationController(PresentationController presentationController) {
            this.presentationController = presentationController;
            return this;
        }

        /**
         * Sets the recipe result.
         *
         * @param recipeResult the recipe result
         * @return the builder
         */
        public Builder setRecipeResult(RecipeResult recipeResult) {
            mRecipeResult = recipeResult;
            return this;
        }

        /**
         * Sets the dialog task listener.
         *
         * @param listener the listener
         * @return the builder
         */
        public Builder setTaskListener(DialogTaskListener<PresentationResult> listener) {
            taskListener = listener;
            return this;
        }

        /**
         * Sets the context.
         *
         * @param context the context
         * @return the builder
         */
        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * Sets the locale.
         *
         * @param locale the locale
         * @return the builder
         */
        public Builder setLocale(final Locale locale) {
            mLocale = locale;
            return this;
        }
    }
}
