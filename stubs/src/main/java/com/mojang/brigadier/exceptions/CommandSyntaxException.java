// Stand-in for Mojang Brigadier: a command line that could not be parsed or run, with where it went wrong.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + (input == null ? "" : " at position " + cursor + ": " + input), null, false, false);
    }
}
