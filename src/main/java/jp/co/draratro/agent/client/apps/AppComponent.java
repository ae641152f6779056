package jp.co.draratro.agent.client.apps;

/**
 * The identifier interface
 *
 * It's a implements marker of Activity/Service in the same application
 */
public interface AppComponent {
}
