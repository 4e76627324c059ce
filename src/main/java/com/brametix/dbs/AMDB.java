/*
 * Keeps one shared JDBC connection to the embedded H2 database named brametix in the data folder,
 * opened on first use, and the single MovieFileDB that queries through it. Every class that calls
 * getConnection() shares this connection.
 */
package com.brametix.dbs;

import com.brametix.conf.ConfigManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The embedded H2 database in the data folder. Each connection runs db/schema.sql when it opens.
 */
public class AMDB {

	private static Connection connection;
	private static final MovieFileDB movieFileDB = new MovieFileDB();

	public static synchronized Connection getConnection() throws SQLException {
		// A closed connection is opened again, so getConnection() after close() works. The schema
		// script then runs again on the reopen.
		if (connection == null || connection.isClosed()) {
			String path = new File(ConfigManager.instance().getDataFolder(), "brametix").getAbsolutePath();
			connection = DriverManager.getConnection("jdbc:h2:" + path + ";INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'");
		}
		return connection;
	}

	public static MovieFileDB getMovieFileDB() {
		return movieFileDB;
	}

	public static synchronized void close() throws SQLException {
		if (connection != null) {
			connection.close();
		}
	}
}
