/*
 * Reads a person's name by id on a connection from BaseManager, so when detection is configured
 * the connection and its statement are traced. The finally block closes the connection both when a
 * row is found and when none is.
 */
package com.torbedex.commons.detect.example;

import com.torbedex.commons.detect.database.BaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The example's business class, named in detect.method.detectclass.
 */
public class PersonService {

	public String findName(int id) throws SQLException {
		Connection connection = BaseManager.getConnection();
		try {
			PreparedStatement statement = connection.prepareStatement("select name from person where id = ?");
			statement.setInt(1, id);
			ResultSet rs = statement.executeQuery();
			// No matching row gives an SQLException naming the id, which ExampleServlet writes
			// back to the client.
			if (!rs.next()) {
				throw new SQLException("no person with id " + id);
			}
			return rs.getString(1);
		} finally {
			connection.close();
		}
	}
}
