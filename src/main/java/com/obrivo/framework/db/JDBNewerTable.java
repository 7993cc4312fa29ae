package com.obrivo.framework.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库新建表接口
 */
public interface JDBNewerTable {
	
	/**
	 * 创建新表
	 *
	 * 说明 新表添加可以在该函数中直接添加,也可以调用updateDatabase实现数据库更新.
	 * 
	 * @param db 数据库
	 * @return 是否创建表成功
	 */
	abstract boolean createTable(SQLiteDatabase db);
}
