// Stand-in for Mojang Brigadier: a cursor over a command line, reading words and integers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // This stub reads every character except a space, while Brigadier stops at the first
        // character that is not a letter, a digit or one of _ - . +.
        int start = cursor;
        while (canRead() && peek() != ' ')
            skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // In this stub a dot ends the number; Brigadier reads the dot too and so rejects 1.5 as an
        // invalid integer.
        while (canRead() && (Character.isDigit(peek()) || peek() == '-'))
            skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty())
            throw new CommandSyntaxException("Expected integer", string, start);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + number + "'", string, start);
        }
    }
}
