/*
 * Builds a DocumentSession from an existing temp file and checks that the file, placeholder and
 * status listener reach the session unchanged. It then checks the two ways build fails when the
 * file is missing. The shared builder helper stubs the message resolver, so an error's text shows
 * which message id was resolved.
 */
package com.renrara.doc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lanrobex.office.FileStorageProvider;
import com.lanrobex.office.powerpoint.DocumentSession;
import com.lanrobex.office.powerpoint.DocumentSessionStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocumentSessionBuilderTest {

	private static DocumentSessionBuilder builder(File file) {
		Context context = RuntimeEnvironment.getApplication();
		// Every id resolves to "message " followed by the id, so the FileNotFoundException text
		// below shows that id 101 was used for the missing file.
		return new DocumentSessionBuilder(file, context).setResolver(new MessageResolver() {
			public String resolveString(int id) {
				return "message " + id;
			}
		}).setStorageProvider(new FileStorageProvider() {
		});
	}

	@Test
	public void buildsSessionOrReportsMissingFile() throws IOException {
		File file = File.createTempFile("doc", ".ppt");
		Placeholder placeholder = new Placeholder() {
		};
		DocumentSessionStatusListener listener = new DocumentSessionStatusListener() {
		};
		DocumentSession session = builder(file).setPlaceholder(placeholder).setSessionStatusListener(listener).build();
		assertSame(file, session.settings.getFile());
		assertSame(placeholder, session.settings.getPlaceholder());
		assertSame(listener, session.statusListener);

		// A path next to the temp file that the test never creates.
		File missing = new File(file.getPath() + ".gone");
		try {
			builder(missing).setPlaceholder(placeholder).build();
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("message 101", e.getMessage());
		}
		// without a placeholder the check fails before the file is looked at
		try {
			builder(missing).build();
			fail();
		} catch (NullPointerException expected) {
		}
		// Removes the temp file; this step is not reached if an assertion above fails first.
		file.delete();
	}
}
