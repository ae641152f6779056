package jp.co.draratro.agent.client.audio.bt;

/**
 * SCO接続のコントローラの基底クラスです。
 */
public abstract class AbstractScoConnection implements ScoConnection {
}
