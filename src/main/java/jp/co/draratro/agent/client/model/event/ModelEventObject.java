package jp.co.draratro.agent.client.model.event;

/**
 * Interface for passing events in Model I/F. <br>
 * Model I/Fでイベントの受送に使用するインタフェースです。<br>
 */
public interface ModelEventObject {
}
