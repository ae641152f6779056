/*
 * Copies another item's name and pairs it with an install state fixed at construction; the source
 * item itself is not kept.
 */
package com.velnenor.agent.asset.common.data_install.component;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

public class StatefulItem extends NamedItem {

    private final InstallState mState;

    public StatefulItem(NamedItem other, InstallState state) {
        super(other.getName());
        this.mState = state;
    }
}
