/*
 * Holds, in final fields, the inputs of a data install request: two Android contexts, an owner
 * name, config and archive area strings, a component list and an optional data root directory
 * name. InstallerFactory reads the component list to choose an installer, and
 * MultiComponentInstaller2 reads every getter to build one executor per component.
 */
package com.velnenor.agent.asset.common.data_install.component;

import android.content.Context;

import java.util.List;

public class DataInstallRequest {

    private final Context appContext;
    /**
     * Its getFilesDir() is the base under which each component's data directory and temporary
     * download path are built.
     */
    private final Context filesContext;
    private final String ownerName;
    private final String mAreForConfig;
    private final String mAreForArchive;
    /**
     * Stored as given, without a copy, and must not be null, since InstallerFactory calls size()
     * on it; an empty list selects DataInstallController instead of the multi-component installer.
     */
    private final List<NamedItem> mComponents;
    /**
     * May be null, in which case component directories sit directly under the files directory.
     */
    private final String mDataRootDirName;

    public DataInstallRequest(Context appContext,
                              Context filesContext,
                              String ownerName,
                              String areForConfig,
                              String areForArchive,
                              List<NamedItem> components,
                              String dataRootDirName)
    {
        this.appContext = appContext;
        this.filesContext = filesContext;
        this.ownerName = ownerName;
        this.mAreForConfig = areForConfig;
        this.mAreForArchive = areForArchive;
        this.mComponents = components;
        this.mDataRootDirName = dataRootDirName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getFilesContext() {
        return filesContext;
    }

    public String getConfigArea() {
        return mAreForConfig;
    }

    public String getArchiveArea() {
        return mAreForArchive;
    }

    public String getDataRootDirName() {
        return mDataRootDirName;
    }

    public List<NamedItem> getComponents() {
        return mComponents;
    }
}
