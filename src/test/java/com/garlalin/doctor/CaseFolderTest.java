/*
 * Checks the medical-record folder against a stub server. A real JPEG is written to the cache,
 * handed to the case list as a picked photo, and uploaded with a note through the upload screen.
 * The upload result is fed back so the list reloads. Then the case is deleted through the
 * long-press dialog, and both the list and the server's anamneses must end up empty.
 */
package com.garlalin.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.CaseListActivity;
import com.garlalin.activity.CaseUploadActivity;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The medical-record folder: a picked photo is uploaded as a case, listed, and deleted by long press. */
@RunWith(RobolectricTestRunner.class)
public class CaseFolderTest {

	@Test
	public void uploadedCaseIsListedThenDeleted() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			CaseListActivity list = Robolectric.buildActivity(CaseListActivity.class).setup().get();
			ListView view = (ListView) list.findViewById(R.id.case_list);

			// A real 20×20 JPEG file is written, so the upload has actual image bytes to send.
			File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "case.jpg");
			Bitmap bm = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(photo)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// onActivityResult is called directly with TO_SELECT_PHOTO, as if the photo picker had
			// returned this path.
			list.onActivityResult(CaseListActivity.TO_SELECT_PHOTO, Activity.RESULT_OK,
					new Intent().putExtra("photo_path", photo.getPath()));
			Intent open = shadowOf(list).getNextStartedActivity();
			assertEquals(CaseUploadActivity.class.getName(), open.getComponent().getClassName());
			CaseUploadActivity upload = Robolectric.buildActivity(CaseUploadActivity.class, open).setup().get();
			((EditText) upload.findViewById(R.id.case_content)).setText("三月份复查的化验单");
			upload.findViewById(R.id.right_btn).performClick();
			// The upload screen finishes only after the upload call returns, and then the server
			// holds exactly one case.
			SignedIn.waitFor("the case is uploaded", upload::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
			assertEquals(1, me.user.list("anamneses").size());

			// A null data intent is enough here. The list reacts to the result by loading again,
			// which the next wait observes.
			shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
			SignedIn.waitFor("the case is listed", () -> cases(view) == 1);

			// The listener is called directly with position 2 and a null view. The delete reaches
			// the server only after the dialog it opens is accepted.
			view.getOnItemLongClickListener().onItemLongClick(view, null, 2, 0);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getWindow().findViewById(R.id.ok).performClick();
			SignedIn.waitFor("the case is deleted", () -> cases(view) == 0);
			assertTrue(me.user.list("anamneses").isEmpty());
		} finally {
			server.stop();
		}
	}

	/** The cases the list shows (without the list's header and footer and the folder's "add" row). */
	private static int cases(ListView view) {
		// For example, one header, the add row, one case and one footer give 4 − 1 − 1 − 1 = 1.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() - 1;
	}
}
