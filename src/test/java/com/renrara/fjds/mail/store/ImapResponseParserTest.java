/*
 * Tests ImapResponseParser on hand-written response lines fed as bytes, covering untagged and
 * tagged responses, bracketed sections, literals, quoting, keyed lookups and dates. A second test
 * runs against a live dovecot server: a tagged NO is a plain MessagingException, while a bad
 * password during checkSettings is an AuthenticationFailedException.
 */
package com.renrara.fjds.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.renrara.fjds.Account;
import com.renrara.fjds.mail.AuthenticationFailedException;
import com.renrara.fjds.mail.Dovecot;
import com.renrara.fjds.mail.MessagingException;
import com.renrara.fjds.mail.store.ImapResponseParser.ImapList;
import com.renrara.fjds.mail.store.ImapResponseParser.ImapResponse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class ImapResponseParserTest {

    private static ImapResponse parse(String line) throws Exception {
        return new ImapResponseParser(new ByteArrayInputStream(line.getBytes(StandardCharsets.ISO_8859_1)))
                .readResponse();
    }

    @Test
    public void tokensLiteralsAndKeyedLookups() throws Exception {
        ImapResponse r = parse("* 12 EXISTS\r\n");
        assertNull(r.mTag);
        // Untagged: the number 12 and the atom EXISTS.
        assertEquals(2, r.size());
        assertEquals(12, r.getNumber(0));

        // BODY[2] is the atom BODY and a list ["2"]; the {n} literal (one char a byte, CRLF kept)
        // follows at the key index + 2.
        r = parse("* 1 FETCH (UID 7 BODY[2] {5}\r\nA\u00ff\r\nB)\r\n");
        ImapList fetch = r.getKeyedList("fetch");
        assertEquals("2", fetch.getList(fetch.getKeyIndex("BODY") + 1).getString(0));
        assertEquals("A\u00ff\r\nB", fetch.getString(fetch.getKeyIndex("body") + 2));

        // NIL stays a token; keys match ignoring case; quoted strings are unescaped.
        r = parse("* 3 FETCH (BODYSTRUCTURE (\"application\" \"octet-stream\" (\"name\" \"a \\\"b\\\".bin\")"
                + " NIL NIL \"base64\" 4 NIL) INTERNALDATE \" 5-Jan-2024 10:00:00 +0100\")\r\n");
        // Index 2 is the FETCH list, after the number 3 and the atom FETCH.
        ImapList bs = r.getList(2).getKeyedList("BODYSTRUCTURE");
        assertEquals("NIL", bs.getString(3));
        assertEquals("a \"b\".bin", bs.getList(2).getKeyedString("NAME"));
        assertNull(bs.getList(2).getKeyedString("charset"));
        assertFalse(bs.containsKey("MISSING"));
        // A list never equals a string.
        assertFalse(ImapResponseParser.equalsIgnoreCase(bs.getList(2), "name"));
        // A space-padded day parses.
        assertEquals(new Date(1704445200000L), r.getList(2).getKeyedDate("internaldate"));

        // Status text after a [code] list is one string.
        r = parse("A1 NO [AUTHENTICATIONFAILED] Authentication (failed.\r\n");
        // A tagged response keeps its tag, and the bracketed code becomes a list at index 1.
        assertEquals("A1", r.mTag);
        assertEquals("AUTHENTICATIONFAILED", r.getList(1).getString(0));
        // The rest of the status text stays one string; its parenthesis does not open a list.
        assertEquals("Authentication (failed.", r.getString(2));

        try {
            // A date that does not parse throws MessagingException.
            parse("* 1 FETCH (INTERNALDATE \"yesterday\")\r\n").getList(2).getKeyedDate("INTERNALDATE");
            fail();
        } catch (MessagingException expected) {
        }
    }

    @Test
    public void taggedNoIsMessagingException() throws Exception {
        Dovecot dovecot = new Dovecot("bob@example.com");
        // The finally block stops the server even when an assertion fails.
        try {
            ImapStore store = new ImapStore(new Account(ImapStore.createUri(dovecot.settings("bob@example.com", "pw"))));
            try {
                // Selecting a mailbox that does not exist gets a tagged NO.
                store.getConnection().executeSimpleCommand("SELECT NoSuchBox");
                fail();
            } catch (MessagingException e) {
                assertFalse(e.getMessage(), e instanceof AuthenticationFailedException);
            }
            try {
                // The wrong password must surface as the more specific exception.
                new ImapStore(new Account(ImapStore.createUri(dovecot.settings("bob@example.com", "bad")))).checkSettings();
                fail();
            } catch (AuthenticationFailedException expected) {
            }
        } finally {
            dovecot.stop();
        }
    }
}
