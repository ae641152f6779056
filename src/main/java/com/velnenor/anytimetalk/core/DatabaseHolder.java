/*
 * Exposes one FirebaseDatabase default instance whose logging is switched off in a static block
 * when the class loads.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.FirebaseDatabase;

/**
 * ログ出力を無効にしたFirebaseDatabaseのインスタンスを保持する。
 */
class DatabaseHolder {

    private static FirebaseDatabase database = FirebaseDatabase.getInstance();

    static {
        database.setLogLevel(com.google.firebase.database.Logger.Level.NONE);
    }

    static FirebaseDatabase getDatabase() {
        return database;
    }
}
