/*
 * Turns an account's store URI into ServerSettings and back, and opens IMAP sessions from those
 * settings. The constructor parses the URI once into mSettings. getConnection builds an
 * ImapConnection from it and calls open, which connects, reads the greeting, moves to TLS when
 * required and logs in, and closes the connection if any step throws. After that,
 * executeSimpleCommand sends tagged commands over the same streams, and close releases the socket.
 * checkSettings is the shortest full round trip: open, LOGOUT, close.
 */
package com.renrara.fjds.mail.store;

import com.renrara.fjds.Account;
import com.renrara.fjds.mail.AuthType;
import com.renrara.fjds.mail.AuthenticationFailedException;
import com.renrara.fjds.mail.ConnectionSecurity;
import com.renrara.fjds.mail.MessagingException;
import com.renrara.fjds.mail.ServerSettings;
import com.renrara.fjds.mail.Store;
import com.renrara.fjds.mail.store.ImapResponseParser.ImapResponse;
import com.renrara.fjds.security.LocalKeyStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An IMAP server reached through the account's store URI:
 * imap[+tls+|+ssl+]://AUTHTYPE:user:password@host:port/ with user and password URL-encoded.
 */
public class ImapStore extends Store {
    /**
     * Parsed once in the constructor, and every connection this store opens uses it, so a changed
     * store URI needs a new ImapStore.
     */
    private final ServerSettings mSettings;

    public ImapStore(Account account) throws MessagingException {
        super(account);
        mSettings = decodeUri(account.getStoreUri());
    }

    public static ServerSettings decodeUri(String uri) throws MessagingException {
        if (uri == null) {
            throw new MessagingException("No store URI");
        }
        int schemeEnd = uri.indexOf("://");
        if (schemeEnd < 0) {
            throw new MessagingException("Invalid IMAP URI: " + uri);
        }
        String scheme = uri.substring(0, schemeEnd);
        ConnectionSecurity security;
        if (scheme.equals("imap")) {
            security = ConnectionSecurity.NONE;
        } else if (scheme.equals("imap+tls+")) {
            security = ConnectionSecurity.STARTTLS_REQUIRED;
        } else if (scheme.equals("imap+ssl+")) {
            security = ConnectionSecurity.SSL_TLS_REQUIRED;
        } else {
            throw new MessagingException("Unsupported protocol (" + scheme + ")");
        }
        String rest = uri.substring(schemeEnd + 3);
        // Only the authority is read. A '/' in a name or password arrives as %2F from URLEncoder,
        // so it cannot end the authority early.
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        // lastIndexOf makes the host whatever follows the final '@'; an '@' in the user name or
        // password is encoded as %40.
        int at = rest.lastIndexOf('@');
        if (at < 0) {
            throw new MessagingException("Invalid IMAP URI: no user info");
        }
        // The limit -1 keeps trailing empty fields, so an empty password still gives three parts
        // instead of two; an unencoded ':' gives more than three and is rejected.
        String[] userInfo = rest.substring(0, at).split(":", -1);
        String hostPort = rest.substring(at + 1);
        if (userInfo.length != 3) {
            throw new MessagingException("Invalid IMAP URI: bad user info");
        }
        try {
            // An unknown AuthType name throws IllegalArgumentException from valueOf, and so does a
            // non-numeric port from parseInt (NumberFormatException); the catch below turns both
            // into MessagingException.
            AuthType authType = AuthType.valueOf(userInfo[0]);
            String username = URLDecoder.decode(userInfo[1], "UTF-8");
            String password = URLDecoder.decode(userInfo[2], "UTF-8");
            // The port follows the last colon; with no colon the default port of the chosen
            // security mode is used.
            int colon = hostPort.lastIndexOf(':');
            String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
            int port = colon < 0 ? security.imapPort : Integer.parseInt(hostPort.substring(colon + 1));
            if (host.isEmpty()) {
                throw new MessagingException("Invalid IMAP URI: no host");
            }
            return new ServerSettings("IMAP", host, port, security, authType, username, password, null);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new MessagingException("Invalid IMAP URI: " + e.getMessage(), e);
        }
    }

    /**
     * Inverse of decodeUri: user name and password are URL-encoded so ':', '@' and '/' in them
     * cannot break the split, and the port is always written, so parsing the result gives back the
     * same fields. Any security mode other than the two TLS ones is written as plain imap.
     */
    public static String createUri(ServerSettings server) {
        String scheme;
        switch (server.connectionSecurity) {
            case STARTTLS_REQUIRED:
                scheme = "imap+tls+";
                break;
            case SSL_TLS_REQUIRED:
                scheme = "imap+ssl+";
                break;
            default:
                scheme = "imap";
                break;
        }
        try {
            return scheme + "://" + server.authenticationType.name() + ":"
                    + URLEncoder.encode(server.username, "UTF-8") + ":"
                    + URLEncoder.encode(server.password, "UTF-8") + "@" + server.host + ":" + server.port + "/";
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not reached.
            throw new AssertionError(e);
        }
    }

    /**
     * Connects, logs in and logs out.
     */
    public void checkSettings() throws MessagingException, IOException {
        // getConnection has already logged in, so bad credentials fail there, before LOGOUT is
        // sent and with nothing left to close.
        ImapConnection connection = getConnection();
        try {
            connection.executeSimpleCommand("LOGOUT");
        } finally {
            connection.close();
        }
    }

    /**
     * A new connected, logged-in connection.
     */
    public ImapConnection getConnection() throws MessagingException, IOException {
        ImapConnection connection = new ImapConnection(mSettings);
        // If open fails partway, the socket it created is closed before the exception is rethrown,
        // so callers only receive connections that are connected and logged in.
        try {
            connection.open();
        } catch (MessagingException | IOException | RuntimeException e) {
            connection.close();
            throw e;
        }
        return connection;
    }

