/*
 * Every public call turns the entity class into a cached Table built by reflection and runs its
 * body through run. run serializes calls on the instance, wraps writes in a transaction when
 * configured and turns any exception into DbException. Writes create the table first, while reads,
 * updates and deletes check tableExists. The existingTables set behind tableExists is cleared by
 * dropDb.
 */
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * Stand-in for xUtils 2's DbUtils (not served): stores entities in an SQLite database, one table
 * per entity class (its full name with '.' replaced by '_'), one column per non-static,
 * non-transient field of a supported type (String, int, long, boolean, float, double and their
 * boxes) of the class and its superclasses. The field {@code id} is the primary key; an int/long
 * id is auto-increment when 0 or null, and the generated value is set back on save.
 */
public class DbUtils {

	private static final String TAG = "DbUtils";
	private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final HashMap<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	private final SQLiteDatabase database;
	private final HashSet<String> existingTables = new HashSet<String>();
	private boolean allowTransaction;
	private boolean debug;

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** The database "xUtils.db", version 1. */
	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	public static DbUtils create(Context context, String dbName) {
		return create(context, dbName, 1, null);
	}

	/**
	 * Opens the database (one instance per database file). When the stored version is set and
	 * differs, the listener runs (without one, all tables are dropped); then the version is stored.
	 */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener dbUpgradeListener) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = INSTANCES.get(path);
		if (db == null) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0) {
				if (dbUpgradeListener != null) {
					dbUpgradeListener.onUpgrade(db, oldVersion, dbVersion);
				} else {
					try {
						db.dropDb();
					} catch (DbException e) {
						Log.e(TAG, "dropDb", e);
					}
				}
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	/** Runs each write in a transaction when true. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Logs the SQL run when true. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void save(final Object entity) throws DbException {
		final Table t = table(entity.getClass());
		run(true, new Op<Void>() {
			@Override
			public Void run() throws Exception {
				createTableIfNotExist(t);
				insert(t, entity, false);
				return null;
			}
		});
	}

	/** Inserts an entity whose auto-increment id is unset, else inserts or replaces the row with its id. */
	public void saveOrUpdate(final Object entity) throws DbException {
		final Table t = table(entity.getClass());
		run(true, new Op<Void>() {
			@Override
			public Void run() throws Exception {
				createTableIfNotExist(t);
				insert(t, entity, !t.isUnsetId(entity));
				return null;
			}
		});
	}

	/** Writes all columns of the row with the entity's id; nothing when the table does not exist. */
	public void update(final Object entity) throws DbException {
		final Table t = table(entity.getClass());
		run(true, new Op<Void>() {
			@Override
			public Void run() throws Exception {
				if (tableExists(t)) {
					database.update(q(t.name), values(t, entity, false), q(t.id.getName()) + " = ?",
							new String[] { String.valueOf(t.id.get(entity)) });
				}
				return null;
			}
		});
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		final Table t = table(entityType);
		run(true, new Op<Void>() {
			@Override
			public Void run() throws Exception {
				if (tableExists(t)) {
					database.delete(q(t.name), null, null);
				}
				return null;
			}
		});
	}

	/** Drops every table of the database. */
	public void dropDb() throws DbException {
		run(true, new Op<Void>() {
			@Override
			public Void run() throws Exception {
				List<String> names = new ArrayList<String>();
				Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
						+ " AND name <> 'sqlite_sequence' AND name <> 'android_metadata'", null);
				try {
					while (c.moveToNext()) {
						names.add(c.getString(0));
					}
				} finally {
					c.close();
				}
				for (String name : names) {
					execSQL("DROP TABLE " + q(name));
				}
				existingTables.clear();
				return null;
			}
		});
	}

	/** @return the rows matched, as an ArrayList, or null when the entity's table does not exist */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(final Selector selector) throws DbException {
		final Table t = table(selector.getEntityType());
		return run(false, new Op<List<T>>() {
			@Override
			public List<T> run() throws Exception {
				if (!tableExists(t)) {
					return null;
				}
				if (debug) {
					Log.d(TAG, "SELECT FROM " + t.name + " WHERE " + selector.getWhere() + " ORDER BY "
							+ selector.getOrderBy() + " LIMIT " + selector.getLimit());
				}
				Cursor c = database.query(q(t.name), null, selector.getWhere(), selector.getWhereArgs(), null, null,
						selector.getOrderBy(), selector.getLimit() > 0 ? String.valueOf(selector.getLimit()) : null);
				try {
					ArrayList<T> list = new ArrayList<T>();
					while (c.moveToNext()) {
						list.add((T) t.read(c));
					}
					return list;
				} finally {
					c.close();
				}
			}
		});
	}

	/** @return the first row matched, or null */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** @return the row whose id is idValue, or null */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		List<T> list = findAll(Selector.from(entityType).where(table(entityType).id.getName(), "=", idValue).limit(1));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private void insert(Table t, Object entity, boolean replace) throws Exception {
		boolean unsetId = t.isUnsetId(entity);
		long rowId = database.insertWithOnConflict(q(t.name), q(t.id.getName()), values(t, entity, !unsetId),
				replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
		if (unsetId) {
			if (t.id.getType() == int.class || t.id.getType() == Integer.class) {
				t.id.set(entity, (int) rowId);
			} else {
				t.id.set(entity, rowId);
			}
		}
	}

	private static ContentValues values(Table t, Object entity, boolean withId) throws Exception {
		ContentValues cv = new ContentValues();
		for (Field f : t.columns) {
			if (f == t.id && !withId) {
				continue;
			}
			Object v = f.get(entity);
			String key = q(f.getName());
			if (v == null) {
				cv.putNull(key);
			} else if (v instanceof String) {
				cv.put(key, (String) v);
			} else if (v instanceof Boolean) {
				cv.put(key, (Boolean) v ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(key, ((Number) v).doubleValue());
			} else {
				cv.put(key, ((Number) v).longValue());
			}
		}
		return cv;
	}

	private boolean tableExists(Table t) {
		if (existingTables.contains(t.name)) {
			return true;
		}
		Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { t.name });
		try {
			if (c.moveToFirst() && c.getInt(0) > 0) {
				existingTables.add(t.name);
				return true;
			}
			return false;
		} finally {
			c.close();
		}
	}

	private void createTableIfNotExist(Table t) {
		if (tableExists(t)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (");
		for (Field f : t.columns) {
			sql.append(q(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f == t.id) {
				sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sql.append(", ");
		}
		sql.setLength(sql.length() - 2);
		execSQL(sql.append(')').toString());
		existingTables.add(t.name);
	}

	private void execSQL(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
		database.execSQL(sql);
	}

	private interface Op<R> {
		R run() throws Exception;
	}

	private synchronized <R> R run(boolean write, Op<R> op) throws DbException {
		boolean transaction = write && allowTransaction;
		if (transaction) {
			database.beginTransaction();
		}
		try {
			R result = op.run();
			if (transaction) {
				database.setTransactionSuccessful();
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (transaction) {
				database.endTransaction();
			}
		}
	}

	private static String q(String identifier) {
		return "\"" + identifier + "\"";
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static synchronized Table table(Class<?> entityType) throws DbException {
		Table t = TABLES.get(entityType);
		if (t == null) {
			t = new Table(entityType);
			TABLES.put(entityType, t);
		}
		return t;
	}

	/** How an entity class maps onto its table. */
	private static final class Table {
		final Class<?> type;
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		final Field id;
		final boolean autoId;

		Table(Class<?> type) throws DbException {
			this.type = type;
			// No annotation is read for the name, which always comes from the class; xUtils takes
			// the name of an @Table annotation when one is present.
			this.name = type.getName().replace('.', '_');
			HashSet<String> seen = new HashSet<String>();
			Field idField = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					// Only the transient modifier excludes a field, not the xUtils @Transient
					// annotation. Fields of unlisted types are left out without error, while
					// xUtils stores more types, such as Date and byte[], through its column
					// converters.
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
							|| sqlType(f.getType()) == null || !seen.add(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					// Column names are always the field names here; an xUtils @Column annotation
					// naming another column is ignored.
					columns.add(f);
					// Only a field named id becomes the key, so a class keyed by an @Id-annotated
					// field or one named _id, which xUtils accepts, throws DbException here.
					if ("id".equals(f.getName())) {
						idField = f;
					}
				}
			}
			if (idField == null) {
				throw new DbException("no field id in " + type.getName());
			}
			this.id = idField;
			Class<?> idType = idField.getType();
			this.autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
		}

		boolean isUnsetId(Object entity) throws DbException {
			try {
				Object v = id.get(entity);
				return autoId && (v == null || ((Number) v).longValue() == 0);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		Object read(Cursor c) throws Exception {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (Field f : columns) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0) {
					continue;
				}
				Class<?> ft = f.getType();
				if (c.isNull(i)) {
					if (!ft.isPrimitive()) {
						f.set(entity, null);
					}
				} else if (ft == String.class) {
					f.set(entity, c.getString(i));
				} else if (ft == int.class || ft == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (ft == long.class || ft == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (ft == boolean.class || ft == Boolean.class) {
					f.set(entity, c.getInt(i) != 0);
				} else if (ft == double.class || ft == Double.class) {
					f.set(entity, c.getDouble(i));
				} else {
					f.set(entity, c.getFloat(i));
				}
			}
			return entity;
		}
	}
}
