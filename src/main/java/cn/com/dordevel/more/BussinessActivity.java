/*
 * Contact page with two rows. One opens the dialer with the business phone number; the other opens
 * a mail client addressed to the partner mailbox, or shows a toast when no mail app is installed.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;

import java.util.List;

public class BussinessActivity extends SubPageFragmentActivity{
	private LinearLayout brand_phone,brand_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_partner);
		getActionBar().setTitle("商务合作");
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		brand_phone=(LinearLayout) findViewById(R.id.brand_phone);
		brand_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dashes are stripped from the resource number before the tel: URI is built, so
				// "12-34" dials as "1234". ACTION_DIAL only fills in the dialer and does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + getString(R.string.nordedor_tel_num).replace("-", "")));
				startActivity(intent);
			}
		});
		brand_msg=(LinearLayout) findViewById(R.id.brand_msg);
		 brand_msg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_SENDTO);
		            it.setData(Uri.parse("mailto:partner@mail.example"));
		            
		            // Checks that some activity can take a mailto intent before starting it, since
		            // starting an intent that nothing handles throws ActivityNotFoundException.
		            final PackageManager pm = getPackageManager();
		            final List<ResolveInfo> matches = pm.queryIntentActivities(it,
		                    PackageManager.MATCH_DEFAULT_ONLY);
		            
		            if(matches.size() > 0){
		            	startActivity(it);
		            } else {
		            	Toast.makeText(BussinessActivity.this, "没有安装任何邮件客户端", Toast.LENGTH_SHORT).show();
		            }
				}
			});
	}
}
