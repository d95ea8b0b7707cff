package com.ca.endevor.jobs;

import com.ca.endevor.example.Example;
import com.ca.endevor.model.Connection;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import stub.RestServerStub;

/**
 * Starts a fresh stub server for the test class, and the example's connection to it, with its
 * package folder in a temporary folder.
 */
public abstract class AgainstStub {
	protected static HttpServer server;
	protected static Connection conn;
	@TempDir
	protected static Path dir;

	@BeforeAll
	static void startStub() throws Exception {
		server = RestServerStub.start(0);
		System.setProperty("rest.port", Integer.toString(server.getAddress().getPort()));
		System.setProperty("packages.folder", dir.resolve("packages").toString());
		conn = Example.connection();
	}

	@AfterAll
	static void stopStub() {
		server.stop(0);
	}
}
