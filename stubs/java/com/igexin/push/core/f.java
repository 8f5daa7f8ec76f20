package com.igexin.push.core;

/**
 * Stand-in for the push SDK's core (not served): the connection's type (0) and the keep-alive
 * interval (an hour), as the keep-alive timer reads them.
 */
public class f {

	private static final f instance = new f();
	private final Connection connection = new Connection();
	private final Config config = new Config();

	public static f a() {
		return instance;
	}

	public Connection h() {
		return connection;
	}

	public Config f() {
		return config;
	}

	public static class Connection {

		/** the connect type */
		public int d() {
			return 0;
		}
	}

	public static class Config {

		/** the keep-alive interval in ms */
		public long c() {
			return 60 * 60 * 1000;
		}
	}
}
