/*
 * Shows the privacy notice and asks for consent: one button opens the policy link, one records
 * acceptance and closes the screen, and one quits the app.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnelor.data.GlobalCache;

public class PrivacyActivity extends fsActivity {
	EditText editPrivacy;
	Button btnGo;
	Button btnYes;
	Button btnNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);		
		
		editPrivacy = findViewById(R.id.editPrivacy);
		btnGo = findViewById(R.id.btnGo);
		btnYes = findViewById(R.id.btnYes);
		btnNo = findViewById(R.id.btnNo);
		
		// The text box only displays the notice, so it is made non-focusable.
		editPrivacy.setFocusable(false);
		btnGo.setOnClickListener(goListener);
		btnYes.setOnClickListener(yesListener);
		btnNo.setOnClickListener(noListener);
	}

	View.OnClickListener goListener = new View.OnClickListener() {
		@Override
		public void  onClick(View v) {
			try{
				// The link is read from app info under the key PrivacyUrl.
				String url = GlobalCache.localDb.getAppInfo("PrivacyUrl");
				PrivacyActivity.this.openUrl(url);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener yesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Acceptance is stored as 1 under System/Privacy and saved before the screen
				// closes.
				GlobalCache.localDb.userConfig.setInt("System", "Privacy", 1);
				GlobalCache.localDb.userConfig.save();
				
				PrivacyActivity.this.finish();

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener noListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {				
				// Declining ends the whole process, not just this screen.
				System.exit(0);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		};
	
}
