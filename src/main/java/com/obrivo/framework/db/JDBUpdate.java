package com.obrivo.framework.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库更新表接口
 */
public interface JDBUpdate {

	/**
	 * 数据库更新
	 *
	 * 说明 更新数据库步骤：
	 * <ul>
	 * <li>建立新的数据库中的表</li>
	 * <li>选取老的表中数据插入到新表</li>
	 * <li>删除老表</li>
	 * </ul>
	 *
	 * @param db	数据库
	 * @param oldVersion	老版本号
	 * @param newVersion	新版本号
	 *
	 * @return 数据库更新是否完成
	 */
	abstract boolean updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion);
}
