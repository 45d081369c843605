package com.obdator.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader for lenient JSON text with a one-character pushback. Only readArray is reachable from
 * outside, through parseArray.
 */
class JsonParser {

    private long index;
    private long column;
    private long line;

    private char previous;

    private Reader reader;

    private boolean eof;

    private boolean backed;

    /**
     * Construct a JsonParser from a Reader.
     */
    public JsonParser(Reader reader) {
        this.reader = reader.markSupported()
                ? reader
                : new BufferedReader(reader);

        this.eof = false;
        this.backed = false;
        this.previous = 0;
        this.index = 0;
        // Columns count from 1 on a fresh line. After a newline the column is set to 0, so the
        // first character on the new line becomes column 1.
        this.column = 1;
        this.line = 1;
    }

    /**
     * Construct a JsonParser from an InputStream.
     */
    public JsonParser(InputStream input) throws JSONException {
        this(new InputStreamReader(input));
    }

    /**
     * Back up one character. This provides a sort of lookahead capability,
     * so that you can test for a digit or letter before attempting to parse
     * the next number or identifier.
     */
    private void stepBack() throws JSONException {
        // Only one character can be held back. A second stepBack before next() throws, as does
        // stepping back before anything has been read.
        if (backed || index <= 0) {
            throw new JSONException("Stepping back two steps is not supported");
        }
        index -= 1;
        column -= 1;
        backed = true;
        eof = false;
    }

    /**
     * Are there no more characters to step through?
     * @return true if no character is held back by a step back
     * and the underlying reader has reported the end of input.
     */
    private boolean atEnd() {
        return eof && !backed;
    }

    /**
     * Read the next character.
     *
     * @return The next character, or 0 if past the end of the source string.
     */
    private char next() throws JSONException {
        int readByte;
        if (backed) {
            backed = false;
            // Replays the character saved in previous instead of reading again. The held character
            // is what stepBack gave back.
            readByte = this.previous;
        } else {
            try {
                readByte = reader.read();
            } catch (IOException e) {
                throw new JSONException(e.getMessage());
            }
            // Both end of stream (-1) and a NUL character are reported as 0 and set eof, so
            // callers cannot tell a literal NUL from the end of input.
            if (readByte <= 0) {
                eof = true;
                readByte = 0;
            }
        }
        index += 1;
        // A line is counted on the character after '\r', so "\r\n" advances line once and a lone
        // '\r' still advances it.
        if (this.previous == '\r') {
            line += 1;
            column = readByte == '\n'
                    ? 0
                    : 1;
        } else if (readByte == '\n') {
            line += 1;
            column = 0;
        } else {
            column += 1;
        }
        this.previous = (char) readByte;
        return this.previous;
    }

    /**
     * Consume a substring of characters from the reader.
     *
     * @param bytes The amount of characters to consume.
     * @return The substring.
     * @throws JSONException
     */
    private String readChars(int bytes) throws JSONException {
        if (bytes == 0) {
            return "";
        }
        char chars[] = new char[bytes];
        for(int i = 0; i < bytes; i++) {
            chars[i] = next();
            // The end is checked after each read, so fewer than the requested characters throws
            // rather than padding with 0.
            if (atEnd()) {
                throw this.syntaxError("Substring bounds error");
            }
        }
        return new String(chars);
    }

