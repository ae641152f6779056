/*
 * Answers requests for the user's name or birthday by reading them from SettingsService and firing
 * them as events, and also forwards the service's name-change notices as events with no request
 * behind them. initializeModule must run first: it looks up the service that the other methods use
 * and registers the name listener, which terminateModule later removes. executeFunction turns the
 * function name into a FuncType and sends it to one of two private methods, each of which builds a
 * parameter map and fires it against the caller's ExecutionContext.
 */
package com.velnenor.eg.xea20.module.personalinformation;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;

import java.util.HashMap;
import java.util.Map;

public class PersonalInformationModule extends BaseModule {

    /**
     * Constant names must match incoming function names exactly, because executeFunction resolves
     * them with valueOf.
     */
    enum FuncType {
        GetUserName,
        GetBirthday,
    }

    enum EventUser {
        Name("System.PersonalInformationModule.User.Name"),
        Birthday("System.PersonalInformationModule.User.Birthday");
        private final String mFullPath;
        EventUser(String fullPath) {
            mFullPath = fullPath;
        }
        public String getFullPath() {
            return mFullPath;
        }
    }

    private static final String KEY_BIRTHDAY_YEAR = "Year";
    private static final String KEY_BIRTHDAY_MONTH = "Month";
    private static final String KEY_BIRTHDAY_DAY = "Day";
    private static final String KEY_USER_NAME = "Name";
    private static final Class CLASS_TAG = PersonalInformationModule.class;

    private SettingsService mSettingsService;
    /**
     * Fires a non-function event, so a name change is broadcast whenever the service notifies, not
     * only in reply to GetUserName; it stays active only between registerListener and
     * unregisterListener.
     */
    private final SettingsService.OnUserNameNotifyEventListener mOnUserNameNotifyEventListener = new SettingsService.OnUserNameNotifyEventListener() {
        @Override
        public void onUserNameNotified(String userName) {
            EgfwLog.d(CLASS_TAG, "userName :" + userName);
            Map<String, Object> eventParams = new HashMap<String, Object>();
            eventParams.put(KEY_USER_NAME, userName);
            PersonalInformationModule.this.fireNonFunctionEvent(EventUser.Name.getFullPath(), eventParams);
        }
    };

    /**
     * Each part is read as an int with -1 as the default, and -1 becomes an empty string, so unset
     * parts are sent as "" rather than omitted.
     */
    private void fireUserBirthdayEvent(ExecutionContext context) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "fireUserBirthdayEvent");
        Map<String, Object> eventParams = new HashMap<String, Object>();

        int yearId = mSettingsService.getInt("com.velnenor.hostapp.xea20.UserPreference",
                "user_birthday_year_key", -1);
        // Pads to four digits, e.g. 987 gives " 987" and then "0987".
        String yearIdStr = (yearId == -1) ? "" : String.format("%4s", yearId)
                .replace(" ", "0");
        int monthId = mSettingsService.getInt("com.velnenor.hostapp.xea20.UserPreference",
                "user_birthday_month_key", -1);
        // Stored month is zero-based
        String monthIdStr = (monthId == -1) ? "" : String.format("%2s", monthId + 1)
                .replace(" ", "0");
        int dayId = mSettingsService.getInt("com.velnenor.hostapp.xea20.UserPreference",
                "user_birthday_day_key", -1);
        // Day is stored as is and padded to two digits, e.g. 5 gives "05".
        String dayIdStr = (dayId == -1) ? "" : String.format("%2s", dayId)
                .replace(" ", "0");

        eventParams.put(KEY_BIRTHDAY_YEAR, yearIdStr);
        eventParams.put(KEY_BIRTHDAY_MONTH, monthIdStr);
        eventParams.put(KEY_BIRTHDAY_DAY, dayIdStr);

        // Fired as a function event tied to the requesting context, unlike the listener's event.
        fireFunctionEvent(context, EventUser.Birthday.getFullPath(), eventParams);
    }

    private void fireUserNameEvent(ExecutionContext context) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "fireUserNameEvent");

        Map<String, Object> eventParams = new HashMap<String, Object>();

        // Read with a single key and no default, and put into the map exactly as returned.
        String userName = mSettingsService.getString("phone_owner_name_key");
        eventParams.put(KEY_USER_NAME, userName);

        EgfwLog.i(CLASS_TAG, "userName :" + userName);
        fireFunctionEvent(context, EventUser.Name.getFullPath(), eventParams);
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext context, String functionName,
            Map<String, Object> params) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "executeFunction(functionName=%s)", functionName);
        // valueOf throws IllegalArgumentException for an unknown name, so the default branch is
        // reached only if a constant is added without a matching case.
        final FuncType type = FuncType.valueOf(functionName);
        switch (type) {
            case GetUserName: {
                fireUserNameEvent(context);
                break;
            }
            case GetBirthday: {
                fireUserBirthdayEvent(context);
                break;
            }
            default: {
                throw new IllegalArgumentException("Should not reach here.");
            }
        }
        // Returns COMPLETE once the event has been fired; a ModuleException from firing propagates
        // instead.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "initializeModule");
        try {
            // A lookup failure is wrapped in ModuleException, so the listener is not registered
            // and the field stays unset.
            mSettingsService = context.getPlatform().findService(SettingsService.class);
        } catch (PlatformException e) {
            throw new ModuleException(e);
        }
        mSettingsService.registerListener(mOnUserNameNotifyEventListener);
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext context, String functionName,
            Map<String, Object> params) {
        EgfwLog.i(CLASS_TAG, "prepareFunction(functionName=%s)", functionName);

        // No preparation is needed, so every function is reported as complete.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.i(CLASS_TAG, "terminateModule");
        // Unregisters the same final listener instance that was registered, so the two match.
        mSettingsService.unregisterListener(mOnUserNameNotifyEventListener);
    }
}
