// Stand-in for Google Analytics' Logger: keeps the level it is given.
package com.google.android.gms.analytics;

public class Logger {

    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    private LogLevel _level = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        _level = level;
    }

    public LogLevel getLogLevel() {
        return _level;
    }
}
