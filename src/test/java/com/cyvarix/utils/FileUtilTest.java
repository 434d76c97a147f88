/*
 * Checks that createImageFile reports false, without throwing, when the parent folder does not
 * exist.
 */
package com.cyvarix.utils;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void fileThatCannotBeCreatedIsReportedSo() {
		// The nanoTime suffix keeps the folder name from matching an existing one.
		File missingFolder = new File(System.getProperty("java.io.tmpdir"), "no-such-folder-" + System.nanoTime());
		assertFalse(FileUtil.createImageFile(new File(missingFolder, "a.png")));
	}
}
