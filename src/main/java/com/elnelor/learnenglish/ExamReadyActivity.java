/*
 * Lists the exam papers for the current course in examDb and opens ExamTestActivity for the chosen
 * one. On creation it fills the shared papers list with either the course's saved history from
 * examDb or numbered practice pages, then passes that same list to a RecyclerView adapter. Tapping
 * a row copies the paper's id and title into examDb before opening the test. The New button asks
 * syncClient to generate a paper; the reply comes back through responseHandler, is parsed in
 * handleResponse, saved to history and then opened.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.StrCls;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.struct.EXAMHIS_PAPER;

import java.util.ArrayList;
import java.util.List;

public class ExamReadyActivity extends fsActivity {

    Button btnBack;
    Button btnNew;
    Button btnDel;
    TextView textTitle;
    ExamDatabase examDb;
    SyncClient syncClient;
    LocalDatabase localDb;

    int paperTotal;
    /**
     * Number of questions per paper or per practice page; falls back to 10 when examDb.recordSize
     * is zero or negative.
     */
    int questionCount;
    boolean busy;

    /**
     * Upper bound passed to examDb.queryHistory for how many history papers to load.
     */
    static int queryLimit = 100;
    RecyclerView hisListView;
    PaperAdapter paperAdapter;
    /**
     * Owned by the activity and handed to the adapter by reference, so row positions index
     * straight into this list.
     */
    private List<EXAMHIS_PAPER> papers = new ArrayList<EXAMHIS_PAPER>();

    // ---------------------------------------------------------------
    // Activity Handler
    // ---------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_ready);
        busy = false;

        // link controls to variable
        btnBack = findViewById(R.id.btnBack);
        btnDel = findViewById(R.id.btnDel);
        btnNew = findViewById(R.id.btnNew);
        textTitle = findViewById(R.id.textTitle);
        hisListView = findViewById(R.id.hisListView);

        // get cached objects
		syncClient = GlobalCache.syncClient;
		localDb = GlobalCache.localDb;
		examDb = GlobalCache.examDb;

        btnDel.setVisibility(View.INVISIBLE);
        btnBack.setOnClickListener(finishListener);
		btnNew.setOnClickListener(newExamListener);
		textTitle.setText(examDb.schoolName);

		// The assignment and the test share one condition, so a recordSize of 0 or -3 both end up
		// as 10.
		if ((questionCount = examDb.recordSize) <= 0)
			questionCount = 10;
		// The two fixed practice courses hide the New button and skip the history query; they
		// list one row per page of their marked or wrong questions instead, and ExamTestActivity
		// reads the page number from paperId.
		if (examDb.courseName.equals("重点题目练习")) {
			btnNew.setVisibility(View.INVISIBLE);
			paperTotal = addPracticePages("mark");
		}
		else if (examDb.courseName.equals("错题重做练习")) {
			btnNew.setVisibility(View.INVISIBLE);
			paperTotal = addPracticePages("error");
		}
		else {
			btnNew.setVisibility(View.VISIBLE);
			paperTotal = examDb.queryHistory(localDb.getBookId(),
					examDb.courseName, papers, queryLimit);
        }

        // setupList must run first because it creates paperAdapter; calling setData before it
        // would dereference a null adapter.
        setupList(hisListView);
        paperAdapter.setData(papers);
	}

    /**
     * Adds one row per block of questionCount questions and returns the row count. With
     * questionCount 10 and 25 questions, the checks run 0<25, 10<25, 20<25, then 30<25 fails,
     * giving pages "1", "2", "3". With no questions the loop never runs and 0 is returned.
     */
    int addPracticePages(String kind) {
        int pages = 0;
        for (; pages * questionCount < examDb.getQuestionCount(kind); pages++) {
            EXAMHIS_PAPER page = new EXAMHIS_PAPER();
            // Page numbers are 1-based strings, so the first page becomes "1".
            page.paperId = StrCls.intToString(pages + 1);
            page.title = examDb.courseName;
            papers.add(page);
        }
        return pages;
    }

    private void setupList(RecyclerView list) {

        // set adapter
        paperAdapter = new PaperAdapter(this, itemClickListener);
        list.setAdapter(paperAdapter);

        // set layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);

        // set divider decoration
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

	// ---------------------------------------------------------------
	// Button event handler
	// ---------------------------------------------------------------

	View.OnClickListener newExamListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The progress indicator stays up until handleResponse hides it.
			showProgress("正在生成试卷");
            syncClient.examPaper(localDb.getBookId(), examDb.courseName,
                    questionCount, responseHandler);
		}
	};

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the adapter position set in onBindViewHolder; an unparsable tag becomes 0
            // and selects the first paper.
            int index = StrCls.parseIntOrZero(v.getTag().toString());
            EXAMHIS_PAPER paper = papers.get(index);

            // ExamTestActivity is opened with no extras, so these examDb fields carry the choice
            // across.
            examDb.paperId = paper.paperId;
            examDb.courseName = paper.title;

            // start next activity
            openActivity(ExamTestActivity.class, 0);
        }
    };

	/**
	 * Created while the activity is being constructed, so handleMessage runs on that thread's
	 * looper; any exception from parsing is printed rather than thrown.
	 */
	public Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				handleResponse((String) message.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	void handleResponse(String response) {
		String[] fields;
		int fieldCount;		

        // Hidden before any check so every outcome, including failure, clears the progress
        // indicator.
        hideProgress();

		// check response string
		if (StrCls.isEmpty(response)) {
			showAlert("连接服务器失败");
			return;
		}

		// parse response string
        fields = StrCls.splitPadded(response, "|", 10);
        // This counts the fields after padding, and savePaperHistory receives all of them.
        fieldCount = fields.length;

        // check generate result
        if (fields[0].equals("fail")) {
            // A "fail" reply with an empty second field shows the generic message; otherwise the
            // server's text is shown as-is.
            if (fields[1].equals("")) {
                showAlert("生成试卷失败");
            }
            else {
                showAlert(fields[1]);
            }
            return;
        }

        // check if generate success
        if (!StrCls.isEqualNonEmpty(fields[0], "success")) {
            showAlert("生成试卷失败");
            return;
        }

		// save paper
        localDb.questMode = LocalDatabase.MODE_LESSON_WORDS;
		// Field 2 is the course name and field 3 the paper id, both read before the activity
		// switches.
		examDb.courseName = fields[2];
        examDb.paperId = fields[3];
        // The whole field array is stored, with the count taken after padding.
        examDb.savePaperHistory(fields, fieldCount);

		// open exam test activity
		openActivity(ExamTestActivity.class, 0);
	}

    /**
     * Binds each EXAMHIS_PAPER to a simple_item row and forwards row clicks to the listener given
     * at construction.
     */
    class PaperAdapter extends RecyclerView.Adapter<PaperViewHolder> {

        private List<EXAMHIS_PAPER> paperList = new ArrayList<>();
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;
        private int selectedPosition = -1;

        public PaperAdapter(Context context, View.OnClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.clickListener = listener;
        }

        @Override
        public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.simple_item, parent, false);
            return new PaperViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PaperViewHolder holder, int position) {
            EXAMHIS_PAPER paper = paperList.get(position);
            // Rows are labelled by paperId, so history papers and practice pages share the same
            // format.
            holder.textTitle.setText("试卷" + paper.paperId);
            setViewVisible(holder.textPage, false);
            // Stores the position so the click listener can find the paper without a reference to
            // the holder.
            holder.itemView.setTag(position);

            // 处理选中状态
            if (position == selectedPosition) {
                holder.itemView.setBackgroundColor(0x600000FF);
                holder.itemView.setSelected(true);
            }

            if (clickListener != null) {
                // A new wrapper listener is set on every bind, so recycled rows always report
                // their current position tag.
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
            return paperList.size();
        }

        public void setData(List<EXAMHIS_PAPER> papers) {
            // Keeps the caller's list rather than copying it, so later changes to papers also
            // change what the adapter shows.
            this.paperList = papers;
        }

        public void addPaper(EXAMHIS_PAPER item) {
            paperList.add(item);
        }
    }

    /**
     * Holds the title and page views of a simple_item row; textPage is hidden for every paper.
     */
    class PaperViewHolder extends RecyclerView.ViewHolder {

        TextView textTitle;
        TextView textPage;

        public PaperViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textPage = view.findViewById(R.id.textPage);
        }
    }
}
