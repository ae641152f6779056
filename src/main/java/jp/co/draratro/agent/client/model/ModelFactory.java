/*
 * Builds one instance of each model listed in ModelType by reflection and serves them by type
 * through ModelProvider. The constructor looked up depends on the model class: init and config
 * models get helpers from DialogCoreManagerFactory, and config, notification, voice and dialog
 * models also get this factory as their provider; the rest get only a Context. It is a singleton:
 * later createFactory calls return the first instance and ignore their arguments.
 */
package jp.co.draratro.agent.client.model;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.config.ConfigInstaller;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.init.DialogInitializer;
import jp.co.draratro.agent.client.model.init.InitModel;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

public final class ModelFactory implements ModelProvider {

    private static ModelFactory sInstance;
    private Map<ModelType, BaseModel> mModelMap;

    private ModelFactory(Context appContext, DialogCoreManagerFactory dialogCoreManagerFactory) {
        // Models receive this provider while the map is still being filled, so getModel from
        // inside a model constructor can return null.
        createModels(appContext, dialogCoreManagerFactory);
    }

    public static ModelFactory createFactory(
            final Context appContext,
            final DialogCoreManagerFactory dialogCoreManagerFactory) {
        if (sInstance == null) {
            // If building any model fails, the exception propagates before sInstance is assigned,
            // so a later call tries again.
            sInstance = new ModelFactory(appContext, dialogCoreManagerFactory);
        }
        return sInstance;
    }

    private void createModels(final Context appContext, final DialogCoreManagerFactory dialogCoreManagerFactory) {
        mModelMap = new HashMap<>();
        for (ModelType modelType : ModelType.values()) {
            Class<? extends BaseModel> clazz = modelType.getModelClass();

            BaseModel model;
            try {
                // isAssignableFrom sends subclasses down the same branch, and the first matching
                // branch wins, so branch order matters if one class fits several checks.
                if (InitModel.class.isAssignableFrom(clazz)) {
                    Constructor<? extends BaseModel> constructor = clazz.getConstructor(Context.class, DialogInitializer.class);
                    model = constructor.newInstance(
                            appContext,
                            dialogCoreManagerFactory.createDialogInitializer());
                } else if (ConfigModel.class.isAssignableFrom(clazz)) {
                    Constructor<? extends BaseModel> constructor = clazz.getConstructor(Context.class, ConfigInstaller.class, ModelProvider.class, EventLogger.class);
                    // The config model gets a new ConfigInstaller and a new EventLogger for each
                    // build, and this provider.
                    model = constructor.newInstance(
                            appContext,
                            dialogCoreManagerFactory.createConfigInstaller(),
                            this,
                            dialogCoreManagerFactory.createEventLogger());
                } else if (NotificationModel.class.isAssignableFrom(clazz)) {
                    Constructor<? extends BaseModel> constructor = clazz.getConstructor(Context.class, ModelProvider.class);
                    model = constructor.newInstance(appContext, this);
                } else if (VoiceModel.class.isAssignableFrom(clazz)) {
                    Constructor<? extends BaseModel> constructor = clazz.getConstructor(Context.class, ModelProvider.class);
                    model = constructor.newInstance(appContext, this);
                } else if (DialogModel.class.isAssignableFrom(clazz)) {
                    Constructor<? extends BaseModel> constructor = clazz.getConstructor(Context.class, ModelProvider.class);
                    model = constructor.newInstance(appContext, this);
                } else {
                    // getConstructor finds only public constructors, so every model outside the
                    // branches above needs a public constructor taking just a Context.
                    Constructor<? extends BaseModel> constructor = clazz.getConstructor(Context.class);
                    model = constructor.newInstance(appContext);
                }
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
                // A missing constructor, or one that throws, becomes an unchecked exception that
                // stops the whole build.
                throw new RuntimeException(e);
            }
            mModelMap.put(modelType, model);
        }
    }

    public List<BaseModel> getAllModels() {
        // A new list is built on each call, in HashMap order rather than ModelType order.
        List<BaseModel> list = new ArrayList<>();
        for (ModelType modelType : mModelMap.keySet()) {
            list.add(mModelMap.get(modelType));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseModel> T getModel(ModelType type) {
        Preconditions.checkNotNull(type);
        // The cast is unchecked, so a caller expecting the wrong type gets a ClassCastException at
        // its own assignment, not here.
        return (T) mModelMap.get(type);
    }
}
