/*
 * Receives an install check's outcome: the result when it completes, or the error source when it
 * fails.
 */
package jp.co.draratro.agent.client.install.check;

public interface InstallCheckListener {
    void onCompleted(InstallCheckResult result);
    void onFailed(ErrorSource errorSource);
}
