/*
 * Appends timestamped lines to the text file at filePath and can report the calling stack frames
 * as text. Each Log method formats "[time] message", adding a [WARN] or [ERROR] tag in the last
 * two, and writes nothing when filePath is empty.
 */
package com.elnelor.common;

import java.util.Date;

public class DebugCls {
    public boolean enabled = true;
    public String filePath;

    // 构造函数
    public DebugCls(String filePath) {
        this.filePath = filePath;
    }

    // 记下每次跑动信息
    public void LogInfo(String info) {
        // Same format as LogMessage; both write untagged lines.
        String s = String.format("[%s] %s",
                StrCls.formatDateTime(new Date()),info);
        if (StrCls.isEmpty(filePath) == false) {
            FileCls.appendLine(filePath, s);
        }
    }

    // 记下每次跑动信息
    public void LogMessage(String info) {
        String s = String.format("[%s] %s",
                StrCls.formatDateTime(new Date()),info);
        if (StrCls.isEmpty(filePath) == false) {
            FileCls.appendLine(filePath, s);
        }
    }

    // 记下每次跑动信息
    public void LogWarn(String info) {
        String s = String.format("[%s][WARN] %s",
                StrCls.formatDateTime(new Date()),info);
        if (StrCls.isEmpty(filePath) == false) {
            FileCls.appendLine(filePath, s);
        }
    }

    // 记下每次跑动信息
    public void LogError(String info) {
        String s = String.format("[%s][ERROR] %s",
                StrCls.formatDateTime(new Date()),info);
        if (StrCls.isEmpty(filePath) == false) {
            FileCls.appendLine(filePath, s);
        }
    }

    //  【参数说明】
    //  - depth   0表示从getCallerTrace的调用处  1表示再往上
    //  - nFrameCount: 返回函数栈的深度
    public String getCallerTrace(int depth, int nFrameCount) {
        // frames[0] is getCallerTrace itself, so nStart = depth + 1 skips it: depth 0 with
        // nFrameCount 2 yields frames 1 and 2, the caller and its caller, one "[File.java:line]
        // Class.method()" line each. The loop also stops at the end of the stack, so a large count
        // yields fewer lines.
        StackTraceElement[] frames = (new Throwable()).getStackTrace();
        String trace = "";
        if (frames == null) {
            return "";
        }

        int nStart = depth + 1;
        for (int i = nStart;
             i < frames.length && i < nStart + nFrameCount; i++) {
            trace += String.format("[%s:%d] %s.%s()\n",
                    frames[i].getFileName(),
                    frames[i].getLineNumber(),
                    frames[i].getClassName(),
                    frames[i].getMethodName());
        }
        return trace;
    }

    public void clearLog() {
        FileCls.deleteFile(filePath);
    }
}
