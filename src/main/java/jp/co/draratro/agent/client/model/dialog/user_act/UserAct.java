package jp.co.draratro.agent.client.model.dialog.user_act;

/**
 * Base class of User's action. <br>
 * ユーザのアクションの基底クラス。<br>
 */
public interface UserAct {
}
