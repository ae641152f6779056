package com.velnenor.agent.asset.common.data_install.component;

/**
 * インストーラの具象クラスの作成を担うファクトリークラス. シングルトン.
 */
public enum InstallerFactory {
    INSTANCE;

    /**
     * データ取得処理を行うオブジェクトを作成する.
     * コンポーネントが指定されていれば複数コンポーネント向けのオブジェクトを作成する。
     * @param requesterName データ取得処理呼び出し元の識別名
     * @param request       データ取得要求
     * @param listener      データ取得処理の実行に伴ってコールバックされるリスナー
     * @return 作成したインストーラ
     */
    public static MultiComponentInstaller create(
            String requesterName,
            DataInstallRequest request,
            InstallListener listener)
    {
        // A request with at least one component gets the multi-component installer; an empty list
        // falls back to DataInstallController. A null list would throw here.
        if (request.getComponents().size() > 0) {
            return new MultiComponentInstaller2(requesterName, request, listener);
        }
        return new DataInstallController(requesterName, request, listener);
    }
}
