package com.parse;

/** Lets the next test's App initialise Parse again (it runs once per JVM otherwise). */
public class ParseReset {
    public static void reset() {
        ParsePlugins.reset();
    }
}
