/*
 * Shows one book's exam papers or lessons in a list and opens the next screen for the row the user
 * taps. onCreate prepares the shared exam database from GlobalCache and sets the book's cover and
 * title. It then fills papers either from examDb for a math book or by turning each local lesson
 * into an EXAM_PAPER. PaperAdapter draws each row and tags it with its position, and
 * itemClickListener reads that tag back to pick the paper. The listener checks the locked flag and
 * sets up localDb or examDb before opening TestReadyActivity or ExamReadyActivity.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.EXAM_PAPER;
import com.elnelor.struct.LESSON_INFO;

import java.util.ArrayList;
import java.util.List;

public class ExamBookActivity extends fsActivity {

	Button btnBack;
	ImageView imgBook;
	TextView textBook;
	RecyclerView lessonList;
	PaperAdapter paperAdapter;

    LocalDatabase localDb;
    ExamDatabase examDb;
    int paperCount;
    /**
     * Filled once in onCreate and handed to the adapter, which keeps this same list object. Clicks
     * index it by the row tag, so row positions and list order always agree.
     */
    private List<EXAM_PAPER> papers = new ArrayList<>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_book);
		btnBack = findViewById(R.id.btnBack);
		imgBook = findViewById(R.id.imgBook);
		textBook = findViewById(R.id.textBook);
		lessonList = findViewById(R.id.lessonList);
		
		localDb = GlobalCache.localDb;
		examDb  = GlobalCache.examDb;
		// examDb is initialized with the resource path and given the book id as userId and the
		// book name before the history for that book is opened.
		examDb.initialize(anUtils.resourcePath);
		examDb.userId = localDb.getBookId();
		examDb.bookName = localDb.bookName;
		examDb.openHistory(localDb.getBookId());
		
		btnBack.setOnClickListener(finishListener);
		// For a book id of 12 the cover file is "12_icon.jpg", or "12_review.jpg" when the trial
		// restriction applies.
		String picFile  = examDb.userId+"_icon.jpg";
		if (localDb.isTrialRestricted()) {
		    picFile = picFile.replaceAll("_icon", "_review");
        }
		setImageBitmap(imgBook, picFile);
		
		textBook.setText(examDb.bookName);
		// The adapter must exist before the setData call at the end of onCreate, so it is created
		// before any papers load.
		setupRecyclerView(lessonList);
		
		if (localDb.isMathBook()) {
			// Math books take their papers and count straight from examDb. Other books build one
			// unlocked paper per lesson, titled from name and sub-name: "Unit 1" and "Hello" give
			// "Unit 1 Hello".
			paperCount = examDb.loadPapers(localDb.getBookId(), this.papers);
		} else {
			LESSON_INFO lesson;
			
			// The book is opened before loadLessons fills list, and the loop runs to the count
			// loadLessons returns.
			localDb.openBook(localDb.getBookId());
			List<LESSON_INFO> list = new ArrayList<LESSON_INFO>();
			int size = localDb.loadLessons(list);
			for (int ii=0; ii<size; ii++) {
				lesson = list.get(ii);
				EXAM_PAPER paper = new EXAM_PAPER();
				paper.title = lesson.name + " " + lesson.subName;
				paper.name = lesson.name;
				paper.locked  = false;
				this.papers.add(paper);
			}
			paperCount = this.papers.size();
		}
		this.paperAdapter.setData(this.papers);
	}
	
	private void setupRecyclerView(RecyclerView recyclerView) {
        paperAdapter = new PaperAdapter(this, itemClickListener);
        recyclerView.setAdapter(paperAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));        
	}
	
    View.OnClickListener itemClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		// The row position comes back from the tag that onBindViewHolder set on the item view.
    		int position = StrCls.parseIntOrZero(view.getTag().toString());
    		
    		if (isPurchaseRequired(position)) {
    			return;
    		}
    		
    		if (!localDb.isMathBook()) {
    			
    			// The screen type starts as "iphone4s" and becomes "ipad" for short screens or
    			// "iphone5" for tall ones, before UI info for it is loaded.
    			String screenType = "iphone4s";
    	    	if (anUtils.isShortScreen()) {
    	    		screenType = "ipad";
    	    	} else if (anUtils.isTallScreen()) {
    	    		screenType = "iphone5";
    	    	}
    			
	        	localDb.loadUiInfo(screenType);
	        	// Lessons are found by paper.name, which holds the plain lesson name without the
	        	// sub-name used in the title.
	        	localDb.findLessonByName(papers.get(position).name);
	        	localDb.openWordBook(localDb.getBookId());
	            localDb.questMode = LocalDatabase.MODE_LESSON_WORDS;
	            openActivity(TestReadyActivity.class, 0);
	            
    		} else {
    	    	// The chosen paper's title, name, book id and question count are copied into
    	    	// examDb, together with its list position, for the next screen to read.
    	    	EXAM_PAPER paper = papers.get(position);
    	    	examDb.schoolName = paper.title;
    	    	examDb.courseName = paper.name;
    	    	examDb.bookId = paper.bookId;
    	    	examDb.recordSize = paper.questionCount;
    		
    	    	examDb.paperIndex = position;
    	    	
    	    	// The marked-questions and error-redo papers open only when examDb reports at
    	    	// least one "mark" or "error" question. Otherwise an alert is shown and nothing
    	    	// opens.
    	    	if (examDb.courseName.equals("重点题目练习")) {
    	    		if (examDb.getQuestionCount("mark") <= 0) {
    	    			showAlert("您还没有标记重点题目");
    	    			return;
    	    		}
    	    	} else if (examDb.courseName.equals("错题重做练习")) {
    	    		if (examDb.getQuestionCount("error") <= 0) {
    	    			showAlert("您没有做错的题目");
    	    			return;
    	    		}
    	    	}
    	        
    	    	openActivity(ExamReadyActivity.class, 0);
    		}
    	}
    };
    
    boolean isPurchaseRequired(int position) {
    	// Only papers with locked set block the click. Papers built from lessons are created
    	// unlocked, so for non-math books this returns false.
    	if (!papers.get(position).locked) return false;
    	
    	showAlert("该课程需要付费购买才能使用。");
    	return true;
    }
    
    class PaperAdapter extends RecyclerView.Adapter<PaperViewHolder> {
        private List<EXAM_PAPER> papers = new ArrayList<>();
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;
        private int selectedPosition = -1;

        public PaperAdapter(Context context, View.OnClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
        }

        @Override
        public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.lesson_item_ch, parent, false);
            return new PaperViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PaperViewHolder holder, int position) {
            EXAM_PAPER paper = papers.get(position);
            holder.textTitle.setText(paper.title);
            // Every row hides its page text and word button, and the lock icon shows only for
            // locked papers.
            setViewVisible(holder.imgLock, paper.locked);
            setViewVisible(holder.textPage, false);
            setViewVisible(holder.btnWord, false);
            // The position stored here is what itemClickListener parses to find the paper.
            holder.itemView.setTag(position);
            
            if (position == selectedPosition) {
            	holder.itemView.setBackgroundColor(0x600000ff);
            	holder.itemView.setSelected(true);
            }
            
            if (this.clickListener != null) {
                // Each bind installs a fresh listener that forwards to the activity's listener,
                // passing the row view whose tag carries the position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return papers.size();
        }

        /**
         * Keeps the caller's list rather than a copy, so the adapter and the activity read the
         * same papers.
         */
        public void setData(List<EXAM_PAPER> data) {
            papers = data;
        }
        
        public void addPaper(EXAM_PAPER paper) {
        	papers.add(paper);
        }
    }

    /**
     * Looks up a row's views once per inflated item so onBindViewHolder can reuse them on every
     * bind.
     */
    class PaperViewHolder extends RecyclerView.ViewHolder {
        ImageView imgLock;
        TextView textTitle;
        TextView textPage;
        Button btnWord;

        public PaperViewHolder(View itemView) {
            super(itemView);
            imgLock = itemView.findViewById(R.id.imgLock);
            textTitle = itemView.findViewById(R.id.textTitle);
            textPage = itemView.findViewById(R.id.textPage);
            btnWord = itemView.findViewById(R.id.btnWord);
        }
    }
	
}
