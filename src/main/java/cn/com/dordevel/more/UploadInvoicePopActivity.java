/*
 * Shows a full-width pop-up that lets the user either capture an invoice photo with the camera or
 * pick an existing image, then returns a compressed copy to the calling activity. Each button
 * starts an external activity under its own request code. onActivityResult matches that code,
 * turns the image into a file path with Util.getPhotoPath, compresses it with
 * BitmapUtil.compressPicToSd and returns the resulting path in the "fileName" extra before
 * finishing. The camera branch depends on outUri having been set by initTakePhoto before the
 * result arrives.
 */
package cn.com.dordevel.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.BitmapUtil;
import cn.com.dordevel.util.Util;

import java.io.File;

public class UploadInvoicePopActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout takePhotoBtn = null;
	private LinearLayout lookPhotoBtn = null;
	private LinearLayout cancelBtn = null;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
	 * capture from a gallery pick.
	 */
	private final int CAMERA_PHOTO = 2;
	private final int SDC_PHOTO = 3;

	/**
	 * File URI the camera writes to. It is set in initTakePhoto and read back when the
	 * CAMERA_PHOTO result returns, because the camera branch never reads the returned intent.
	 */
	private Uri outUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_invoice_popwindow);

		// Stretches the window across the screen width while keeping its height to the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		takePhotoBtn = (LinearLayout) findViewById(R.id.takePhotoBtn);
		lookPhotoBtn = (LinearLayout) findViewById(R.id.lookPhotoBtn);
		cancelBtn = (LinearLayout) findViewById(R.id.cancelBtn);

		takePhotoBtn.setOnClickListener(this);
		lookPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// 创建图片缓存文件夹
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(GlobalVariable.imgCacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePhotoBtn:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 拍照
				initTakePhoto();

			} else {
				// Capturing needs mounted external storage, because the photo is written into the
				// image cache directory there.
				Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.lookPhotoBtn:
			// 从sd卡或手机中读取图片
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, SDC_PHOTO);
			break;

		case R.id.cancelBtn:
			// 取消
			finish();
			break;
		default:
			break;
		}

	}

	public void initTakePhoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"

		// Makes sure the cache directory exists before the camera is asked to write into it.
		File fileDir = ((GlobalVariable) getApplication()).getImgCacheDir();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// The file name is fixed, so each capture overwrites the previous one.
		String path = GlobalVariable.imgCacheDir + "upload_invoice.jpg";
		File file = new File(path);
		outUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		startActivityForResult(intent, CAMERA_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera branch requires RESULT_OK, because a cancelled capture still comes back with
		// the same request code. The pick branch instead requires returned data, which carries the
		// chosen image's URI.
		if (CAMERA_PHOTO == requestCode && resultCode == RESULT_OK) {
			String filepath = Util.getPhotoPath(UploadInvoicePopActivity.this,
					outUri);
			String tempfilepath = BitmapUtil.compressPicToSd(
					UploadInvoicePopActivity.this, filepath);
			Intent resultData = new Intent();
			// The caller reads the compressed file's path from the "fileName" extra.
			resultData.putExtra("fileName", tempfilepath);
			setResult(RESULT_OK, resultData);
			finish();

		} else if (SDC_PHOTO == requestCode && data != null) {
			Uri originalUri = data.getData();
			String filepath = Util.getPhotoPath(UploadInvoicePopActivity.this,
					originalUri);
			String tempfilepath = BitmapUtil.compressPicToSd(
					UploadInvoicePopActivity.this, filepath);
			Intent resultData = new Intent();
			resultData.putExtra("fileName", tempfilepath);
			setResult(RESULT_OK, resultData);
			finish();

		}
	}
}
