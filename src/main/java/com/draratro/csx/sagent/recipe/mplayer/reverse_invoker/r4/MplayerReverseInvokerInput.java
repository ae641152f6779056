/*
 * Represents one reverse-invoker request: which command to run, the music container it applies to
 * and a Walkman limit version. The constructor fills all three fields, and the getters return them
 * untouched. With no setters declared, an instance does not change after construction.
 */
package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

/**
 * MPlayerReverseInvoker(音楽再生リバースコマンド)の入力を表します。
 * 
 */
public class MplayerReverseInvokerInput implements Transportable {

    /**
     * MPlayerReverse処理のコマンド種別
     */
    private MplayerReverseInvokerCommand mCommandType;

    /**
     * 音楽容器情報
     */
    private MplayerContainerItem mContainer;

    /**
     * Walkman Limit対応のバージョン
     */
    private int mWalkmanLimitVersion;

    /**
     * MPlayerReverseInvokerレシピに対する入力を作成 する。
     * 
     * @param commandType MPlayerReverse処理コマンド種別
     * @param container 音楽容器
     * @param walkmanLimitVersion Walkman Limit対応バージョン
     */
    public MplayerReverseInvokerInput(final MplayerReverseInvokerCommand commandType,
            final MplayerContainerItem container,
            final int walkmanLimitVersion) {

        // Kept as passed with no null check; a null command surfaces only when a caller reads
        // getCommandType.
        mCommandType = commandType;
        // The reference is shared rather than copied, so later changes to the container show
        // through getContainer.
        mContainer = container;
        // Any int is stored unchecked, including zero or negative values.
        mWalkmanLimitVersion = walkmanLimitVersion;
    }

    /**
     * MPlayerReverse処理コマンド種別を取得する。
     * 
     * @return MPlayerReverse処理コマンド種別
     */
    public MplayerReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * 音楽コンテナを取得する。
     * 
     * @return 音楽コンテナ
     */
    public MplayerContainerItem getContainer() {
        return mContainer;
    }

    /**
     * Walkman Limit対応バージョンを取得する。
     * 
     * @return Walkman Limit対応バージョン
     */
    public int getWalkmanLimitVersion() {
        return mWalkmanLimitVersion;
    }

}
