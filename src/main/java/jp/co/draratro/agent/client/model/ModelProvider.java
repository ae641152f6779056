package jp.co.draratro.agent.client.model;

/**
 * Returns the model registered for the given type. The type is not checked against the return type
 * T.
 */
public interface ModelProvider {

    /**
     * Modelインスタンスを取得.
     *
     * @param modelType 取得するModelの種類.
     * @return Model.
     */
    <T extends BaseModel> T getModel(ModelType modelType);
}
