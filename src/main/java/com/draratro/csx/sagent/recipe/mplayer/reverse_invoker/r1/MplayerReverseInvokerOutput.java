/*
 * Holds the result of a reverse-invoker run. The execution flag is set by the public constructor
 * and can be changed later. Version, player package name, track count, requested player number and
 * a container list are each filled by their own setter. A field that is never set keeps its Java
 * default of false, 0 or null. Only the package name setter checks its input: it ignores null and
 * caps the name at 80 characters.
 */
package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerContainerItem;

import java.util.List;

/**
 * MplayerReverseInvoker(音楽再生リバースコマンド)の出力を表します。
 */
public class MplayerReverseInvokerOutput implements Transportable {

    /**
     * MplayerReverseInvoker機能の実行有無
     */
    private boolean mExecFlg;

    /**
     * MplayerReverseInvoker機能のMPlayer対応バージョン
     */
    private int mVersion;

    /**
     * MplayerReverseInvoker機能の操作対象となるPackage名
     */
    private String mMusicPlayerPkgName;

    /**
     * 楽曲数
     */
    private int mNumTracks;

    /**
     * 要求プレイヤー番号
     */
    private int mRequestPlayerNum;

    /**
     * 音楽コンテナリスト
     */
    private List<MplayerContainerItem> mContainerList;

    /**
     * デフォルトコンストラクタ
     */
    private MplayerReverseInvokerOutput() {

    }

    /**
     * コンストラクタ
     * 
     * @param execFlg MplayerReverseInvoker機能実行有無
     */
    public MplayerReverseInvokerOutput(final boolean execFlg) {
        // Only the flag is set here. mVersion, mNumTracks and mRequestPlayerNum stay 0, and the
        // package name and container list stay null until their setters run.
        mExecFlg = execFlg;
    }

    /**
     * MplayerReverseInvoker機能の操作対象となる音楽容器を取得する。
     * 
     * @return mContainerList 音楽コンテナリスト
     */
    public List<MplayerContainerItem> getMplayerReverseInvokerContainerList() {
        // Returns the stored list itself. It is null if the setter was never called, and changes
        // the caller makes to it alter this object's list.
        return mContainerList;
    }

    /**
     * MplayerReverseInvoker機能の操作対象となるPackageName を取得す る。
     * 
     * @return mMusicPlayerPkgName パッケージ名
     */
    public String getMusicPlayerPkgName() {
        // Null until setMusicPlayerPkgName receives a non-null value; never longer than 80
        // characters.
        return mMusicPlayerPkgName;
    }

    /**
     * 楽曲数を取得する。
     * 
     * @return mNumTracks 楽曲数
     */
    public int getNumTracks() {
        return mNumTracks;
    }

    /**
     * 要求プレイヤー番号を取得する。
     * 
     * @return 要求プレイヤー番号
     */
    public int getRequestPlayerNum() {
        return mRequestPlayerNum;
    }

    /**
     * MplayerReverseInvoker機能のMPlayerバージョンを取得する。
     * 
     * @return mVersion MPlayer対応Version mVersion
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * MplayerReverseInvoker機能の実行有無を取得する。
     * 
     * @return mExecFlg 実行処理有無
     */
    public boolean isExecFlg() {
        return mExecFlg;
    }

    /**
     * MplayerReverseInvoker機能の実行有無を設定する。
     * 
     * @param execFlg 実行処理有無
     */
    public void setExecFlg(final boolean execFlg) {
        // Overrides the value given to the constructor; the last call wins.
        this.mExecFlg = execFlg;
    }

    /**
     * MplayerReverseInvoker機能の操作対象となる音楽容器を設定する。
     * 
     * @param mContainerList 音楽コンテナリスト
     */
    public void setMplayerReverseInvokerContainerList(final List<MplayerContainerItem> mContainerList) {
        // this. is required because the parameter has the same name as the field; without it the
        // parameter would be assigned to itself and the field would stay null. The list is stored
        // by reference.
        this.mContainerList = mContainerList;
    }

    /**
     * MplayerReverseInvoker機能の操作対象となるPackageNameを設定 する。
     * 
     * @param pkgName パッケージ名
     */
    public void setMusicPlayerPkgName(final String pkgName) {
        // A null name is ignored, so an earlier value is kept rather than cleared. Otherwise the
        // length is capped: a 100-char name keeps chars 0 to 79, while a 30-char name gives
        // min(30, 80) = 30 and is stored whole. Length counts Java char units.
        if (null != pkgName) {
            // 80文字までに切り詰める
            mMusicPlayerPkgName = pkgName.substring(0, Math.min(pkgName.length(), 80));
        }
    }

    /**
     * 楽曲数を設定する。
     * 
     * @param numTracks 楽曲数
     */
    public void setNumTracks(final int numTracks) {
        // Stored as given, with no range check, so zero or negative counts pass through.
        this.mNumTracks = numTracks;
    }

    /**
     * 要求プレイヤー番号を設定する。
     * 
     * @param requestPlayerNum 要求プレイヤー番号
     */
    public void setRequestPlayerNum(final int requestPlayerNum) {
        this.mRequestPlayerNum = requestPlayerNum;
    }

    /**
     * MplayerReverseInvoker機能のMPlayerバージョンを設定する。
     * 
     * @param version MplayerReverseInvoker機能のMplayerバージョン
     */
    public void setVersion(final int version) {
        // Stored as given; reads as 0 until this is called.
        this.mVersion = version;
    }
}
