/*
 * Maps a presentation to a new PresenterItem by finding its class in RecipePresenterDefinition and
 * reflectively calling that item class's constructor that takes a PresenterParam. The
 * PresenterParam given to this selector is passed to every item it creates. selectPresenterItem
 * rejects null, picks the class by scanning the enum in declaration order, and falls back to
 * SimplePresenterItem when no entry matches. Reflection failures are rethrown as unchecked
 * RuntimeException.
 */
package jp.co.draratro.agent.client.model.dialog;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchPresentation;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.HelpPresentation;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphonePresentation;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapPresentation;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;

import java.lang.reflect.InvocationTargetException;

import jp.co.draratro.agent.client.model.common.ErrorPresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItem;
import jp.co.draratro.agent.client.model.common.SAgentErrorPresenterItem;
import jp.co.draratro.agent.client.model.common.SimplePresenterItem;
import jp.co.draratro.agent.client.model.common.StatePresenterItem;
import jp.co.draratro.agent.client.model.recipe.applaunch.AppLaunchPresenterItem;
import jp.co.draratro.agent.client.model.recipe.clock.ClockPresenterItem;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationPresenterItem;
import jp.co.draratro.agent.client.model.recipe.default_.DefaultPresenterItem;
import jp.co.draratro.agent.client.model.recipe.findphone.FindphonePresenterItem;
import jp.co.draratro.agent.client.model.recipe.help.HelpPresenterItem;
import jp.co.draratro.agent.client.model.recipe.map.MapPresenterItem;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplyerPresenterItem;
import jp.co.draratro.agent.client.model.recipe.news.NewsPresenterItem;
import jp.co.draratro.agent.client.model.recipe.notification.NotificationPresenterItem;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresenterItemSelectorImpl implements PresenterItemSelector {

    private final Logger mLogger = LoggerFactory.getLogger(PresenterItemSelectorImpl.class);

    /**
     * Shared by every PresenterItem this selector creates; it is not null-checked here, so a null
     * value would be handed to each item constructor.
     */
    private final PresenterParam mPresenterParam;

    /**
     * Constructor for {@link PresenterItemSelectorImpl}
     *
     * @param p {@link PresenterParam}
     */
    public PresenterItemSelectorImpl(PresenterParam p) {
        mPresenterParam = p;
    }

    @Override
    public PresenterItem selectPresenterItem(Presentation presentation) {

        // A null presentation throws NullPointerException before any lookup or logging.
        checkNotNull(presentation);

        try {
            Class<? extends PresenterItem> clazz = selectPresenterItemClass(presentation);
            mLogger.debug("Presenter selected. {}", clazz);
            // Every mapped item class needs a public constructor taking exactly one
            // PresenterParam, because getConstructor sees only public constructors and otherwise
            // throws NoSuchMethodException.
            return clazz.getConstructor(PresenterParam.class).newInstance(mPresenterParam);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // This includes exceptions thrown inside the item constructor itself, which arrive as
            // InvocationTargetException; the original exception is kept as the cause.
            throw new RuntimeException(e);
        }
    }

    private static Class<? extends PresenterItem> selectPresenterItemClass(Presentation presentation) {
        // Matching uses isInstance, so subclasses of a listed presentation class match too, and
        // the first matching entry wins.
        for (RecipePresenterDefinition def : RecipePresenterDefinition.values()) {
            Class<? extends BasePresentation> presentationClass = def.getPresentationClass();
            // Entries whose presentation class is null are skipped rather than matched.
            if (presentationClass != null && presentationClass.isInstance(presentation)) {
                return def.getPresenterItemClass();
            }
        }

        // Any presentation with no matching entry, including a plain BasePresentation, gets a
        // SimplePresenterItem.
        return SimplePresenterItem.class;
    }

    /**
     * Enum of recipe/presentation/presenterItem mappings.
     */
    public enum RecipePresenterDefinition {
        /**
         * Declaration order is the match priority: if one listed presentation class extends
         * another, whichever entry comes first decides the item class.
         */
        ERROR(ErrorPresentation.class, ErrorPresenterItem.class), //
        RECOGNITION_ERROR(SAgentErrorPresentation.class, SAgentErrorPresenterItem.class), //
        APP_LAUNCH(AppLaunchPresentation.class, AppLaunchPresenterItem.class), //
        COMMUNICATION(CommunicationPresentation.class, CommunicationPresenterItem.class), //
        MPLAYER(MplayerPresentation.class, MplyerPresenterItem.class), //
        NEWS(NewsPresentation.class, NewsPresenterItem.class), //
        MAP(MapPresentation.class, MapPresenterItem.class), //
        CLOCK(ClockPresentation.class, ClockPresenterItem.class), //
        FIND_PHONE(FindphonePresentation.class, FindphonePresenterItem.class), //
        HELP(HelpPresentation.class, HelpPresenterItem.class), //
        NOTIFICATION(NotificationPresentation.class, NotificationPresenterItem.class), //
        DEFAULT(DefaultPresentation.class, DefaultPresenterItem.class), //
        STATE(StatePresentation.class, StatePresenterItem.class),//
        ;

        public Class<? extends BasePresentation> getPresentationClass() {
            return mPresentationClass;
        }

        public Class<? extends PresenterItem> getPresenterItemClass() {
            return mPresenterItemClass;
        }

        /**
         * Assigned only in the enum constructor, so each constant's pair stays fixed.
         */
        private Class<? extends BasePresentation> mPresentationClass;
        private Class<? extends PresenterItem> mPresenterItemClass;

        /**
         * constructs enum instance.
         */
        private RecipePresenterDefinition(Class<? extends BasePresentation> presentationClass,
                Class<? extends PresenterItem> presenterItemClass) {
            mPresentationClass = presentationClass;
            mPresenterItemClass = presenterItemClass;
        }
    }

}
