package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

/**
 * Interface for prepare listener.
 */
public interface PrepareListener {
    /**
     * called when all prepare events have a result but at least one failed.
     * @param prepareTypeId prepareTypeId
     */
    public void onPreparedFailed(String prepareTypeId);
    /**
     * called when all prepare event finished with success.
     * @param prepareTypeId prepareTypeId
     */
    public void onPreparedSucceeded(String prepareTypeId);
    /**
     * called when one prepare event finished with success or failed.
     * @param isSucceeded isSucceeded
     * @param prepareTypeId prepareTypeId
     */
    public void onPreparing(boolean isSucceeded, String prepareTypeId);
}
