package com.renrara.fjds.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerTest {

	@Test
	public void resumeContextSurvivesRestart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DBOpenHelper helper = new DBOpenHelper(app, null);
		File file = new File(app.getFilesDir(), "a.txt");
		file.createNewFile();
		new AttachmentManager(helper).addUserFile(file, "u", "t", "h", "host", "k", false);
		new AttachmentManager(helper).setResumed(file, "h", "{\"FilePointer\":65536}");
		assertEquals("{\"FilePointer\":65536}", new AttachmentManager(helper).getUploadTask(true).resume);
	}
}
