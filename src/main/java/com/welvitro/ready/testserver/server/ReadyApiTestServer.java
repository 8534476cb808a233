/*
 * Lifecycle of the test server: start and stop, each returning whether it succeeded.
 */
package com.welvitro.ready.testserver.server;

public interface ReadyApiTestServer {

    boolean startServer();

    boolean stopServer();

}
