/*
 * Holds one or more Action values, the first given to the constructor, and getAction returns one
 * of them. With several, each pick is uniform through a Random shared by all instances.
 */
package jp.co.draratro.agent.client.model.media_player;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.draratro.agent.client.model.media_player.sysres.Action;

/**
 * 再生動作情報を扱うクラス.
 */
public class PlayerAction {
    private static final Random sRandom = new Random();
    private final List<Action> mActions = new ArrayList<>();

    /**
     * コンストラクタ.
     *
     * @param action 再生動作情報
     */
    public PlayerAction(Action action) {
        addAction(action);
    }

    /**
     * 動作データ.
     *
     * @param action 動作情報
     */
    public void addAction(Action action) {
        Preconditions.checkNotNull(action);
        mActions.add(action);
    }

    Action getAction() {
        Action action;
        if (mActions.size() == 1) {
            action = mActions.get(0);
        } else {
            // With three actions, nextInt(3) returns an index from 0 to 2.
            action = mActions.get(sRandom.nextInt(mActions.size()));
        }
        return action;
    }
}