    /**
     * Holds no locks, and executeSimpleCommand reads until its own tagged reply, so commands go
     * one at a time on a connection.
     */
    public static class ImapConnection {
        private final ServerSettings mSettings;
        private Socket mSocket;
        private OutputStream mOut;
        private ImapResponseParser mParser;
        /**
         * Tags start at 1 and rise by one for every command for the life of the connection,
         * STARTTLS and LOGIN included.
         */
        private int mNextTag = 1;

        ImapConnection(ServerSettings settings) {
            mSettings = settings;
        }

        void open() throws MessagingException, IOException {
            InetSocketAddress address = new InetSocketAddress(mSettings.host, mSettings.port);
            // SSL_TLS_REQUIRED puts TLS on a fresh socket before any IMAP byte; STARTTLS_REQUIRED
            // and NONE both begin in plain text.
            if (mSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
                mSocket = sslSocketFactory().createSocket();
            } else {
                mSocket = new Socket();
            }
            mSocket.connect(address, SOCKET_CONNECT_TIMEOUT);
            mSocket.setSoTimeout(SOCKET_READ_TIMEOUT);
            // The handshake is started here so that the host name check runs before the greeting
            // is read.
            if (mSocket instanceof SSLSocket) {
                startHandshake((SSLSocket) mSocket);
            }
            // mParser is null until this call, so the streams must exist before the greeting is
            // read.
            setStreams();

            // The greeting must be untagged and begin with OK; a tagged line, an empty one, or one
            // starting with PREAUTH or BYE is refused.
            ImapResponse greeting = mParser.readResponse();
            if (greeting.mTag != null || greeting.isEmpty()
                    || !ImapResponseParser.equalsIgnoreCase(greeting.get(0), "OK")) {
                throw new MessagingException("Server refused the connection: " + greeting);
            }

            // STARTTLS goes out in plain text, and the socket is wrapped only after its tagged OK.
            // autoClose true makes closing the TLS socket also close the plain one. The streams
            // are rebuilt afterwards because the old ones still read and write plain bytes.
            if (mSettings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
                executeSimpleCommand("STARTTLS");
                SSLSocket tls = (SSLSocket) sslSocketFactory().createSocket(mSocket, mSettings.host,
                        mSettings.port, true);
                tls.setSoTimeout(SOCKET_READ_TIMEOUT);
                startHandshake(tls);
                mSocket = tls;
                setStreams();
            }

            // LOGIN comes last, so with TLS required the credentials only travel after the
            // handshake and host check.
            executeSimpleCommand("LOGIN " + quote(mSettings.username) + " " + quote(mSettings.password));
        }

        /**
         * startHandshake checks the chain against the trust managers only; the default hostname
         * verifier then checks that the certificate names mSettings.host, and a mismatch throws
         * SSLException.
         */
        private void startHandshake(SSLSocket socket) throws IOException {
            socket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(mSettings.host, socket.getSession())) {
                throw new SSLException("Certificate does not match " + mSettings.host);
            }
        }

        /**
         * Builds a new SSLContext on each call, so a certificate added to LocalKeyStore counts
         * from the next connection on. No key managers are given, so no client certificate is
         * offered.
         */
        private static SSLSocketFactory sslSocketFactory() throws MessagingException, IOException {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, LocalKeyStore.getTrustManagers(), new SecureRandom());
                return context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new MessagingException("Unable to set up TLS", e);
            }
        }

        /**
         * Called after connect and again after STARTTLS. Each call replaces both streams, so bytes
         * buffered by the old ones are dropped.
         */
        private void setStreams() throws IOException {
            mOut = new BufferedOutputStream(mSocket.getOutputStream(), 1024);
            mParser = new ImapResponseParser(new BufferedInputStream(mSocket.getInputStream(), 1024));
        }

        /**
         * Backslashes are escaped before quotes so the backslashes added for quotes are not
         * doubled again: a"b\c becomes "a\"b\\c".
         */
        private static String quote(String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }

        /**
         * Sends the command under a fresh tag and returns the untagged responses followed by the
         * tagged completion. A tagged NO or BAD throws.
         */
        public List<ImapResponse> executeSimpleCommand(String command) throws IOException, MessagingException {
            // Post-increment: the first command on a connection goes out with tag "1".
            String tag = Integer.toString(mNextTag++);
            mOut.write((tag + " " + command + "\r\n").getBytes("UTF-8"));
            mOut.flush();

            List<ImapResponse> responses = new ArrayList<ImapResponse>();
            ImapResponse response;
            // Reads until a response carries this command's tag. Untagged lines before it are kept
            // in order, and the tagged reply is the last element.
            do {
                response = mParser.readResponse();
                responses.add(response);
            } while (!tag.equals(response.mTag));

            // Anything but a tagged OK fails. For LOGIN the message names only the command, so the
            // quoted password stays out of it. A NO to LOGIN becomes
            // AuthenticationFailedException, while BAD or any other reply becomes
            // MessagingException.
            if (response.isEmpty() || !ImapResponseParser.equalsIgnoreCase(response.get(0), "OK")) {
                boolean login = command.regionMatches(true, 0, "LOGIN ", 0, 6);
                String message = "Command " + (login ? "LOGIN" : command) + " failed: " + response;
                if (login && !response.isEmpty() && ImapResponseParser.equalsIgnoreCase(response.get(0), "NO")) {
                    throw new AuthenticationFailedException(message);
                }
                throw new MessagingException(message);
            }
            return responses;
        }

        /**
         * A second call does nothing, since mSocket is then null.
         */
        public void close() {
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    // nothing left to do with a socket that will not close
                }
                mSocket = null;
            }
        }
    }
}
