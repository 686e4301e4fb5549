package com.elnelor.common;

/**
 * Plain holder of a host, port and token, with no validation.
 */
class ConnectionInfo {
    String host;
    int port;
    String token;
}
