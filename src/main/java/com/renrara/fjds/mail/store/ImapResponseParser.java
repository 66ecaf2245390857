/*
 * Turns an IMAP server's byte stream into ImapResponse objects, one line at a time. readResponse
 * takes the tag, then readTokens walks the line, recursing for ( and [ groups and calling
 * readAtom, readQuoted or readLiteral for each token. All input goes through peek and read, which
 * share the one-byte lookahead mPeek, so no method may read mIn directly while a byte is buffered.
 * End of stream surfaces as an IOException from peek.
 */
package com.renrara.fjds.mail.store;

import com.renrara.fjds.mail.MessagingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Reads IMAP server responses into lists of tokens: atoms and quoted strings as String,
 * parenthesized and bracketed groups as nested ImapList, NIL as a plain token and {n} literals as
 * String with one char per byte.
 */
public class ImapResponseParser {
    private final InputStream mIn;
    /**
     * -2 means no byte is buffered, -1 means end of stream, and any other value is the next unread
     * byte.
     */
    private int mPeek = -2;

    public ImapResponseParser(InputStream in) {
        mIn = in;
    }

    public static boolean equalsIgnoreCase(Object token, String s) {
        // False for lists and other non-String tokens.
        return token instanceof String && ((String) token).equalsIgnoreCase(s);
    }

    /**
     * Reads one response line (with any literals in it). The "*" or the tag is kept in mTag, not
     * as an element. After a status word (OK, NO, BAD, BYE) an optional [code] becomes a
     * list and the rest of the line one string.
     */
    public ImapResponse readResponse() throws IOException {
        ImapResponse response = new ImapResponse();
        String tag = readAtom();
        // Example: the line A1 OK [READ-WRITE] done yields tag A1 and the elements OK, the list
        // [READ-WRITE] and the string done.
        response.mTag = "*".equals(tag) ? null : tag;
        if (peek() == ' ') {
            read();
        }
        readTokens(response, -1);
        // A status word with nothing after it, as in A1 OK followed by CRLF, takes the else
        // branch, which only eats the line end.
        if (response.size() > 0 && isStatus(response.get(0)) && !isEndOfLine(peek())) {
            if (peek() == '[') {
                read();
                ImapList code = new ImapList();
                readTokens(code, ']');
                response.add(code);
                if (peek() == ' ') {
                    read();
                }
            }
            // The rest of the line is taken as raw text, so parentheses or quotes in it stay
            // literal characters.
            response.add(readLine());
        } else {
            // Consumes the CRLF that readTokens stopped before.
            readLine();
        }
        return response;
    }

    private static boolean isStatus(Object token) {
        return equalsIgnoreCase(token, "OK") || equalsIgnoreCase(token, "NO") || equalsIgnoreCase(token, "BAD")
                || equalsIgnoreCase(token, "BYE");
    }

    private static boolean isEndOfLine(int c) {
        return c == '\r' || c == '\n';
    }

    /**
     * Reads tokens into list until the terminator (consumed) or, for terminator -1, until the end
     * of the line (not consumed). A top-level line stops after a status word so its text is read
     * as text.
     */
    private void readTokens(ImapList list, int terminator) throws IOException {
        for (;;) {
            int c = peek();
            if (c == ' ') {
                read();
                continue;
            }
            // Inside a group an end of line is an error, but a literal within the group is read
            // whole before its CRLF can be seen here.
            if (terminator == -1) {
                if (isEndOfLine(c)) {
                    return;
                }
            } else if (c == terminator) {
                read();
                return;
            } else if (isEndOfLine(c)) {
                throw new IOException("Unexpected end of line in response");
            }
            // Example: BODY[] {3}, then CRLF and abc, yields the atom BODY, an empty list and the
            // string abc, since readAtom stops at [.
            if (c == '(') {
                read();
                ImapList sub = new ImapList();
                readTokens(sub, ')');
                list.add(sub);
            } else if (c == '[') {
                read();
                ImapList sub = new ImapList();
                readTokens(sub, ']');
                list.add(sub);
            } else if (c == '"') {
                read();
                list.add(readQuoted());
            } else if (c == '{') {
                read();
                list.add(readLiteral());
            } else {
                // A stray ) or ] at top level reaches readAtom with nothing to read and makes it
                // throw.
                list.add(readAtom());
            }
            // Applies only when the status word is the first token, so * 3 EXISTS reads all its
            // tokens while * OK stops after OK.
            if (terminator == -1 && list.size() == 1 && isStatus(list.get(0))) {
                if (peek() == ' ') {
                    read();
                }
                return;
            }
        }
    }

