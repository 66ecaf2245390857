/*
 * Starts a real dovecot IMAP daemon for tests. The constructor writes a passwd file and a config
 * into a fresh temp dir, launches the daemon and blocks until its port accepts connections.
 * deliver drops messages into a user's Maildir, settings builds client settings for the daemon,
 * and stop kills it through its pid file and deletes the dir. The mail tree is handed to
 * nobody:nogroup after each write, so the process must have the rights to chown.
 */
package com.renrara.fjds.mail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: a dovecot IMAP server on a free loopback port in a temp dir, with users whose
 * password is "pw". Mail is delivered by writing RFC 822 files into the user's Maildir/new.
 */
public class Dovecot {
    public final int port;
    private final File dir;

    public Dovecot(String... users) throws Exception {
        dir = Files.createTempDirectory("dovecot").toFile();
        // Lets the daemon's unprivileged user traverse the temp dir.
        dir.setExecutable(true, false);
        // Binding port 0 picks a free port; it is released again so the daemon can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        StringBuilder passwd = new StringBuilder();
        for (String user : users) {
            passwd.append(user).append(":{PLAIN}pw\n");
            for (String sub : new String[] { "new", "cur", "tmp" }) {
                // Each user gets the new, cur and tmp folders a Maildir needs.
                new File(dir, "home/" + user + "/Maildir/" + sub).mkdirs();
            }
        }
        write("passwd", passwd.toString());
        String d = dir.getAbsolutePath();
        // Plain-text login without TLS is allowed; imaps and pop3 listeners get port 0 and mail
        // lives under the temp dir.
        write("dovecot.conf", "protocols = imap\nlisten = 127.0.0.1\nbase_dir = " + d + "/run\nstate_dir = " + d
                + "/state\nlog_path = " + d + "/log\nssl = no\ndisable_plaintext_auth = no\nauth_mechanisms = plain login\n"
                + "auth_failure_delay = 0\nfirst_valid_uid = 1\nmail_location = maildir:" + d + "/home/%u/Maildir\n"
                + "passdb {\n driver = passwd-file\n args = scheme=PLAIN username_format=%u " + d + "/passwd\n}\n"
                + "userdb {\n driver = static\n args = uid=nobody gid=nogroup home=" + d + "/home/%u\n}\n"
                + "service imap-login {\n inet_listener imap {\n port = " + port + "\n }\n inet_listener imaps {\n port = 0\n }\n}\n"
                + "service pop3-login {\n inet_listener pop3 {\n port = 0\n }\n}\n");
        chown();
        run("dovecot", "-c", d + "/dovecot.conf");
        // Polls every 100 ms; after more than 300 failed connects, about 30 s, it stops the daemon
        // and rethrows.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i > 300) {
                    stop();
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Delivers a message whose lines are joined with CRLF; its INTERNALDATE is time. */
    public void deliver(String user, long time, String... lines) throws Exception {
        // nanoTime gives each delivered file its own name.
        File f = new File(dir, "home/" + user + "/Maildir/new/" + System.nanoTime() + ".test");
        // ISO-8859-1 writes each char as one byte.
        Files.write(f.toPath(), String.join("\r\n", lines).getBytes(StandardCharsets.ISO_8859_1));
        f.setLastModified(time);
        chown();
    }

    public ServerSettings settings(String user, String password) {
        // Matches the config: plain auth, no connection security.
        return new ServerSettings("IMAP", "127.0.0.1", port, ConnectionSecurity.NONE, AuthType.PLAIN, user, password, null);
    }

    public void stop() throws Exception {
        // master.pid sits under the run folder set as base_dir.
        String pid = new String(Files.readAllBytes(new File(dir, "run/master.pid").toPath())).trim();
        run("kill", pid);
        // Waits until the process's /proc entry is gone, so the files are no longer in use.
        while (new File("/proc/" + pid).exists()) {
            Thread.sleep(50);
        }
        // Removed with rm, since part of the tree is owned by nobody.
        run("rm", "-rf", dir.getAbsolutePath());
    }

    private void chown() throws Exception {
        run("chown", "-R", "nobody:nogroup", new File(dir, "home").getAbsolutePath());
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows the command's output in the test log; a nonzero exit becomes an
        // IOException.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed");
        }
    }
}
