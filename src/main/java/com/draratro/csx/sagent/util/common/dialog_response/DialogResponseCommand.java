package com.draratro.csx.sagent.util.common.dialog_response;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ダイアログからの応答コマンドのインタフェース
 */
public interface DialogResponseCommand extends Transportable {
}
