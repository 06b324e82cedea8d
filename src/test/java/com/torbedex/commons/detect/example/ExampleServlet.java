/*
 * Answers in plain text with a greeting for the person whose id is given, defaulting to 1 when the
 * parameter is absent. An unknown id arrives as an SQLException from findName and is written as
 * "Not found: " with the exception. A non-numeric id throws NumberFormatException, which passes
 * out of doGet.
 */
package com.torbedex.commons.detect.example;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The example page: /example?id=1 greets the person with that id.
 */
public class ExampleServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		try {
			String id = request.getParameter("id");
			response.getWriter().println("Hello, " + new PersonService().findName(Integer.parseInt(id == null ? "1" : id)));
		} catch (SQLException e) {
			response.getWriter().println("Not found: " + e);
		}
	}
}
