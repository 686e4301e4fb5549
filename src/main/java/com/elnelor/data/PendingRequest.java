/*
 * One queued server command: its name, parameter string, reply code and reply handler.
 */
package com.elnelor.data;

import android.os.Handler;

class PendingRequest {
    int what;
    String command;
    String params;
    Handler replyHandler;

}
