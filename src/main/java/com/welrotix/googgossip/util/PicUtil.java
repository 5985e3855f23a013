/*
 * Avatar picking helper bound to one Activity. It starts the system picker or crop activity with
 * fixed request codes, and every crop asks for a 300 by 300 JPEG in one temp file under IMGPATH,
 * which the caller reads back in onActivityResult. getPath and decodeUriAsBitmap turn the returned
 * Uris into a file path or a Bitmap.
 */
package com.welrotix.googgossip.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 头像图片：从相册选取、裁剪到 IMGPATH + tmp_faceImage.jpeg，请求码与 RepseActivity.onActivityResult 对应
 */
public class PicUtil {
	/** 图片目录 */
	public static final String IMGPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/googgossip/";

	/** 安卓 4.4 及以上 */
	public boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/** 相册中选中图片的路径 */
	public String mAlbumPicturePath;

	private Activity activity;

	public PicUtil(Activity activity) {
		this.activity = activity;
		File dir = new File(IMGPATH);
		// Creates the image folder up front, so the crop output file has a parent directory.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 4.4 及以上：从相册选取，结果回到请求 50
	 */
	public void selectImageUriAfterKikat() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 50);
	}

	/**
	 * 4.4 以下：从相册选取并裁剪，结果回到请求 20
	 */
	public void cropImageUri() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(putCrop(intent), 20);
	}

	/**
	 * 4.4 及以上：裁剪相册图片，结果回到请求 40
	 */
	public void cropImageUriAfterKikat(Uri uri) {
		crop(uri, 40);
	}

	/**
	 * 裁剪拍照的 faceImage.jpeg，结果回到请求 30
	 */
	public void cameraCropImageUri(Uri uri) {
		crop(uri, 30);
	}

	private void crop(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		activity.startActivityForResult(putCrop(intent), requestCode);
	}

	/** 裁剪成 1:1，保存到 IMGPATH + tmp_faceImage.jpeg */
	private Intent putCrop(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// With return-data set to false, the crop result is expected in the EXTRA_OUTPUT file
		// rather than in the result Intent, so each crop overwrites the same file.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMGPATH, "tmp_faceImage.jpeg")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	public Bitmap decodeUriAsBitmap(Uri uri) {
		try {
			return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			// A Uri whose content cannot be opened gives null, so callers must check the result
			// before use.
			return null;
		}
	}

	/**
	 * content 或 file Uri 对应的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already holds the path; any other Uri is queried for the DATA column.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// 相册选取返回的文档 Uri，如 image:12
			selection = MediaStore.Images.Media._ID + "=?";
			// Uses the part after the colon of the document id as the MediaStore row id and
			// queries the shared images table with it. The document id must contain a colon, or
			// index 1 throws.
			selectionArgs = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null. The cursor is closed on every path, including when
			// getString throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
