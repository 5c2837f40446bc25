package lt.talrevio.tab.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataDao extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "lrpad.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 1;
	private Dao<HistoryItem, String> historyDao = null;
	private Dao<BrowsedArticle, String> savedArticlesDao = null;

	public DataDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Creation errors are only logged, and opening continues without the tables.
		try {
			TableUtils.createTable(connectionSource, HistoryItem.class);
			TableUtils.createTable(connectionSource, BrowsedArticle.class);
		} catch (Exception e) {
			Log.v("mano","DAO ERROR:",e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// Any version increase drops both tables, losing all stored history and saved
			// articles. Passing true ignores tables that do not exist.
			TableUtils.dropTable(connectionSource, HistoryItem.class, true);
			TableUtils.dropTable(connectionSource, BrowsedArticle.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(database, connectionSource);
		} catch (Exception e) {
			Log.v("mano","DAO ERROR:",e);
		}

	}

	/**
	 * get article data access object
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Dao<BrowsedArticle, String> getArticlesDao() throws SQLException {
		// Created on first call; later calls return the same instance.
		if (savedArticlesDao == null) {
			savedArticlesDao = getDao(BrowsedArticle.class);
		}
		return savedArticlesDao;
	}
	
	/**
	 * get history item data access object
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Dao<HistoryItem, String> getHistoryDao() throws SQLException {
		if (historyDao == null) {
			historyDao = getDao(HistoryItem.class);
		}
		return historyDao;
	}

}
