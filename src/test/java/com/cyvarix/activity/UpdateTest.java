/*
 * Tests the update offer: the dialog at first start and from the More tab, declining it, and the
 * download under a progress dialog that ends in a failed check. It also covers cancelling and a
 * forced update that cannot be declined. newerVersion edits the served version data before each
 * check.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.cyvarix.R;
import com.cyvarix.host.Host;
import com.cyvarix.utils.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** One test: the check at the first start happens once per process. */
public class UpdateTest extends AppTestBase {

	private void newerVersion(final String force) throws Exception {
		// Replaces the served version 1.2.0 with 1.3.0 and sets the force flag to the given 0 or
		// 1.
		serviceData(data -> data.replace("version = 1.2.0\nforce = 0", "version = 1.3.0\nforce = " + force));
	}

	/** OK on the update dialog: the file downloads under a progress bar, then fails the signature check. */
	private Button downloadFailsAndGivesProgressButton() throws Exception {
		// Counts toasts before OK so that the wait below ends on the download's own toast.
		final int toasts = ShadowToast.shownToastCount();
		ok();
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("下载失败，服务器异常", toast());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		// The back key cannot cancel the progress dialog.
		assertFalse(shadowOf(progress).isCancelable());
		// The saved file must match the served one byte for byte, so the download completed before
		// the check failed.
		try (InputStream served = new URL("http://www.service.example/update/cyvarix.apk").openStream()) {
			File saved = new File(FileUtil.getExternalStoragePath(), "cyvarix.apk");
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
		return progress.getButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void offersNewerVersionsAtStartAndFromMore() throws Exception {
		newerVersion("0");
		launch();
		assertEquals("已有新版本是否下载最新版本?", dialogMessage());
		// Declining the optional update closes the dialog.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertNull(dialog());
		tab(4);
		tap(R.id.check_update);
		assertEquals("已有新版本是否下载最新版本?", dialogMessage());
		Button cancel = downloadFailsAndGivesProgressButton();
		assertEquals("取消|" + View.VISIBLE, cancel.getText() + "|" + cancel.getVisibility());
		// the placeholder file arrives in one read, so 取消 is pressed after it: the next download still runs
		tap(cancel);
		assertEquals("取消下载", toast());

		newerVersion("1");
		tap(R.id.check_update);
		assertEquals("新版本需升级后使用!", dialogMessage());
		// The forced offer cannot be cancelled and hides its negative button.
		assertFalse(shadowOf(dialog()).isCancelable());
		assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// The forced download cannot be cancelled either: its progress button is hidden.
		assertEquals(View.GONE, downloadFailsAndGivesProgressButton().getVisibility());
	}
}
