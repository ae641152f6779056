package com.velnenor.hostapp.xea20.data;

/*
This interface is notify process status, success or fail.

onProgressed -> Dataupdate download process.
onFailed     -> The process has so error.
onCompleted  -> At last of completed language setup.

*/

public interface LanguageSetupListener {
    /**
     * Called on each download progress step; read the value with LanguageSetup.getProgressLevel().
     */
    public void onProgressed();
    public void onFailed(DataErrorType error);
    public void onCompleted();

}
