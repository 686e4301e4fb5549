/*
 * Prepares a test by showing the current test category, book group and book version, then building
 * one button per question type. Each label comes from a '|' or ',' separated string in
 * localDatabase.uiInfo, picked by the current mode or by the button's index. The chosen type is
 * passed through localDatabase.defaultQuestType before TestActivity opens, not through the intent.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.learnenglish.databinding.ActivityTestReadyBinding;
import com.elnelor.uictrl.FSKeyboard;

public class TestReadyActivity extends fsActivity {
	ActivityTestReadyBinding binding;

	LocalDatabase localDatabase;
	FSKeyboard keyboard;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_test_ready);

        localDatabase = GlobalCache.localDb;
        // questMode selects one entry of the '|'-separated category titles.
        String[] sTitles = StrCls.splitPadded(localDatabase.uiInfo.testCategoryText, "|", 10);
        binding.textTitle.setText(sTitles[localDatabase.questMode]);

        // Trial-restricted users see a fixed group label chosen by the book's language. Other
        // users get the category name looked up from the current book's group code.
        if (localDatabase.isTrialRestricted()) {
        	if (localDatabase.isChineseBook()) {
        		binding.textGroup.setText("小学语文");
        	} else {
        		binding.textGroup.setText("小学英语");
			}
        } else {
        	String bookId = localDatabase.getBookId();
			String bookCateId = localDatabase.findGroupCode(bookId);
			String bookCateName = localDatabase.getBookCategoryName(bookCateId);
			binding.textGroup.setText(bookCateName);
        }

        String[] sBookVersion = StrCls.splitPadded(localDatabase.uiInfo.bookVersionText, ",", 3);
        String bookV = sBookVersion[0];
        // Only the lesson-words mode adds the lesson name after the first version entry.
        if (localDatabase.questMode == LocalDatabase.MODE_LESSON_WORDS) {
            bookV = sBookVersion[0] + " " + localDatabase.getLessonName();
        }
        binding.textBook.setText(bookV);

        binding.btnBack.setOnClickListener(this.finishListener);
        String[] sNames = StrCls.splitPadded(localDatabase.uiInfo.trainOptions, "|", 10);
		// Creates one button for each type from 0 through QUEST_TYPE_FILL_WORD inclusive, stacked
		// 60 apart from y 200, so the third button (i = 2) sits at y 320. Each button stores its
		// index as a string tag for startTestListener.
		for (int i=0; i<=LocalDatabase.QUEST_TYPE_FILL_WORD; i++) {
			Button button = addButton(sNames[i],
					getHalfScreenWidthDp(), 200+i*60,
					200, 45, R.drawable.longbutton_n,
					binding.backLayout);
			button.setTag(StrCls.intToString(i));
			button.setOnClickListener(startTestListener);
		}
	}

	View.OnClickListener tagProbeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				view.getTag().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View.OnClickListener tagDecodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				StrCls.parseIntOrZero(view.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View.OnClickListener tagDecodeListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				StrCls.parseIntOrZero(view.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View.OnClickListener startTestListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// The tag is turned back into the question type and stored on localDatabase before
				// TestActivity opens.
				localDatabase.defaultQuestType = StrCls.parseIntOrZero(view.getTag().toString());
				openActivity(TestActivity.class, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	

}
