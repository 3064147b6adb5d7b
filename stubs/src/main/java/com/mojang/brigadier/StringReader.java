// Stand-in for brigadier com.mojang.brigadier.StringReader: a cursor over the command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }

    public static CommandSyntaxException error(String message) { return new SimpleCommandExceptionType(new LiteralMessage(message)).create(); }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) skip();
        return string.substring(start, cursor);
    }
    public String readQuotedString() throws CommandSyntaxException {
        char quote = read();
        StringBuilder b = new StringBuilder();
        while (canRead()) {
            char c = read();
            // Any escaped character is kept; real Brigadier accepts only the quote or a backslash
            // after one and throws on others.
            if (c == '\\' && canRead()) b.append(read());
            else if (c == quote) return b.toString();
            else b.append(c);
        }
        throw error("Unclosed quoted string");
    }
    public String readString() throws CommandSyntaxException {
        return canRead() && (peek() == '"' || peek() == '\'') ? readQuotedString() : readUnquotedString();
    }
    private String readNumber() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip();
        if (start == cursor) throw error("Expected a number");
        return string.substring(start, cursor);
    }
    public int readInt() throws CommandSyntaxException {
        int start = cursor; String s = readNumber();
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { cursor = start; throw error("Invalid integer '" + s + "'"); }
    }
    public double readDouble() throws CommandSyntaxException {
        int start = cursor; String s = readNumber();
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { cursor = start; throw error("Invalid double '" + s + "'"); }
    }
    public float readFloat() throws CommandSyntaxException { return (float) readDouble(); }
    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor; String s = readString();
        if (s.equals("true")) return true;
        if (s.equals("false")) return false;
        cursor = start;
        throw error("Invalid bool, expected true or false but found '" + s + "'");
    }
}
