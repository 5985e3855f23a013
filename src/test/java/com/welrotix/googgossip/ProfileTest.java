/*
 * Signs in, opens the profile activity and edits it. The name and sex are saved through button2
 * and read back from app().getRoodData(), and the birthday comes from the date dialog. The avatar
 * goes through its pick, crop and upload steps. The avatar tests play each outside activity's part
 * by hand: pickAvatar chooses the source in the dialog, receiveResult feeds a result back, and
 * crop writes the image where the crop screen would and returns RESULT_OK. assertUploaded then
 * downloads the new avatar URL and compares it byte for byte with IMAGE.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.welrotix.googgossip.UV.RepseActivity;
import com.welrotix.googgossip.util.PicUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the profile: name, sex, birthday, and the avatar from the album or the camera. */
public class ProfileTest extends AppTestBase {
	/**
	 * Bytes written as the picked, photographed and cropped file, and expected back from the
	 * avatar URL. openProfile sets them, so each test must call it first.
	 */
	private static byte[] IMAGE;

	/**
	 * The phone's media provider, which Robolectric lacks: the system scans the camera's output
	 * file through it (MediaStore.scanFile) before the camera starts.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever method is named, call returns one fixed media URI under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * query, getType, insert, delete and update store nothing and return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static Activity openProfile() throws Exception {
		// Reloaded on every call into the static field that all tests share.
		try (InputStream in = ProfileTest.class.getResourceAsStream("/standin/server/cover.png")) {
			IMAGE = in.readAllBytes();
		}
		// Registers MediaProvider under the media authority before the activity starts, so the
		// camera path can reach it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		login();
		return open(new Intent(RuntimeEnvironment.getApplication(), RepseActivity.class));
	}

	@Test
	public void changesNameAndSexAndPicksABirthday() throws Exception {
		Activity profile = openProfile();
		assertEquals("演示用户", text(profile, R.id.editText1));
		assertEquals("male", text(profile, R.id.repse_sex));
		type(profile, R.id.editText1, "小明");
		click(profile, R.id.repse_sex);
		// Item 1 of the sex dialog, saved as female.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(profile, R.id.button2);
		waitFor(() -> "修改成功".equals(toast()));
		assertEquals("小明", app().getRoodData().getData().getName());
		assertEquals("female", app().getRoodData().getData().getSex());

		click(profile, R.id.repse_birday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May. The field shows the month one-based and
		// unpadded: 1990-5-6.
		picker.updateDate(1990, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending main-thread work so the field is updated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-5-6", text(profile, R.id.repse_birday));
	}

	/** Picks 拍照 (0) or 相册上传 (1) in the avatar dialog. */
	private static ShadowActivity.IntentForResult pickAvatar(Activity profile, int source) {
		click(profile, R.id.imageView_repse_hand);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(source);
		// The intent the profile started for a result once the choice was made.
		return shadowOf(profile).getNextStartedActivityForResult();
	}

	/** Answers the crop request as the crop screen does: the cropped image in tmp_faceImage.jpeg. */
	private static void crop(Activity profile, ShadowActivity.IntentForResult request, int code) throws Exception {
		// Album results lead to crop request 40, camera results to 30.
		assertEquals(code, request.requestCode);
		assertEquals("com.android.camera.action.CROP", request.intent.getAction());
		File cropped = new File(PicUtil.IMGPATH, "tmp_faceImage.jpeg");
		assertEquals(Uri.fromFile(cropped), request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The file is written at the crop intent's EXTRA_OUTPUT before success is reported, so the
		// upload reads these bytes.
		Files.write(cropped.toPath(), IMAGE);
		// The crop result carries an empty intent; the image is taken from the file alone.
		shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}

	private static void assertUploaded() throws Exception {
		waitFor(() -> "上传成功".equals(toast()));
		// Fetches the avatar URL stored in the user data after the upload and requires the exact
		// bytes that were sent.
		try (InputStream in = new URL(app().getRoodData().getData().getAvatar()).openStream()) {
			assertArrayEquals(IMAGE, in.readAllBytes());
		}
	}

	@Test
	public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		Activity profile = openProfile();
		ShadowActivity.IntentForResult album = pickAvatar(profile, 1);
		// Album request code 50, sent with ACTION_GET_CONTENT.
		assertEquals(50, album.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File picked = new File(PicUtil.IMGPATH, "album.jpg");
		Files.write(picked.toPath(), IMAGE);
		// The picked file's URI comes back as the result data and must become the crop request's
		// data.
		shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picked), request.intent.getData());
		// A cancelled crop uploads nothing.
		shadowOf(profile).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("取消头像设置", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		crop(profile, request, 40);
		assertUploaded();
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		Activity profile = openProfile();
		ShadowActivity.IntentForResult camera = pickAvatar(profile, 0);
		// Camera request code 10; a cancelled camera only shows the cancel toast.
		assertEquals(10, camera.requestCode);
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals("取消头像设置", toast());
		File photo = new File(PicUtil.IMGPATH, "faceImage.jpeg");
		// The camera result carries no data, so the photo is first written to faceImage.jpeg under
		// PicUtil.IMGPATH, where the crop request must point.
		Files.write(photo.toPath(), IMAGE);
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(photo), request.intent.getData());
		crop(profile, request, 30);
		assertUploaded();
	}
}
