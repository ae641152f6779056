/*
 * Builds one controller for each ControllerType value and hands them out by type from one shared
 * registry. getInstance creates the registry on its first call. initControllers then walks the
 * enum, picks a construction path for each type, and wires each controller either to models from
 * the ModelFactory or to objects made by the DialogCoreManagerFactory. Callers fetch a controller
 * with getController, which casts it to whatever controller type the call site expects.
 */
package jp.co.draratro.agent.client.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.model.DialogCoreManagerFactory;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.oobe.OobeModel;
import jp.co.draratro.agent.client.model.security.SecurityModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

/**
 * Registry for controllers.
 */
public final class ControllerRegistry {

  /**
   * Each value becomes a map key in initControllers; a value added here without a matching switch
   * case is stored with a null controller.
   */
  public enum ControllerType {
    DIALOG,
    SETTING,
    NOTIFICATION,
    DEBUG,
    LOG,
    SERVICE_CONDITION_CHECK,
    CONFIG,
    ACCESSORY,
    OOBE,
    TELEPHONE,
    USER_POLICY,
  }

  /**
   * Filled only in the constructor; afterwards it is only read, through getController.
   */
  private Map<ControllerType, Controller> controllers;

  /**
   * Shared registry, created on the first getInstance call and returned by every later call.
   */
  private static ControllerRegistry instance;

  private ControllerRegistry(final DialogConductorManager dialogConductorManager,
      final DialogCoreManagerFactory dialogCoreManagerFactory,
      final ModelFactory modelFactory) {
    initControllers(dialogConductorManager, dialogCoreManagerFactory, modelFactory);
  }

  /**
   * Only the first call's arguments matter; later calls return the existing registry and ignore
   * the managers and factory they pass.
   */
  public static ControllerRegistry getInstance(final DialogConductorManager dialogConductorManager,
      final DialogCoreManagerFactory dialogCoreManagerFactory,
      final ModelFactory modelFactory) {
    if (instance == null) {
      instance =
          new ControllerRegistry(dialogConductorManager, dialogCoreManagerFactory, modelFactory);
    }
    return instance;
  }

  private Controller createDebugSettingController(final ModelFactory modelFactory) {
    DebugSettingModel debugSettingModel = modelFactory.getModel(ModelType.DEBUG_SETTING);
    return new DebugSettingControllerImpl(debugSettingModel);
  }

  /**
   * The notification controller needs both the notification model and the security model, since it
   * also switches notification access.
   */
  private Controller createNotificationController(final ModelFactory modelFactory) {
    SecurityModel securityModel = modelFactory.getModel(ModelType.SECURITY);
    NotificationModel notificationModel = modelFactory.getModel(ModelType.NOTIFICATION);
    return new NotificationController2(notificationModel, securityModel);
  }

  /**
   * The setting controller combines the voice model, used for voice changes, with the user-setting
   * model, used for every other setting.
   */
  private Controller createSettingController(final ModelFactory modelFactory) {
    VoiceModel voiceModel = modelFactory.getModel(ModelType.VOICE);
    UserSettingModel userSettingModel = modelFactory.getModel(ModelType.USER_SETTING);
    return new SettingControllerImpl(voiceModel, userSettingModel);
  }

  /**
   * The config and OOBE controllers each take one model from the factory, and both constructors
   * reject a null model.
   */
  private Controller createConfigController(final ModelFactory modelFactory) {
    ConfigModel configModel = (ConfigModel) modelFactory.getModel(ModelType.CONFIG);
    return new ConfigControllerImpl(configModel);
  }
  
  private Controller createOobeController(final ModelFactory modelFactory) {
    OobeModel oobeModel = (OobeModel) modelFactory.getModel(ModelType.OOBE);
    return new OobeControllerImpl(oobeModel);
  }

  private void initControllers(final DialogConductorManager dialogConductorManager,
      final DialogCoreManagerFactory dialogCoreManagerFactory,
      final ModelFactory modelFactory) {
    // A new map per registry; a lookup for a type whose controller is null returns null.
    controllers = new HashMap<>();

    for (ControllerType controllerType : ControllerType.values()) {
      // Stays null for any type that reaches the default branch, and that null is still stored
      // under the type.
      Controller controller = null;
      switch (controllerType) {
        case SETTING:
          controller = createSettingController(modelFactory);
          break;
        case DIALOG:
          controller = new DialogControllerImpl(dialogConductorManager, modelFactory);
          break;
        case NOTIFICATION:
          controller = createNotificationController(modelFactory);
          break;
        case DEBUG:
          controller = createDebugSettingController(modelFactory);
          break;
        case LOG:
          // LOG and SERVICE_CONDITION_CHECK get fresh objects built by the core-manager factory
          // rather than models from ModelFactory.
          controller = new LogControllerImpl(dialogCoreManagerFactory.createEventLogger());
          break;
        case SERVICE_CONDITION_CHECK:
          controller = new ServiceNoticeControllerImpl(
              dialogCoreManagerFactory.createServiceConditionChecker(), modelFactory);
          break;
        case CONFIG:
          controller = createConfigController(modelFactory);
          break;
        case ACCESSORY:
          controller = new AccessoryControllerImpl(modelFactory);
          break;
        case OOBE:
          controller = createOobeController(modelFactory);
          break; 
        case TELEPHONE:
          controller = new TelephoneControllerImpl(modelFactory);
          break;
        case USER_POLICY:
          controller = new UserPolicyControllerImpl(modelFactory);
          break;
        default:
          break;
      }
      // Every enum value gets an entry, so the map holds exactly ControllerType.values().length
      // keys, which is eleven here.
      controllers.put(controllerType, controller);
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends Controller> T getController(ControllerType controllerType) {
    // A null type throws NullPointerException instead of returning the map's null for a missing
    // key.
    checkNotNull(controllerType);

    return (T) controllers.get(controllerType);
  }
}
