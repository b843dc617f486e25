/*
 * Migration step that creates any missing DAO tables; true is greenDAO's ifNotExists flag, so
 * existing tables are left as they are.
 */
package com.galrevo.yizhen.dao;

import android.database.sqlite.SQLiteDatabase;

public class DBMigrationHelper1 extends AbstractMigratorHelper {
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, true);
    }
}
