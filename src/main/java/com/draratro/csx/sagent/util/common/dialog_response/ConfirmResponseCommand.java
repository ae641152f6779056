package com.draratro.csx.sagent.util.common.dialog_response;

/**
 * Confirm response dialog から送られるコマンド命令
 */
public enum ConfirmResponseCommand implements DialogResponseCommand {
    /**
     * Constant order fixes ordinal values; reordering changes ordinal() results for any code
     * relying on them.
     */
    Negative,
    Neutral,
    Positive
}
