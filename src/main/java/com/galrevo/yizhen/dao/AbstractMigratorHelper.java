/*
 * Base for schema migration steps; each subclass applies its changes to the given database in
 * onUpgrade.
 */
package com.galrevo.yizhen.dao;

import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractMigratorHelper {
    public abstract void onUpgrade(SQLiteDatabase db);
}
