package jp.co.draratro.agent.client.model.event;

/**
 * Interface to receive event in Model I/F. <br>
 * Model I/Fでイベントの受信に使用するインタフェースです。<br>
 */
public interface ModelEventObserver {
}
