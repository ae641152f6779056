/*
 * Adapts an ArchiveSet to the InstallCheckResult interface by forwarding its total downloadable
 * size and install state. When built with a null archive, it reports -1 for the size and null for
 * the state instead of throwing.
 */
package jp.co.draratro.agent.client.install.check;

import com.velnenor.agent.asset.common.data_install.archive.ArchiveSet;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

public class InstallStatusWrapper implements InstallCheckResult {
    private final ArchiveSet archive;

    public InstallStatusWrapper(ArchiveSet archive) {
        this.archive = archive;
    }

    @Override
    public long getDownloadableArchivesTotalSize() {
        if (archive != null) {
            return archive.getDownloadableArchivesTotalSize();
        }
        return -1;
    }

    @Override
    public InstallState getState() {
        if (archive != null) {
            return archive.getState();
        }
        return null;
    }
}
