package com.obrivo.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrivo.framework.app.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库拷贝类
 */
public class JDBCopyManager extends SQLiteOpenHelper {
    private static final int ASSETS_SUFFIX_END = 5;
    private static final int ASSETS_SUFFIX_BEGIN = 0;
    private static final String LOG_TAG = JDBCopyManager.class.getSimpleName();
    private String assetsDBName; // 需要拷贝的数据库路径
    private int dbVersion; // 版本号

    public String dbName;
    public String dbPath;
    private final Context context; // 拷贝所需的Context

    public JDBCopyManager(Context context, String dbName, String assetsDBName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        this.context = context;
        this.dbName = dbName;
        this.assetsDBName = assetsDBName;
        this.dbVersion = dbVersion;
        // Same folder that SQLiteOpenHelper uses for databases named by dbName.
        dbPath = context.getFilesDir().getParentFile().getAbsolutePath() + "/databases/";
        DLog.d(LOG_TAG, dbPath);
    }

    /**
     * Does nothing if the file already exists with dbVersion or newer. The asset copy replaces a
     * missing database, or one older than dbVersion. A copy failure deletes the partial file and
     * becomes an Error, which ends the app; the next start copies again.
     */
    public synchronized void createDataBase() throws IOException {
        File database = new File(dbPath + dbName);

        if (database.exists()) {
            // An older file is deleted here, before a helper opens it, so the copy below replaces
            // it. Left to onUpgrade, the file would be replaced under the helper's open connection,
            // which goes on reading the old one.
            SQLiteDatabase old = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int oldVersion = old.getVersion();
            old.close();
            if (oldVersion < dbVersion) context.deleteDatabase(dbName);
        }
        if (!database.exists()) {
            try {
                // Creates the databases folder and an empty file so the output stream below can
                // open it; the copy then overwrites that file.
                getWritableDatabase(); // 得到数据库对象
                DLog.d(LOG_TAG, "version:" + getWritableDatabase().getVersion());
                copyBigDataBase();
                // Stamps the copied file with dbVersion so the helper does not treat it as older
                // and call onUpgrade.
                getWritableDatabase().setVersion(dbVersion);
            } catch (IOException e) {
                e.printStackTrace();
                context.deleteDatabase(dbName);
                throw new Error("Error copying database");
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DLog.d(LOG_TAG, "call onCreate");
    }

    /**
     * Deletes this helper's database, then copies it again from assetsDBName's parts.
     */
    private void updateDataBase() {
        File database = new File(dbPath + dbName);

        if(database.exists()) {
            // 删除老版本数据库
            context.deleteDatabase(dbName);
            // 拷贝新数据库
            JDBCopyManager dbcm = null;
            try {
                dbcm = new JDBCopyManager(context, dbName, assetsDBName, dbVersion);
                //复制数据库
                dbcm.createDataBase();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        DLog.d(LOG_TAG, "New database create complete!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DLog.d(LOG_TAG, "call onUpgrade");
        DLog.d(LOG_TAG, "oldVersion：" + oldVersion);
        DLog.d(LOG_TAG, "newVersion：" + newVersion);

        // updateDataBase recreates the file under dbName, so createDataBase finds it and does not
        // open this helper again while it initializes.
        updateDataBase();
        try {
            createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 根据分段数据库文件名，通过输入流来获取assets目录下面的文件
     *
     * 再通过输出流，来把获取的内容输出，达到分段拷贝效果
     */
    private void copyBigDataBase() throws IOException {
        String f = dbPath + dbName;
        OutputStream myOutput = new FileOutputStream(f);
        // Bounds are inclusive, so six parts are read, from assetsDBName + ".3h0" to ".3h5". They
        // are appended in that order into one file.
        for (int i = ASSETS_SUFFIX_BEGIN; i < ASSETS_SUFFIX_END + 1; i++)
        {
            // 获取assets下面的分段文件输入流
            InputStream myInput = context.getAssets().open(assetsDBName +
                    ".3h"+ i);
            byte[] buffer = new byte[1024];
            int length;
            // 通过输出流写入，转移赋值给我们创建的空文件
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
        }
        myOutput.close();

        DLog.d(LOG_TAG, "Database files copied complete!");
    }
}
