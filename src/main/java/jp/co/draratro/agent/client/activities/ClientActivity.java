/*
 * Base activity that gives subclasses access to the application's shared controllers and models.
 * In onCreate it registers itself with ClientApplication and keeps the returned AppController.
 * getController and getModel then reject a null type key and forward it to that controller.
 */
package jp.co.draratro.agent.client.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.Controller;
import jp.co.draratro.agent.client.controller.ControllerRegistry.ControllerType;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelType;

/**
 * This is the abstract class of Activity that can access to Controller/Model.
 */
public abstract class ClientActivity extends AppCompatActivity implements AppComponent {

    /**
     * Set only in onCreate, so getController and getModel called before onCreate find it null.
     */
    private AppController mAppController;

    public <T extends Controller> T getController(final ControllerType controllerType) {
        Preconditions.checkNotNull(controllerType);
        return mAppController.getController(controllerType);
    }

    public <T extends BaseModel> T getModel(final ModelType modelType) {
        Preconditions.checkNotNull(modelType);
        return mAppController.getModel(modelType);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Registering before super.onCreate puts the controller in place before the superclass
        // creation runs; the Activity check in register always passes for this class.
        mAppController = ClientApplication.class.cast(getApplication()).register(this);
        super.onCreate(savedInstanceState);
    }
}
