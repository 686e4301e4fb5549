/*
 * Runs a quiz screen that loads questions from the local database and shows them one at a time,
 * either as up to four option buttons or as a fill-in box with a custom keyboard and, in pinyin
 * mode, tone switches for each vowel typed. onCreate wires the views and listeners, loads the
 * questions, shows the first one and starts a background thread that polls the word-audio player
 * about every 20 ms so a clip stops at its end point. Each answer goes through markAnswer, which
 * records a per-question state in answerStates and saves error flags to the database.
 * updateScoreText and the answer card both read that same array. Delayed messages requested
 * through startTimer are handled by messageHandler, which either plays the question audio or
 * advances after a correct answer, and autoNextPending lets manual navigation cancel that advance.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.learnenglish.databinding.ActivityTestBinding;
import com.elnelor.struct.FLOAT_POINT;
import com.elnelor.struct.QUEST_INFO;
import com.elnelor.uictrl.FSEdit;
import com.elnelor.uictrl.FSKeyboard;
import com.elnelor.uictrl.FSSwitch;
import com.elnelor.uictrl.SelectCard;

import java.util.ArrayList;
import java.util.List;

//选择题界面和答题
public class TestActivity extends fsActivity {
    // 布局绑定类
    ActivityTestBinding binding;
   // 本应用所有数据的本地数据库访问类
    LocalDatabase database;
   // 调试类
    DebugCls debugHelper;
   // 音频播放类，用于播放答题音效
    anAudio effectPlayer;
    // 另一音频播放类，用于播放单词语音
    anAudio audioPlayer;
   // 计时器，该计时器线程在页面销毁时停止，用于单词语音里不停获取播放进度
    AudioProgressTimer audioTimer;
   // 计数器
    int counter;
   // 自动下一题消息
    static int autoNextMessage = 2;
   // 播放单词音频消息
    static int audioMessage = 1;
   // 播放下一题的时间，单位ms
    static int autoNextDelay = 1500;
   // 答题的单选按钮个数是4个
    public static int answerButtonCount = 4;
   // 子选择按钮数量最多3个，大于3个后面的字母不变为声调字母
    static int maxSwitches = 3;

    // 题目列表
    List<QUEST_INFO> questions = new ArrayList<QUEST_INFO>();

   // 题目的个数
    int questionCount;

    // 当前正在显示的题目的编号（即索引）
    int currentIndex;

    // 每个题目的状态，如果题目尚未答错或者答对就是0，答对就是1，答错就是2
    int[]  answerStates=new int[GlobalCache.maxPapers];

    // 答对后是否等待自动换到下一题，手动换题后则不自动换题
    boolean autoNextPending;

   // 单选按钮数组
    Button[] answerButtons=new Button[answerButtonCount];
   // 填空题答案编辑框
    FSEdit answerEdit;
   // 填空题自定义键盘
    FSKeyboard keyboard;
   // 填空题提交按钮
    Button btnSubmit;
    // 字母对应的声调选择按钮
    FSSwitch[] letterSwitches=new FSSwitch[maxSwitches];

   // 字母对应的声调选择按钮个数
    int switchCount=0;
    // 本次测试用的模式是否是拼音模式，即当前是汉语教材
    boolean pinyinMode;
    // 当前的音源文件名称，可以将该变量与当前的题目中的音频判断是否一致，以决定是否需要读取新的音频文件播放即可
    String lastAudioPath;
   // 题目进度窗口
    SelectCard selectCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // binding must be set here before any binding field is read further down.
        binding = DataBindingUtil.setContentView(TestActivity.this,
                R.layout.activity_test);

        // Both objects come from GlobalCache, so that cache must already be filled when this
        // screen is created.
        database= GlobalCache.localDb;
        debugHelper=GlobalCache.debugLog;

        currentIndex=0;
        lastAudioPath="";

        // pinyinMode controls the keyboard layout, the hint text in showQuestion and how normalize
        // compares answers.
        pinyinMode=database.isChineseBook();

        // questMode picks which "|"-separated field of testCategoryText becomes the title; for
        // example questMode 1 takes the second field.
        String title=StrCls.splitPadded(database.uiInfo.testCategoryText,"|",10)[database.questMode];
        binding.textTitle.setText(title);
        // In trial mode the group label is a fixed text chosen by book language; otherwise it is
        // looked up through the book's group code.
        if(database.isTrialRestricted() ) {
            if(database.isChineseBook())
                binding.textGroup.setText("小学语文");
            else
                binding.textGroup.setText("小学英语");
        }
        else{
            String categoryId =database.findGroupCode(database.getBookId());
            String categoryName =database.getBookCategoryName(categoryId);
            binding.textGroup.setText(categoryName);
        }

        // Padding to 3 fields keeps versionParts[0] present even when bookVersionText has no comma or
        // is empty.
        String[] versionParts=StrCls.splitPadded(database.uiInfo.bookVersionText,",",3);
        String bookText=versionParts[0];
        // Only lesson-word mode appends the lesson name after the first version field.
        if(database.questMode==LocalDatabase.MODE_LESSON_WORDS)
            bookText=versionParts[0]+" "+database.getLessonName();
        binding.textBook.setText(bookText);

        // 4 个选项按钮
        answerButtons[0]=binding.btnSelAnswer0;
        answerButtons[1]=binding.btnSelAnswer1;
        answerButtons[2]=binding.btnSelAnswer2;
        answerButtons[3]=binding.btnSelAnswer3;

        // Each tag holds the button's index as a string, which answerClickListener parses back to
        // pick the matching option.
        for(int i=0;i<answerButtonCount;i++){
            answerButtons[i].setTag(StrCls.intToString(i));
            answerButtons[i].setOnClickListener(answerClickListener);
        }

        binding.btnBack.setOnClickListener(finishListener);
        binding.btnAudio.setOnClickListener(audioClickListener);
        binding.btnPrev.setOnClickListener(prevListener);
        binding.btnMark.setOnClickListener(markListener);
        binding.btnCard.setOnClickListener(cardListener);
        binding.btnShowAnswer.setOnClickListener(showAnswerListener);
        binding.btnNext.setOnClickListener(nextListener);

        // Separate players let an answer sound play without stopping or replacing the clip loaded
        // in audioPlayer, which playAudio reuses when the file is unchanged.
        effectPlayer=new anAudio(this,null);
        audioPlayer=new anAudio(this,null);

        // The polling thread keeps running until onDestroy calls audioTimer.stop.
        audioTimer=new AudioProgressTimer();
        Thread thread = new Thread(audioTimer);
        thread.start();

        // 创建自定义键盘
        keyboard = new FSKeyboard(this,new CGRect(0,getScreenHeightDp()-180,getScreenWidthDp(),180),
                "key_n.jpg",
                "key_p.jpg",
                "keysp_n.jpg",
                "keysp_p.jpg",
                binding.backLayout);
        // The keyboard is 180 tall and spans the bottom of the screen; it starts hidden, and every
        // key click is routed to keyboardClickListener.
        keyboard.setKeyClickListener(keyboardClickListener);
        keyboard.setHidden(true);
        // In pinyin mode the keyboard offers the umlaut key and uses layout 0.
        if(pinyinMode)  {
            keyboard.useUmlaut=true;
            keyboard.applyLayout(0);
        }

        // The box is 200 wide with its left edge 100 left of center, so it is centered
        // horizontally; typing comes through the shared keyboard and is capped at 20 characters.
        answerEdit =new FSEdit(this,getHalfScreenWidthDp()-100,getHalfScreenHeightDp()-100,200,45,
                "edit.png",binding.backLayout,keyboard);
        answerEdit.maxLength=20;
        answerEdit.setClickListener(editClickListener);

        // The submit button starts 50 below the screen center; addLetterSwitch moves it down below
        // any tone switches.
        btnSubmit = addButton("提 交", getHalfScreenWidthDp(), getHalfScreenHeightDp() + 50, 120, 50,
                R.drawable.button_n, binding.backLayout);
        btnSubmit.setOnClickListener(submitListener);

        counter=0;
        // The returned count bounds every loop and all navigation, and each index must stay below
        // GlobalCache.maxPapers because answerStates has that many slots.
        questionCount =database.loadQuests(questions,database.userSet.examCount);
        showQuestion(0);
        updateScoreText();
        // 答题卡每行 10 个格子
        int rowCount=questionCount/10;
        if(questionCount%10!=0)   rowCount++;
        int selHeight=30*rowCount+10;
        selectCard=new SelectCard(this,new CGRect(0,getScreenHeightDp()-60-selHeight,getScreenWidthDp(),selHeight),rowCount,10,binding.backLayout);
        selectCard.setHidden(true);
        selectCard.resetCells(questionCount);
        selectCard.setOnClick(cardSelectListener);
        // All states are still 0 here, so every cell starts in the unanswered state.
        refreshCardStates();

        // Raising the result icon keeps it drawn above the option buttons and the controls added
        // in code after the layout was inflated.
        binding.imgResult.bringToFront();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止播放进度线程
        audioTimer.stop();
    }

    // 声调切换按钮点击监听器，用于替换当前输入的字母
    View.OnClickListener toneListener =new View.OnClickListener(){
        // The switch tag is "index,letter", where the letter is the one currently in the edit box
        // for that switch. After the swap the tag stores the new letter so the next pick replaces
        // it. For example, tag "0,a" with index 3 selected turns "ma" into "mǎ" and the tag into
        // "0,ǎ".
        public void onClick(View v) {
            try {
                // 判断点击的是三个按钮的哪一个
                String[] tagParts= StrCls.splitKeepingTrailing(v.getTag().toString(),",");
                int btnIndex= StrCls.parseIntOrZero(tagParts[0]);
                String oldLetter=tagParts[1];
                // 用选中的带声调字母替换编辑框中的原字母，并记住新的字母
                int selIndex=letterSwitches[btnIndex].getSelectedIndex();
                String newChar=letterSwitches[btnIndex].getLabel(selIndex);
                // replaceAll treats oldLetter as a regex and replaces every occurrence. Two
                // identical vowels therefore both change, whichever switch is used.
                String newText=answerEdit.getText().replaceAll(oldLetter,newChar);
                answerEdit.setText(newText);
                letterSwitches[btnIndex].setTag(String.format("%d,%s",btnIndex,newChar));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 隐藏所有的声调切换按钮并将按钮数量清零，原按钮不会被删除而是可以重复利用
     */
    void clearSwitches(){
        // Only the first switchCount switches can be visible, so hiding those is enough; the
        // objects are kept for reuse.
        for(int i = 0; i< switchCount; i++){
            letterSwitches[i].setHidden(true);
        }
        switchCount=0;
    }

    /**
     * 创建一个与字母对应的声调按钮，原按钮不会被删除而是可以重复利用
     * @param vowel 元音字母，'v' 表示 ü
     */
    void addLetterSwitch(char vowel){
        // At most three switches exist, so vowels after the third get none.
        if(switchCount >= maxSwitches) return;
        // 第一个声调切换按钮的纵坐标
        int firstSwitchY=getHalfScreenHeightDp() - 50;

        // 顺序地创建声调切换按钮，如果已经存在就只修改它的对应字母标识
        // 声调按钮从最上向下数是第1个是0、第2个是1，其他以此类推
        if(letterSwitches[switchCount]==null){
            letterSwitches[switchCount]=new FSSwitch(this,
                    "switch5_0.png,switch5_1.png,switch5_2.png,switch5_3.png,switch5_4.png",
                    "",getHalfScreenWidthDp() - 120,firstSwitchY+ switchCount *50,240,50,binding.backLayout);
            letterSwitches[switchCount].setClickListener(toneListener);
        }
        String toneLabels;
        if(vowel=='a') toneLabels="a,ā,á,ǎ,à";
        else if(vowel=='e') toneLabels="e,ē,é,ě,è";
        else if(vowel=='i') toneLabels="i,ī,í,ǐ,ì";
        else if(vowel=='o') toneLabels="o,ō,ó,ǒ,ò";
        else if(vowel=='u') toneLabels="u,ū,ú,ǔ,ù";
        else if(vowel=='v') toneLabels="ü,ǖ,ǘ,ǚ,ǜ";
        else toneLabels="";

        // The scan uses 'v' for ü, but the edit text holds ü, so the tag stores ü for toneListener
        // to find it.
        if(vowel=='v')
            letterSwitches[switchCount].setTag(String.format("%d,%c", switchCount,'ü'));
        else
            letterSwitches[switchCount].setTag(String.format("%d,%c", switchCount,vowel));

        letterSwitches[switchCount].setLabels(toneLabels);
        // Index 0 is the plain vowel, so a fresh switch leaves the typed letter unchanged.
        letterSwitches[switchCount].setSelectedIndex(0);
        letterSwitches[switchCount].setHidden(false);
        switchCount++;
        // 提交按钮也需要下移以免叠加显示干扰操作
        placeViewAt(btnSubmit, getHalfScreenWidthDp()-50, firstSwitchY+ switchCount *50, binding.backLayout);
    }

    // 键盘按键监听器，用于根据关键字来处理是声调改变还是拼音输入
    View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击键盘上的每个键都会触发该函数，回车键用来更新声调选择按钮
            try {
                // 如果是回车键就为输入中的元音创建声调选择按钮，否则同步编辑框的内容
                if(v.getTag().toString().equals("return")){
                    binding.textResult.setText("");

                    clearSwitches();
                    // 把 ü 换成 v 后逐个查找元音
                    String lowerText= answerEdit.getText().replaceAll("ü","v");
                    for(int i=0;i<lowerText.length();i++){
                        char ch=lowerText.charAt(i) ;
                        if(ch=='a' || ch=='e' ||ch=='i'||ch=='o'||ch=='u'||ch=='v'){
                            // 为该元音添加声调选择按钮
                            addLetterSwitch(ch);
                        }
                    }
                } else {
                    // 不是回车就是普通字母键，读取编辑框内当前的实际内容
                    answerEdit.setText(keyboard.getText());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 刷新答题卡上面每个格子的状态
     */
    void refreshCardStates(){
        // Only the first questionCount cells are updated; states 0, 1 and 2 map to unanswered,
        // correct and wrong.
        for(int i=0;i<questionCount;i++){
            selectCard.setCellState(i,answerStates[i]);
        }
    }

    /**
     * 显示编号对应的试题
     * @param qIndex 试题的编号从0开始
     */
    void showQuestion(int qIndex){
        // Switches, hint and input are cleared first so nothing from the previous question carries
        // over.
        clearSwitches();
        binding.textResult.setText("");
        answerEdit.setText("");
        QUEST_INFO qInfo =questions.get(qIndex);
        // The tone hint appears only for pinyin questions when the book is in pinyin mode.
        if(pinyinMode && qInfo.questType == LocalDatabase.QUEST_PINYIN){
           binding.textResult.setText("输入拼音字母完成后点确定，然后选择声调");
        }
        binding.textQuest.setText(String.format("%d. %s",qIndex+1, qInfo.title));
        // optionCount above 0 means a choice question, and it must not exceed the four buttons;
        // optionCount 0 means a fill-in question that uses the edit box and submit button instead.
        if(qInfo.optionCount >0) {
            for (int i = 0; i < qInfo.optionCount; i++) {
                answerButtons[i].setText(qInfo.options.get(i));
                setViewHidden(answerButtons[i],false);
            }
            for (int i= qInfo.optionCount; i<answerButtonCount; i++)
                setViewHidden(answerButtons[i],true);

            setViewHidden(answerEdit,true);
            setViewHidden(btnSubmit,true);
        }
        else{
            for(int i=0;i<answerButtonCount;i++)
                setViewHidden(answerButtons[i],true);

            setViewHidden(answerEdit,false);
            setViewHidden(btnSubmit,false);
        }

        updateMarkIcon(qInfo.marked);
        // The error icon shows when errorFlags has any flag set, and it is also shown when the bit
        // for this question's type is 1.
        setViewHidden(binding.imgError, !StrCls.isNonZero(qInfo.errorFlags));
        if(StrCls.getBit(qInfo.errorFlags, qInfo.questType)==1)
            setViewHidden(binding.imgError,false);
        // Any result icon left over from the last question is hidden.
        setViewHidden(binding.imgResult,true);

        // 该题目尚未作答时延时播放一次读音
        if(answerStates[currentIndex]==0)
            startTimer(1000,false,messageHandler,audioMessage);

        // 该题目有音频时才显示播放按钮
        if(!qInfo.audioName.equals(""))
            setViewHidden(binding.btnAudio,false);
        else
            setViewHidden(binding.btnAudio,true);
    }

    /**
     * 播放当前题目的音频中指定的片段
     */
    void playAudio(){
        // The clip times come from getWordWaveTrack in seconds, with pointX as the start and
        // pointY as the end. They are converted to milliseconds, so 1.25 s becomes 1250. A
        // negative audioIndex or a missing track means nothing is played.
        try {
            QUEST_INFO qInfo =questions.get(currentIndex);
            float startSec,  endSec;
            if(qInfo.audioIndex <0){
                return;
            }
            FLOAT_POINT pt= database.getWordWaveTrack(qInfo.audioName, qInfo.audioIndex);
            if(pt==null)
                return;
            startSec=pt.pointX;
            endSec=pt.pointY;
            int startPos=(int)(startSec*1000);
            int stopPos=(int)(endSec*1000);
            // Any clip still playing is stopped before the new range starts.
            audioPlayer.stop();
            // 判断如果与当前内存的好的是同一个音频文件就不需要重新加载音频文件直接播放，否则就需要重新载入音频文件
            boolean useOld= (lastAudioPath.equals(qInfo.audioName));
            if(!useOld) {
                // 用 seekPosition 和 stopPosition 这两个公共变量传递起止时间点
                audioPlayer.seekPosition =startPos;
                audioPlayer.stopPosition =stopPos;
                String fileName=database.getWordAudioName(qInfo.audioName);
                audioPlayer.playFileOrResource(anUtils.resourcePath,fileName);
                lastAudioPath=qInfo.audioName;
            }
            else{
                // 与当前内存中的音频是同一个文件，直接指定新的播放起止时间点
                audioPlayer.playRange(startPos,stopPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当音乐引擎播放到达指定的停止位置时停止播放单词音频
     */
    void updateAudioProgress(){
        // This runs on the polling thread, not the UI thread, every time AudioProgressTimer wakes
        // up.
        audioPlayer.checkStopPosition();
    }

    /**
     * 定时检查单词音频是否已到停止位置
     */
    class AudioProgressTimer implements Runnable{
        /**
         * The flag is volatile because stop() is called from the UI thread while run() reads it on
         * the polling thread.
         */
        private volatile boolean stopped = false;

        public AudioProgressTimer(){
        }

        private void sleepFor(int ms){
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                while (!stopped) {
                    sleepFor(20);
                    // Checking again after the sleep avoids one more poll once stop() has been
                    // called during the wait.
                    if(stopped) break;
                    updateAudioProgress();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        public void stop(){
            stopped = true;
        }
    }


    //计时器消息处理
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.what 1 plays the current question's audio and 2 tries to advance to the next
                // question.
                if (msg.what == audioMessage) {
                    playAudio();
                } else if (msg.what == autoNextMessage) {
                    autoNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 将答案对错情况记录到题目信息列表中，并且写入到数据库中
     * @param qIndex 题目的编号
     * @param isError 是否错误
     */
    void markAnswer(int qIndex,boolean isError){
        // A wrong answer is final: state 2 never changes, and nothing more is saved. A correct
        // state 1 can still become 2.
        if(answerStates[qIndex] ==2)  // 如果已经答错过了就不再记录直接返回
            return;
        if(isError)
            answerStates[qIndex] =2;
        else
            answerStates[qIndex] =1;
        QUEST_INFO qInfo =questions.get(qIndex);
        // The bit for this question type is set to 1 for a wrong answer and 0 for a right one, and
        // the whole flag value is saved under "error".
        qInfo.errorFlags=StrCls.setBit(qInfo.errorFlags, qInfo.questType,StrCls.booleanToInt(isError));
        database.saveWordTest(qInfo.question, qInfo.index,"error", qInfo.errorFlags);
    }

    void scheduleAutoNext(){
        // An autoNext setting of 0 turns off the automatic advance completely.
        if(database.userSet.autoNext ==0) return;
        autoNextPending=true;
        startTimer(autoNextDelay,false,messageHandler,autoNextMessage);
    }

    /**
     * 规范化答案：拼音模式下删除空格，否则只保留英文字母和数字
     * @param value 原始字符串
     * @return 处理后的字符串
     */
    String normalize(String value){
        // Pinyin answers lose only their spaces and keep tone marks and ü. Other answers keep only
        // ASCII letters and digits, so "Ice-cream!" becomes "Icecream". Case is kept, so matching
        // is case sensitive.
        if(pinyinMode) return value.replaceAll(" ","");
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<value.length();i++){
            char item=value.charAt(i);
            if(item>='0' && item<='9')
                sb.append(item);
            if(item>='A' && item<='Z')
                sb.append(item);
            if(item>='a' && item<='z')
                sb.append(item);
        }
        return sb.toString();
    }

    /**
     * Both the typed answer and the stored answer are normalized the same way before they are
     * compared.
     */
    boolean isAnswerCorrect(String inputted,String standard){
        String newInput=normalize(inputted);
        String newStandard=normalize(standard);
        if(newStandard.equals(newInput))
            return true;
        return false;
    }

    // 更新答对答错的题数显示
    void updateScoreText(){
        // Unanswered questions (state 0) are left out of both counts.
        int correctCount=0,errorCount=0;
        for(int i=0;i<questionCount;i++){
            if(answerStates[i]==1)
                correctCount++;
            else if(answerStates[i]==2)
                errorCount++;
        }
        binding.textCount.setText(String.format("共%d题：答对%d题，答错%d题",questionCount,correctCount,errorCount));
    }

    // 计时器到时后回到主线程判断是否需要换下一题
    void autoNext(){
        try{
            // autoNextPending is cleared by manual prev/next or a card pick, so a timer that was
            // already running then does nothing.
            if(!autoNextPending) return;
            // On the last question the timer does nothing, so the quiz stays there.
            if(currentIndex>=questionCount-1) return;
            showQuestion(++currentIndex);
            updateCard();
        }
        catch(Exception ignored){}
    }

    // 当前题目编号发生了变化，答题卡可见时更新其中的格子状态以及当前选中的题目
    void updateCard(){
        // A hidden card is not refreshed; cardListener calls this again right after showing it.
        if(!selectCard.isVisible()) return;
        refreshCardStates();
        selectCard.setSelectedIndex(currentIndex);
    }

    // 在对应答案的位置显示对错图标
    void showResultMark(int answerIndex,boolean isCorrect){
        // The icon's x position is two thirds of getScreenWidthDp(), and each option row is 60
        // lower than the one above. For example, answerIndex 2 puts it at y = 310.
        int imgLeft =getScreenWidthDp()/3*2;
        placeViewAt(binding.imgResult, imgLeft,answerIndex*60+190,binding.backLayout);

        // The icon's image is chosen after it is moved, and then the icon is made visible.
        if(isCorrect)
            setImageRes(binding.imgResult,com.elnelor.learnenglish.R.drawable.answer_right);
        else
            setImageRes(binding.imgResult,com.elnelor.learnenglish.R.drawable.answer_error);
        setViewHidden(binding.imgResult,false);
    }

   // 点标记按钮切换当前题目是否标记的状态
    View.OnClickListener markListener =new View.OnClickListener(){
        public void onClick(View v) {
            try{
                QUEST_INFO item=questions.get(currentIndex);
                // The mark toggles on each click and is saved under "mark" as 1 or 0.
                item.marked=!item.marked;
                database.saveWordTest(item.question, item.index,"mark", StrCls.booleanToInt(item.marked));
                updateMarkIcon(item.marked);
            }
            catch (Exception ignored){}
        }
    };

    void updateMarkIcon(boolean markFlag){
        setViewHidden(binding.imgMark, !markFlag);
        if(markFlag)
            binding.imgMark.setBackgroundResource(R.drawable.word_mark_p);
       else
            binding.imgMark.setBackgroundResource(R.drawable.word_mark_n);
    }

    // 显示或隐藏答题卡
    View.OnClickListener cardListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                // Showing the card refreshes it at once through updateCard, since updates are
                // skipped while it is hidden.
                selectCard.setVisible(!selectCard.isVisible());
                updateCard();
            }
            catch(Exception e){
                ;
            }
        }
    };

    // 直接显示答案
    View.OnClickListener showAnswerListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v){
            try{
                // Revealing the answer counts the question as answered wrong and saves that
                // result.
                markAnswer(currentIndex,true);
                updateScoreText();

                QUEST_INFO qInfo =questions.get(currentIndex);
                // Only an option exactly equal to the answer is marked; if none matches, the sound
                // and icon are skipped.
                if(qInfo.optionCount >0 ){
                    for(int i = 0; i< qInfo.optionCount; i++){
                        String answer= qInfo.options.get(i);
                        // 找到正确选项并标出
                        if(answer.equals(qInfo.answer)){
                            showResultMark(i,true);
                            effectPlayer.playRawResource("hit_mallet.mp3");
                            break;
                       }
                   }
                }
                else{// 无选择答案的情况在结果显示区域显示标准答案
                    binding.textResult.setText(String.format("正确答案：%s",qInfo.answer));
                    effectPlayer.playRawResource("hit_mallet.mp3");
                }
            }
            catch(Exception ignored){}
        }
    };

    // 当前题目播放按钮被点击
    View.OnClickListener audioClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            playAudio();
        }
    };

    // 点击了前一题按钮，需要更新当前题目，不过需要小心如果位于第一个题就不应该再更新了
    View.OnClickListener prevListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                // Already at the first question, so there is nothing to go back to.
                if(currentIndex <=0 )
                    return;
                // Clearing the flag makes any timer that is already running do nothing when it
                // fires.
                autoNextPending=false;
                currentIndex--;
                showQuestion(currentIndex);
                updateCard();
            }
            catch(Exception e){;
            }
        }
    };

    // 点击了下一题按钮，需要更新当前题目，不过需要小心如果位于最后一题就不应该再更新
    View.OnClickListener nextListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                // Already at the last question, so the index stays in range.
                if(currentIndex >= questionCount -1)
                    return;
                autoNextPending=false;
                currentIndex++;
                showQuestion(currentIndex);
                updateCard();
            }
            catch(Exception e){;
            }
        }
    };

    View.OnClickListener answerClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            try {
                // 获取当前点击的选项按钮上的编号
                int answerIndex = StrCls.parseIntOrZero(v.getTag().toString());
                QUEST_INFO qInfo = questions.get(currentIndex);
                // 如果该选项等于题目的标准答案就说明答对了
                if(qInfo.options.get(answerIndex).equals(qInfo.answer)){
                    markAnswer(currentIndex,false);
                    showResultMark(answerIndex,true);
                    scheduleAutoNext();
                    effectPlayer.playRawResource("m_money.mp3");
                }
                else{
                    markAnswer(currentIndex,true);
                    showResultMark(answerIndex,false);
                    effectPlayer.playRawResource("hit_mallet.mp3");
                    // A non-zero showAnswer setting also displays the correct answer after a wrong
                    // choice.
                    if(StrCls.isNonZero(database.userSet.showAnswer))
                        binding.textResult.setText(String.format("正确答案：%s", qInfo.answer));
                }
                updateScoreText();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener cardSelectListener =new View.OnClickListener(){
        public void onClick(View v) {
            try{
                // The tag holds the cell's question index; values outside 0 to questionCount-1 are
                // ignored.
                int index= StrCls.parseIntOrZero(v.getTag().toString());
                if(index<0 ||index>= questionCount)
                    return;
                // Picking a question on the card cancels any pending automatic advance.
                autoNextPending=false;
                currentIndex=index;
                showQuestion(currentIndex);
            }
            catch (Exception e){
                ;
            }
        }
    };

   // 点了文本编辑框就隐藏答题卡
    View.OnClickListener editClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            try {
                // Tapping the edit box hides the answer card so it does not cover the keyboard
                // area.
                selectCard.setVisible(false);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    // 点了提交按钮就需要获取当前答案，然后判断是答对还是答错
    View.OnClickListener submitListener = new View.OnClickListener(){
        public void onClick(View v) {
            try {
                // Fill-in answers are checked with isAnswerCorrect, and the result icon always
                // uses row 0, at y = 190.
                String answer=answerEdit.getText();
                QUEST_INFO qInfo =questions.get(currentIndex);
                if(isAnswerCorrect(answer, qInfo.answer)){
                    markAnswer(currentIndex,false);
                    showResultMark(0,true);
                    scheduleAutoNext();
                    effectPlayer.playRawResource("m_money.mp3");
                }
                else{
                    markAnswer(currentIndex,true);
                    showResultMark(0,false);
                    effectPlayer.playRawResource("hit_mallet.mp3");
                    if(StrCls.isNonZero(database.userSet.showAnswer))
                        binding.textResult.setText(String.format("正确答案：%s", qInfo.answer));
                }
                updateScoreText();
                // The keyboard is hidden after every submission, whether the answer was right or
                // wrong.
                keyboard.setVisible(false);
            }catch(Exception e){
                ;
            }
        }
    };
}