    private String readAtom() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (;;) {
            int c = peek();
            // Stops at every delimiter without consuming it, so the caller sees the delimiter
            // next.
            if (c == ' ' || c == '(' || c == ')' || c == '[' || c == ']' || c == '"' || c == '{'
                    || isEndOfLine(c)) {
                break;
            }
            out.write(read());
        }
        if (out.size() == 0) {
            throw new IOException("Unexpected character in response: " + (char) peek());
        }
        // An empty atom would mean no progress, so it is an error rather than an empty token.
        return out.toString("UTF-8");
    }

    private String readQuoted() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (;;) {
            int c = read();
            if (c == '"') {
                break;
            }
            // A backslash makes the next byte literal, so an escaped quote does not end the
            // string.
            if (c == '\\') {
                c = read();
            }
            out.write(c);
        }
        return out.toString("UTF-8");
    }

    private String readLiteral() throws IOException {
        StringBuilder digits = new StringBuilder();
        // Reads the digits up to }, after readTokens has consumed the {.
        for (int c = read(); c != '}'; c = read()) {
            digits.append((char) c);
        }
        int length;
        try {
            length = Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            throw new IOException("Bad literal length: " + digits);
        }
        // Skips the CRLF that ends the {n} line; the literal's bytes start on the next line.
        readLine();
        byte[] data = new byte[length];
        int offset = 0;
        if (mPeek >= 0) {
            data[offset++] = (byte) mPeek;
            mPeek = -2;
        }
        // InputStream.read may return fewer bytes than asked, so the loop runs until length bytes
        // have arrived.
        while (offset < length) {
            int n = mIn.read(data, offset, length - offset);
            if (n < 0) {
                throw new IOException("Connection closed inside a literal");
            }
            offset += n;
        }
        // ISO-8859-1 maps each byte to one char, so binary data round-trips through getBytes with
        // the same charset.
        return new String(data, "ISO-8859-1");
    }

    /**
     * Reads the rest of the line and its CRLF; returns the text without them.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (;;) {
            int c = read();
            // Every CR is dropped and LF ends the line, so both CRLF and bare LF endings work.
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                out.write(c);
            }
        }
        return out.toString("UTF-8");
    }

    private int peek() throws IOException {
        if (mPeek == -2) {
            mPeek = mIn.read();
        }
        // Once the stream has ended, every later peek throws again, since -1 stays buffered.
        if (mPeek == -1) {
            throw new IOException("Connection closed by server");
        }
        return mPeek;
    }

    private int read() throws IOException {
        int c = peek();
        // Clears the lookahead so the next peek pulls a fresh byte.
        mPeek = -2;
        return c;
    }

    public static class ImapList extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;

        public String getString(int index) {
            return (String) get(index);
        }

        public int getNumber(int index) {
            // Throws NumberFormatException for non-numeric text and ClassCastException if the
            // element is a list.
            return Integer.parseInt(getString(index));
        }

        public ImapList getList(int index) {
            return (ImapList) get(index);
        }

        public ImapList getKeyedList(Object key) {
            return (ImapList) getKeyedValue(key);
        }

        public String getKeyedString(Object key) {
            return (String) getKeyedValue(key);
        }

        public Date getKeyedDate(Object key) throws MessagingException {
            String value = getKeyedString(key);
            if (value == null) {
                return null;
            }
            try {
                // Parses IMAP's day-month-year time and zone form with English month names, after
                // trimming surrounding spaces.
                return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US).parse(value.trim());
            } catch (ParseException e) {
                throw new MessagingException("Unable to parse IMAP datetime '" + value + "'", e);
            }
        }

        public boolean containsKey(Object key) {
            return indexOfKey(key) >= 0;
        }

        public int getKeyIndex(Object key) {
            int index = indexOfKey(key);
            if (index < 0) {
                throw new IllegalArgumentException("getKeyIndex() only works for keys that are in the collection.");
            }
            return index;
        }

        private Object getKeyedValue(Object key) {
            int index = indexOfKey(key);
            // Returns the element right after the key; a key that is absent or last gives null.
            return index >= 0 && index + 1 < size() ? get(index + 1) : null;
        }

        private int indexOfKey(Object key) {
            for (int i = 0; i < size(); i++) {
                Object token = get(i);
                // String keys match String tokens ignoring case; other keys use equals.
                if (key instanceof String ? equalsIgnoreCase(token, (String) key) : token.equals(key)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static class ImapResponse extends ImapList {
        private static final long serialVersionUID = 1L;

        /**
         * The tag of a tagged completion; null for "*" lines.
         */
        public String mTag;
    }
}
