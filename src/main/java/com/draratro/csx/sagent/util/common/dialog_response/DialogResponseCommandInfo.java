/*
 * Holds one dialog response command, such as a ConfirmResponseCommand value, with typed accessors
 * that pass straight through to the base container's getObject and setObject.
 */
package com.draratro.csx.sagent.util.common.dialog_response;

import com.draratro.csx.sagent.util.common.BaseContainer;

/**
 * ダイアログからの応答コマンドを保持するコンテナ
 */
public class DialogResponseCommandInfo extends BaseContainer<DialogResponseCommand> {

    public DialogResponseCommand getDialogResponseCommand() {
        return this.getObject();
    }

    public void setDialogResponseCommand(DialogResponseCommand dialogResponseCommand) {
        this.setObject(dialogResponseCommand);
    }

}
