package com.draratro.csx.sagent.util.mplayer;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ReflectiveObject;

/**
 * Immutable holder for one track's title, artist, album and extension; any field may be null as
 * passed in.
 */
public class MusicInfo extends ReflectiveObject implements Transportable {

	private String mTitleText;		// タイトル文字列
	private String mArtistText;		// アーティスト文字列
	private String mAlbumText;		// アルバム文字列
	/**
	 * Field and parameter keep this spelling while the getter is named getExtension.
	 */
	private String mExtention;		// 拡張子

	/**
	 * コンストラクタ
	 * @param titletxt  タイトル文字列
	 * @param artisttxt アーティスト文字列
	 * @param albumtxt  アルバム文字列
	 * @param extention 拡張子
	 */
	public MusicInfo(String titletxt, String artisttxt, String albumtxt, String extention) {
		mTitleText = titletxt;
		mArtistText = artisttxt;
		mAlbumText = albumtxt;
		mExtention = extention;
	}

	/**
	 * アルバム情報を返す
	 */
    public String getAlbum(){
		return mAlbumText;
	}

	/**
	 * アーティスト情報を返す
	 */
	public String getArtist(){
		return mArtistText;
	}

	/**
	 * 拡張情報を返す
	 */
	public String getExtension(){
		// Returns the extension exactly as given to the constructor, with no normalisation.
		return mExtention;
	}

	/**
	 * タイトル情報を返す
	 */
	public String getTitle(){
		return mTitleText;
	}


}
