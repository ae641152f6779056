/*
 * Process-wide singleton that owns one file registry and one signature registry, both created with
 * the enum constant. init loads both from the given context, file registry first. Until init runs,
 * each registry holds only what its constructor set up.
 */
package com.velnenor.agent.asset.common.registry.core;

import android.content.Context;

import com.velnenor.agent.asset.common.registry.core.signature.SignatureRegistry;
import com.velnenor.agent.asset.common.pinning.FileRegistry;

public enum AssetSignatureHub {

    INSTANCE;

    private final FileRegistry fileRegistry;
    private final SignatureRegistry signatureRegistry;

    AssetSignatureHub() {
        this.fileRegistry = new FileRegistry();
        this.signatureRegistry = new SignatureRegistry();
    }

    public FileRegistry getFileRegistry() {
        return this.fileRegistry;
    }

    public SignatureRegistry getSignatureRegistry() {
        return this.signatureRegistry;
    }

    public void init(Context context) {
        this.fileRegistry.load(context);
        this.signatureRegistry.load(context);
    }
}
