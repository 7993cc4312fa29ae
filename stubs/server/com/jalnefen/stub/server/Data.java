// The stand-in for the vendor's HTTP server: its data, the food database and its own tables.
package com.jalnefen.stub.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.Function;
import org.sqlite.SQLiteConfig;

/**
 * food: the cscpb.db the build makes, opened read-only, with MySQL's REGEXP (a pattern found
 * anywhere in the text) for the SQL the effect filter sends. own: the server's tables, made fresh
 * in memory from data/schema.sql and the data files next to it.
 */
class Data {
	static final String[] SQL_FILES = { "schema.sql", "needs.sql", "dishes.sql", "tips.sql", "texts.sql",
			"extrameal.sql", "versions.sql" };

	final Connection food;
	final Connection own;

	Data(String foodDb, Path dir) throws Exception {
		if (!Files.isRegularFile(Path.of(foodDb)))
			throw new IllegalStateException("no food database at " + foodDb + " (system property stub.db)");
		SQLiteConfig readOnly = new SQLiteConfig();
		readOnly.setReadOnly(true);
		food = readOnly.createConnection("jdbc:sqlite:" + foodDb);
		Function.create(food, "REGEXP", new Function() {
			@Override
			protected void xFunc() throws SQLException {
				String pattern = value_text(0), text = value_text(1);
				// A NULL pattern or text gives 0 here, unlike MySQL's REGEXP, which gives NULL; a
				// WHERE clause drops the row either way, but under NOT REGEXP this stub keeps a
				// row that MySQL would drop.
				result(pattern == null || text == null ? 0 : Pattern.compile(pattern).matcher(text).find() ? 1 : 0);
			}
		});
		own = DriverManager.getConnection("jdbc:sqlite::memory:");
		try (Statement st = own.createStatement()) {
			for (String file : SQL_FILES)
				st.executeUpdate(new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8));
		}
	}

	/** Every row as a JSON object of strings (NULL gives ""), keyed by column label. */
	List<JSONObject> rows(Connection c, String sql, Object... args) throws SQLException, JSONException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			List<JSONObject> list = new ArrayList<JSONObject>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					JSONObject row = new JSONObject();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						Object value = rs.getObject(i);
						row.put(md.getColumnLabel(i), value == null ? ""
								: value instanceof Double ? BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString()
								: rs.getString(i));
					}
					list.add(row);
				}
			}
			return list;
		}
	}

	JSONObject row(Connection c, String sql, Object... args) throws SQLException, JSONException {
		List<JSONObject> list = rows(c, sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Runs an INSERT/UPDATE/DELETE on the server's tables; returns the new rowid of an INSERT. */
	long update(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = own.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
		try (Statement st = own.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
			return rs.next() ? rs.getLong(1) : 0;
		}
	}

	void close() {
		try {
			food.close();
			own.close();
		} catch (SQLException e) {
			System.err.println("stand-in server: " + e);
		}
	}
}
