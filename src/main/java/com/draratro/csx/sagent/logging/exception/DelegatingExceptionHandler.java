/*
 * Records the uncaught exception through the base class, then passes the same thread and exception
 * on to a second handler when one was given.
 */
package com.draratro.csx.sagent.logging.exception;

/**
 * 例外ログを登録し, 既存の例外ハンドラを呼び出すハンドラ.
 * 
 */
public class DelegatingExceptionHandler extends AbstractExceptionHandler {

    /**
     * コンストラクタ.
     * 
     * @param logger ログを登録するクラスのインスタンス
     * @param fallbackHandler 続けて呼び出す例外ハンドラ. nullの場合は呼び出さない
     */
    public DelegatingExceptionHandler(final ExceptionLogger logger, final Thread.UncaughtExceptionHandler fallbackHandler) {
        super(logger);
        this.fallbackHandler = fallbackHandler;
    }

    @Override
    protected void handleUncaught(final Thread thread, final Throwable exception) {
        // With a null fallback the exception is only logged and nothing further happens.
        if (fallbackHandler != null) {
            fallbackHandler.uncaughtException(thread, exception);
        }
    }
    
    private final Thread.UncaughtExceptionHandler fallbackHandler;
}
