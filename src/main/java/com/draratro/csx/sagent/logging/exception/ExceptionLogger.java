package com.draratro.csx.sagent.logging.exception;

/**
 * 例外を登録するインターフェース定義.
 * 
 */
public interface ExceptionLogger {
    /**
     * 例外ログを登録する.
     * @param thread 例外発生スレッド
     * @param e 例外情報
     */
    public void logException(Thread thread, Throwable e);
}
