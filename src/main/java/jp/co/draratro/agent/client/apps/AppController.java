package jp.co.draratro.agent.client.apps;

import java.io.Closeable;

import jp.co.draratro.agent.client.controller.Controller;
import jp.co.draratro.agent.client.controller.ControllerRegistry.ControllerType;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelType;

/**
 * Interface class of the controller that contains C/Ms of the application
 */

public interface AppController extends Closeable {
    <T extends Controller> T getController(final ControllerType controllerType);
    <T extends BaseModel> T getModel(final ModelType modelType);
}
