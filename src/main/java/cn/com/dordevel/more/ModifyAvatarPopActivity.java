/*
 * Bottom-anchored picker that produces a cropped avatar image. The user either takes a photo,
 * which the camera writes to person_avatar.jpg in the image cache directory, or picks an image
 * through ACTION_GET_CONTENT. Either source goes to the crop intent with a 200 by 200 size and
 * resUri as the output. When the crop returns OK, this activity returns resUri as its result data
 * and finishes. The three request codes keep these steps apart in onActivityResult.
 */
package cn.com.dordevel.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.Util;

import java.io.File;

public class ModifyAvatarPopActivity extends Activity implements View.OnClickListener{

    private TextView takePhotoBtn = null;   //拍照
    private TextView lookPhotoBtn = null;   //去照片库找
    private final int CAMERA_PHOTO = 2;     //拍照请求获取照片
    private final int SDC_PHOTO = 3;        //获取SD卡照片
    private final int CROP = 4;             //裁剪图片
    /**
     * Set by initTakePhoto and passed as EXTRA_OUTPUT, so the photo is read from this file when
     * CAMERA_PHOTO returns, not from the result intent.
     */
    private Uri outUri = null;              //拍照后回调的uri
    /**
     * A fixed file that each crop overwrites; it stays null if external storage was not mounted
     * when onCreate ran.
     */
    private Uri resUri = null;              //拍照剪裁后的uri
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_avatar_popwindow);
		// Full width, content height and bottom gravity make the window sit at the screen bottom
		// like a pop-up panel.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
		
		takePhotoBtn = (TextView)findViewById(R.id.takePhotoBtn);
		lookPhotoBtn = (TextView)findViewById(R.id.lookPhotoBtn);
		takePhotoBtn.setOnClickListener(this);
		lookPhotoBtn.setOnClickListener(this);

		//初始化剪裁后的uri
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File dir = new File(GlobalVariable.imgCacheDir);
			if(!dir.exists())
				dir.mkdirs();

			String filename = GlobalVariable.imgCacheDir+"buycar_person_avatar_temp.jpg";
			File file = new File(filename);
	        resUri = Uri.fromFile(file);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.takePhotoBtn:
				// Only the camera path checks that external storage is mounted; the gallery path
				// starts without that check.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					initTakePhoto();
				else
					Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
				break;
			case R.id.lookPhotoBtn:
			{
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
				getImage.addCategory(Intent.CATEGORY_OPENABLE);  
			    getImage.setType("image/*");  
			    startActivityForResult(getImage, SDC_PHOTO); 
				break;
			}
		}
	}
	
	/** 初始化拍照 */
	public void initTakePhoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The directory is created before the camera is asked to write into it.
		File fileDir = ((GlobalVariable)this.getApplication()).getImgCacheDir();
		if(!fileDir.exists())
			fileDir.mkdirs();
        
        String path = GlobalVariable.imgCacheDir+"person_avatar.jpg" ;
        File file = new File( path );    
        outUri = Uri.fromFile( file );
        intent.putExtra( MediaStore.EXTRA_OUTPUT,outUri); 
        startActivityForResult(intent, CAMERA_PHOTO);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancel, matches no branch, so nothing happens
        // and the picker stays open.
        if (CAMERA_PHOTO == requestCode && resultCode == RESULT_OK) {
        	startPhotoCrop(outUri,resUri);
        }else if (SDC_PHOTO == requestCode && resultCode == RESULT_OK) {
    		if (data != null) {
    			Uri originalUri = data.getData();
    			// The content URI from the chooser is turned into a file path by
    			// Util.getPhotoPath, then back into a file URI for the crop step.
    			Uri uri = Uri.fromFile(new File(Util.getPhotoPath(this, originalUri)));
    			startPhotoCrop(uri,resUri);
    		}
    	}else if(CROP == requestCode && resultCode == RESULT_OK){
    		// The crop result needs only a non-null intent; the returned data is always the fixed
    		// resUri, not the URI inside data.
    		if(data != null){
				Intent resultData = new Intent();
				resultData.setData(resUri);
				setResult(Activity.RESULT_OK, resultData);
				finish();
    		}
    	}
    }
	
	private void startPhotoCrop(Uri uri,Uri resultUri) {
		Intent intent = Util.getCropImageIntent(uri,200, 200, resultUri);
		startActivityForResult(intent, CROP);
    }
}
