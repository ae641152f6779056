/*
 * Holds the kind, name and payload length of one Suzaku command, set once by the constructor and
 * read through getters.
 */
package com.cymevan.spritzer.commandframework;

/**
 * 
 * Suzakuのコマンドを保持するクラス
 * たんなるデータコンテナ
 *
 */
public class SuzakuCommand {
	private int payloadLength; 
	private String kind;
	private String name;
	SuzakuCommand(String k, String n, int l){
		this.kind = k;
		this.name = n;
		this.payloadLength = l;
	}
	String getKind(){
		return kind;
	}
	String getName(){
		return name;
	}
	public int getLength(){
		return payloadLength;
	}
}