    /**
     * Get the next non-whitespace character, or 0 if the
     * reader has fully been consumed.
     * @return The next non-whitespace character.
     * @throws JSONException
     */
    private char nextClean() throws JSONException {
        for (;;) {
            char c = next();

            // Every character at or below space counts as whitespace, control characters included.
            // 0 is passed through so callers can detect the end.
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    /**
     * Read the next quoted string.
     * @param delimiter The delimiter used to enclose the string.
     * @return The string.
     * @throws JSONException
     */
    private String nextString(char delimiter) throws JSONException {
        char c;
        StringBuffer buffer = new StringBuffer();
        for (;;) {
            c = next();
            switch (c) {
                case 0:
                case '\n':
                // Raw line breaks may not appear inside a string; they must be escaped.
                case '\r': throw this.syntaxError("Unterminated string");
                case '\\':
                    c = next();
                    switch (c) {
                        case 'b': buffer.append('\b'); break;
                        case 't': buffer.append('\t'); break;
                        case 'n': buffer.append('\n'); break;
                        case 'f': buffer.append('\f'); break;
                        case 'r': buffer.append('\r'); break;
                        // Takes exactly four characters as hex. Non-hex digits make
                        // Integer.parseInt throw NumberFormatException, which propagates
                        // unchanged.
                        case 'u': buffer.append((char)Integer.parseInt(this.readChars(4), 16)); break;
                        case '"':
                        case '\'':
                        case '\\':
                        // Either quote may be escaped whatever the delimiter, since strings may be
                        // opened with either.
                        case '/': buffer.append(c); break;
                        default: throw this.syntaxError("Illegal escape.");
                    }
                    break;
                default:
                    // Only the opening delimiter closes the string, so a '"' inside a
                    // single-quoted string is kept as text.
                    if (c == delimiter) {
                        return buffer.toString();
                    }
                    buffer.append(c);
            }
        }
    }

    /**
     * Get the next JSON value. This could be a simple value such as
     * a string, number, or keyword, or a JSONArray or JSONObject.
     * @return An object containing the next JSON value.
     * @throws JSONException
     */
    private Object nextValue() throws JSONException {
        char c = this.nextClean();
        Object value;
        switch (c) {
            case '"':
            case '\'':
                return this.nextString(c);
            case '{':
                // The bracket is pushed back because readObject and readArray check and consume it
                // themselves.
                this.stepBack();
                return readObject(this);
            case '[':
                this.stepBack();
                return readArray(this);
        }

        // this is an identifier

        StringBuffer sb = new StringBuffer();
        // An unquoted token runs up to a structural or reserved character or any control
        // character. In "12,3" the token is "12" and the ',' is pushed back for the caller.
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = this.next();
        }
        this.stepBack();
        String indent = sb.toString().trim();
        // An empty token, as between two ',' in an object, is an error.
        if ("".equals(indent)) {
            throw this.syntaxError("Missing value");
        }
        value = stringToValue(indent);
        return value;
    }

    /**
     * Produce a JSONException with an error message, and
     * tells how far through the text we are.
     * @param message The message.
     * @return A JSONException object, suitable for throwing.
     */
    private JSONException syntaxError(String message) {
        // Appends the position, e.g. "Missing value at 5 [character 5 line 1]".
        return new JSONException(message + this);
    }

    /**
     * Describes the current position as index, column and line.
     * @return The position description.
     */
    @Override
    public String toString() {
        return " at " + index + " [character " + column + " line " + line + "]";
    }

    /**
     * Try to convert a string into a number, a Boolean, JSONObject.NULL,
     * or return the string unchanged.
     */
    private static Object stringToValue(String string) {
        Object ret;

        if (string.equals("")) {
            return string;
        }
        // Keywords match case-insensitively, so "TRUE" and "Null" are accepted.
        if (string.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (string.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        if (string.equalsIgnoreCase("null")) {
            return JSONObject.NULL;
        }

        /*
         * If it might be a number, try converting it. If a number cannot be
         * produced, then the value will just be a string. Note that the
         * plus and implied string conventions are non-standard.
         */

        char b = string.charAt(0);
        if ((b >= '0' && b <= '9') || b == '.' || b == '-' || b == '+') {
            try {
                // Any '.', 'e' or 'E' selects Double. An infinite or NaN result is not returned,
                // so "1e999" stays a String.
                if (string.indexOf('.') > -1 || string.indexOf('e') > -1 || string.indexOf('E') > -1) {
                    Double d = Double.valueOf(string);
                    if (!d.isInfinite() && !d.isNaN()) {
                        return d;
                    }
                } else {
                    Long myLong = new Long(string);
                    // Values that fit an int become Integer: "42" gives Integer 42 and
                    // "3000000000" gives Long. Text that fails to parse, such as "0x1F", is
                    // returned as the string.
                    if (myLong.longValue() == myLong.intValue()) {
                        return new Integer(myLong.intValue());
                    } else {
                        return myLong;
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return string;
    }

    private static JSONObject readObject(JsonParser parser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        char c;
        String key;

        if (parser.nextClean() != '{') {
            throw parser.syntaxError("A JSONObject text must begin with '{'");
        }
        for (;;) {
            switch (parser.nextClean()) {
                case 0:
                    throw parser.syntaxError("A JSONObject text must end with '}'");
                case '}':
                    return jsonObject;
                default:
                    parser.stepBack();
                    // A key may be quoted or bare. Any value is accepted and turned into text, so
                    // a bare 12 becomes key "12".
                    key = parser.nextValue().toString();
            }
            c = parser.nextClean();
            // Besides ':', both '=' and "=>" separate key and value. If '=' is not followed by
            // '>', that character is pushed back.
            if (c == '=') {
                if (parser.next() != '>') {
                    parser.stepBack();
                }
            } else if (c != ':') {
                throw parser.syntaxError("Expected a ':' after a key");
            }
            Object value = parser.nextValue();
            if (key != null && value != null) {
                // A key repeated within one object is rejected.
                if (jsonObject.opt(key) != null) {
                    throw new JSONException("Duplicate key \"" + key + "\"");
                }
                jsonObject.put(key, value);
            }
            switch (parser.nextClean()) {
                case ',':
                case ';':
                    // ';' works like ','. A trailing separator before '}' is allowed, e.g.
                    // {"a":1,}.
                    if (parser.nextClean() == '}') {
                        return jsonObject;
                    }
                    parser.stepBack();
                    break;
                case '}':
                    return jsonObject;
                default:
                    throw parser.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    static private JSONArray readArray(JsonParser parser) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (parser.nextClean() != '[') {
            throw parser.syntaxError("A JSONArray text must start with '['");
        }
        if (parser.nextClean() == ']') {
            return jsonArray;
        }
        parser.stepBack();
        for (;;) {
            // Two separators in a row store JSONObject.NULL, so [1,,2] gives [1,null,2]. The ','
            // is pushed back for the switch below.
            if (parser.nextClean() == ',') {
                parser.stepBack();
                jsonArray.put(JSONObject.NULL);
            } else {
                parser.stepBack();
                jsonArray.put(parser.nextValue());
            }
            switch (parser.nextClean()) {
                case ',':
                case ';':
                    // A trailing separator is allowed: [1,2,] has two elements.
                    if (parser.nextClean() == ']') {
                        return jsonArray;
                    }
                    parser.stepBack();
                    break;
                case ']':
                    return jsonArray;
                default:
                    throw parser.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    /**
     * The input must start with '[' after whitespace. Nothing after the closing ']' is read. Bytes
     * are decoded with the platform default charset.
     */
    public static JSONArray parseArray(InputStream inputStream) throws JSONException {
        JsonParser parser = new JsonParser(inputStream);
        return readArray(parser);
    }
}
