/*
 * Manages exam papers kept as text files under a data directory. Paper lists are read from
 * paper_<book>.down, and each saved paper is an exampaper_<id>.ini file: five header lines, then
 * one entry per line. A CTextDB table in paper_his.ini indexes the saved papers. initialize must
 * run before anything that uses database. openHistory must run before the history and per-user
 * methods, because it selects the ExamPaper table and sets userId, which the per-user file names
 * embed. Unlock checks parse the LocalDatabase referral code as semicolon-separated 'name,number'
 * entries.
 */
package com.elnelor.data;

import com.elnelor.common.CTextDB;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.struct.EXAMHIS_PAPER;
import com.elnelor.struct.EXAM_PAPER;
import com.elnelor.struct.EXAM_QUEST_INFO;

import java.util.ArrayList;
import java.util.List;

/** /////////////////////////////////////////
* 考试管理数据
*///////////////////////////////////////////
public class ExamDatabase 
{
	public int     paperIndex;
	/**
	 * Number of file lines that make up one question record. removeQuestionRecords removes this
	 * many lines per listed question, so it must be set before that call.
	 */
	public int     recordSize;
	
	//|----------------------------------------|
	//|                                        |
	//|              运行状态参数              |
	//|                                        |
	//|----------------------------------------|
	String         dataDir;

	/**
	 * History table of saved papers, opened and selected by openHistory. Its current-row cursor is
	 * shared by deletePapers, savePaperHistory and queryHistory.
	 */
	CTextDB        textDb   = new CTextDB();
	/**
	 * Taken from GlobalCache.localDb in initialize, and null until then.
	 */
	LocalDatabase  database;

	public String         courseName;
	public String         bookName;
	public String         paperId;
	public String         schoolName;
	public String         bookId;
	public String         userId;
	
	//////////////////////////////////////////
    //              初始化函数              //
	//////////////////////////////////////////
	public void initialize( String directory )
	{
		// File names are appended to dataDir directly, with no separator added, so the directory
		// string needs its trailing separator.
		dataDir = directory;
		// Reads the shared LocalDatabase at call time, so GlobalCache.localDb must be assigned
		// before initialize.
		database = GlobalCache.localDb;
	}
	
	boolean isEnabled()
	{
		return true;
	}
	
	public boolean isAllowed( String subBook )
	{
		return true;
	}
	
	/**
	 * Finds the first referral entry whose name equals subBook without its last two characters,
	 * then asks StrCls.isBitSet about that entry's number and the book's group index. For example,
	 * 'math01' matches 'math,5' and yields isBitSet(5, group index). No matching entry gives
	 * false.
	 */
	public boolean isPaperUnlocked( String subBook )
	{
		String strCode = database.getReferralCode();
		String[] codeArray = StrCls.splitKeepingTrailing( strCode, ";" );

		for( int i=0; i<codeArray.length; i++ )
		{
			String bookCode[] = StrCls.splitPadded( codeArray[i], ",", 2 );
			if( bookCode[0].equals( stripSuffix(subBook) ) )
				return StrCls.isBitSet( StrCls.parseIntOrZero(bookCode[1]), database.getGroupIndex(subBook) );
		}

		return false;
	}

	/**
	 * userId is stored here because the per-user paper file names are built from it later.
	 */
	public boolean openHistory( String userId )
	{
		this.userId = userId;
	
		// If paper_his.ini cannot be opened, a new ExamPaper table with the six listed columns is
		// created. The table is selected either way, and the method always reports true.
		if( !textDb.open(dataDir+"paper_his.ini") ) 
			textDb.createTable( "ExamPaper", "bookId,grade,bookName,title,count,paperId", "" );
		textDb.selectTable( "ExamPaper" );
		return true;
	}

	/**
	 * Same referral-code scan as isPaperUnlocked, but matches the full name and returns the number
	 * of the first matching entry. It returns 0 when nothing matches or the number does not parse.
	 */
	public int getCodeValue( String userName )
	{
		String strCode = database.getReferralCode();
		String[] codeArray = StrCls.splitKeepingTrailing( strCode, ";");

		for( int i=0; i<codeArray.length; i++ )
		{
			String bookCode[] = StrCls.splitPadded( codeArray[i], ",", 2 );
			if( bookCode[0].equals( userName ) )
			{
				return StrCls.parseIntOrZero(bookCode[1]);
			}
		}
		return 0;
	}	

	public void writeExamBookFile( String[] fileLine, int lineCount )
	{
		// The caller's first line is overwritten with '//' before writing, so the passed array is
		// modified.
		fileLine[0] = "//";
		FileCls.writeLines( dataDir+"exam_book.down", fileLine, lineCount );
	}
	
	public void writePaperFile( String userName, String[] fileLine, int lineCount )
	{
		// As in writeExamBookFile, the caller's first line is replaced by '//' before the file is
		// saved.
		fileLine[0] = "//";
		FileCls.writeLines( dataDir+"paper_"+userName+".down", fileLine, lineCount );
	}
	
	String stripSuffix( String subBook )
	{
		// Keeps all but the last two characters, so 'english03' becomes 'english'.
		String bookName =  StrCls.substringWithLength( subBook, 0, subBook.length()-2 );
		return bookName;
	}
	
	/**
	 * Builds paper entries from the '|'-separated first line of paper_<subBook>.down, where each
	 * token is 'title#code#count'. Returns the number of entries added, or 0 when the file yields
	 * no lines.
	 */
	public int loadPapers( String subBook, List<EXAM_PAPER> paperList )
	{
		anUtils.copyRawIfNeeded("paper_"+subBook+".down", true);
	
		// The unlock check is done once and applies to every paper of this book.
		boolean allowed = isPaperUnlocked( subBook );
		List<String> fileLines = new ArrayList<String>();
		String[]     tokens;

		if( FileCls.readLines( dataDir+"paper_"+subBook+".down", fileLines ) <= 0 ) 
			return 0;
		
		// Only the first file line is used, and token 0 is skipped because the loop starts at 1.
		tokens = StrCls.splitKeepingTrailing( fileLines.get(0), "|" ); 
		
		int paperCount = 0;
		for( int i=1; i<tokens.length; i++ )
		{
			String[] items = StrCls.splitPadded( tokens[i], "#", 3 );
			
			EXAM_PAPER rec = new EXAM_PAPER();
			rec.title       = items[0];
			// In trial-restricted mode, the shown name comes from main_book.txt in the displayName
			// section, with the title as both key and default. Otherwise the title itself is used.
			rec.name = isTrialRestricted() ? FileCls.readIniString( dataDir+"main_book.txt", "displayName", rec.title, rec.title ) : rec.title;
			
			// Entries with an empty name are dropped and not counted, so "the first two papers"
			// means the first two kept entries.
			if( !StrCls.isEmpty( rec.name ) )
			{
				rec.code          = items[1]; 
				rec.questionCount = StrCls.parseIntOrZero(items[2]);
				// 前两份试卷始终可用
				if( paperCount <= 1 )
					rec.locked = false;
				else if( isTrialRestricted() )
					rec.locked = false;
				else
					rec.locked = !allowed;
				// At this point locked is false for the first two kept papers and for every paper
				// in trial mode. For any other paper it is the inverse of the book-wide unlock
				// check.
				paperList.add( rec );
				paperCount++;
			}
		}
		return paperCount;
	}

	boolean isTrialRestricted()
	{
		return database.isTrialRestricted();
	}
	
	/**
	 * Walks the first deleteCount ids from last to first. For each id it deletes the paper file
	 * and, if the history table has a row with that paperId, that row too.
	 */
	public void deletePapers( String[] paperList, int deleteCount )
	{
		for( int i=deleteCount-1; i>=0; i-- )
		{
			FileCls.deleteFile( dataDir+"exampaper_"+paperList[i]+".ini" );
			if( textDb.find( "paperId", paperList[i] ) )
				textDb.deleteCurrent();
		}
	}
	
	/**
	 * Expects paperData[1..3] to hold bookId, title and paperId. It records lineCount-5 as the
	 * question count, since the header is not counted, so 25 lines store count 20.
	 */
	public String savePaperHistory( String[] paperData, int lineCount )
	{
		String paperId = paperData[3];
		
		textDb.setField("paperId", paperId ); 
		textDb.setField("bookId",  paperData[1] ); 
		textDb.setField("title",   paperData[2] );
		textDb.setField("count",   lineCount-5 );
	
		textDb.insertRecord();
	
		// After the row is inserted, the five header lines in the caller's array are turned into
		// '//' comments. The whole array is then written to exampaper_<paperId>.ini.
		paperData[0] = "//";
		paperData[1] = "//"+paperData[1];
		paperData[2] = "//"+paperData[2];
		paperData[3] = "//"+paperData[3];
		paperData[4] = "//"+paperData[4];
	
		FileCls.writeLines( dataDir+"exampaper_"+paperId+".ini", paperData, lineCount );
		return paperId;
	}

	public void removeQuestionRecords( String paperId, String[] quList, int removeCount )
	{
		List<String> fileLines = new ArrayList<String>();
		String       filePath  = dataDir+"exampaper_"+paperId+"_"+userId+".ini";
		int          lineCount, recIndex;

		lineCount = FileCls.readLines( filePath, fileLines );
		for( int i=removeCount-1; i>=0; i-- )
		{
			recIndex  = StrCls.parseIntOrZero( quList[i] ) - 1;
			lineCount = StrCls.removeItems(  fileLines, recIndex*recordSize+5, recordSize );
		}

		// Deleted when only the five header lines are left.
		if( lineCount <= 5 )
			FileCls.deleteFile( filePath );
		else
			FileCls.writeLines( filePath, fileLines );
	}

	/**
	 * Counts the lines after the five-line header in the user's paper file. A missing file or a
	 * header-only file gives 0.
	 */
	public int getQuestionCount( String paperId )
	{
		String       paperName = paperId + "_" + userId;
		ArrayList<String> fileLines = new ArrayList<String>();
		int          lineCount;
		
		lineCount = FileCls.readLines( dataDir+"exampaper_"+paperName+".ini", fileLines );
		if( lineCount <= 5 ) 
			return 0;
		else
			return lineCount - 5;
	}

	/**
	 * Appends quesId to the user's paper file. A file of five or fewer lines is rewritten as five
	 * '//' lines plus quesId. A file holding at most 100 ids gets the id appended, unless it is
	 * already present, which returns true without writing. Larger files are left alone and false
	 * is returned.
	 */
	public boolean addQuestionId( String paperId, String quesId )
	{
		String       paperName = paperId + "_" + userId;
		String       filePath  = dataDir+"exampaper_"+paperName+".ini";
		List<String> fileLines = new ArrayList<String>();
		int          lineCount, i;

		lineCount = FileCls.readLines( filePath, fileLines );
		if( lineCount <= 5 )
		{
			String[] fileItem = { "//", "//", "//", "//", "//", quesId };
			
			FileCls.writeLines( filePath, fileItem, 6 );
		}
		else if( lineCount <= 105 )
		{
			for( i=5; i<lineCount; i++ )
			{
				if( fileLines.get(i).equals( quesId ) )
					return true;
			}
			fileLines.add( quesId );
			FileCls.writeLines( filePath, fileLines );
		}
		else
			return false;
		return true;
	}

	/**
	 * Removes only the first entry after the header that equals quesId. It returns false, without
	 * touching the file, when no entry matches.
	 */
	public boolean removeQuestionId( String paperId, String quesId )
	{
		String       paperName = paperId + "_" + userId;
		String       filePath = dataDir+"exampaper_"+paperName+".ini";
		List<String> fileLines = new ArrayList<String>();
		int          lineCount;
		int          foundId = -1;

		lineCount = FileCls.readLines( filePath, fileLines );
		for( int i=5; i<lineCount; i++ )
		{
			if( fileLines.get(i).equals(quesId) )
			{
				foundId = i;
				break;
			}
		}

		if( foundId < 0 )
			return false;

		fileLines.remove( foundId );
		// Deleted when no id remains after removal (only the five header lines).
		if( fileLines.size() <= 5 )
			FileCls.deleteFile( filePath );
		else
			FileCls.writeLines( filePath, fileLines );
		return true;
	}

	public int queryHistory( String bookId, String bookName, List<EXAMHIS_PAPER> hisList, int maxCount )
	{
		List<EXAMHIS_PAPER> historyList = new ArrayList<EXAMHIS_PAPER>();

		// Moves the shared table cursor back to the first row before scanning all rows.
		textDb.first();

		int  matchCount = 0;
		while( !textDb.hasNoRecord() )
		{
			String strBook = textDb.getField( "bookId" );
			String strName = textDb.getField( "title"  );

			// An empty bookId matches every row. Otherwise both bookId and title must equal the
			// arguments. Collection stops after 200 matches.
			if( StrCls.isEmpty(bookId) || (strBook.equals(bookId) && strName.equals(bookName)) )
			{
				EXAMHIS_PAPER record = new EXAMHIS_PAPER();
				record.bookName = textDb.getField( "bookName" ); 
				record.title    = textDb.getField( "Title" ); 
				record.paperId  = textDb.getField( "paperId" ); 
				record.bookId   = textDb.getField( "bookId" ); 
				historyList.add( record );
				if( ++matchCount >= 200 )
					break;
			}
			textDb.next();
		}
				
		// 按从新到旧的顺序输出
		for( int i=0; i<matchCount; i++ )
		{
			hisList.add( historyList.get(matchCount-i-1) );
			if( i >= maxCount )
				break;
		}

		// The returned count is capped at maxCount.
		return matchCount > maxCount ? maxCount : matchCount;  
	}

	public int loadQuestions( String paperId, List<EXAM_QUEST_INFO> quesList )
	{
		// Loads at most the first 100 questions of the paper.
		return loadQuestions( paperId, 0, 100, quesList );
	}

	/**
	 * Starts after the five header lines plus fromId entries and parses each non-empty line as
	 * 'type#text#fontSize#answer#options…'. Blank lines are skipped without counting toward count.
	 * Returns the number of questions added.
	 */
	public int loadQuestions( String paperId, int fromId, int count, List<EXAM_QUEST_INFO> quesList )
	{
		List<String> markedLines = new ArrayList<String>();
		String       line;
		int          i, j = 0;

		// The user's mark file is read only for a paper id containing 'mark'. For other papers,
		// markedLines stays empty during the containsItem lookup.
		if( StrCls.contains(paperId,"mark") )
			FileCls.readLines( dataDir+"exampaper_mark_"+userId+".ini", markedLines );

		List<String> fileLines = new ArrayList<String>();
		int     lineCount = FileCls.readLines( dataDir+"exampaper_"+paperId+".ini", fileLines );
		for( i=fromId+5; i<lineCount; i++ )
		{
			line = fileLines.get(i).trim();
			if( StrCls.isEmpty(line) )
				continue;

			String[] items = StrCls.splitPadded( line, "#", 5 );
			
			EXAM_QUEST_INFO quesItem = new EXAM_QUEST_INFO();
			// The untrimmed line serves as the question id, and it is what containsItem compares
			// with the mark file's lines.
			quesItem.questId      = fileLines.get(i);
			quesItem.questionType = StrCls.parseIntOrZero( items[0] );
			quesItem.quest   = items[1];
			// Font size falls back to 18 when the field is empty or not a number.
			quesItem.fontSize     = StrCls.parseIntOrDefault( items[2], 18 );
			quesItem.answer       = items[3];

			quesItem.optionCount = 0;

			if( !StrCls.isEmpty(items[4]) )
			{
				// Every item from index 4 onward is an option, so optionCount is the item count
				// minus four.
				quesItem.optionCount = items.length - 4;
				for( int k=0; k<quesItem.optionCount; k++ )
					quesItem.options.add( items[k+4] );
			}
			if( StrCls.contains(paperId,"mark") )
				quesItem.marked  = true;
			else
				quesItem.marked  = StrCls.containsItem( quesItem.questId, markedLines );  
			quesList.add( quesItem );
			
			j++;
			if( j >= count )
				break;
		}
		
		return j;
	}
	
	public String getKeyPart( String value )
	{
		// Returns the part before the ':' of a 'key:text' value.
		String items[] = StrCls.splitPadded( value, ":", 2 );
		return items[0];
	}

	public String getOptionText( String value )
	{
		String items[] = StrCls.splitPadded( value, ":", 2 );
		// Uses the text after ':' and falls back to the key part when that text is empty.
		String strValue = items[1].equals("")?items[0]:items[1];
		return strValue.replaceAll( ":", ":" );
	}

	String getSuffixTag( String subBook )
	{
		return "ma";
	}
	
	String getFixedCode( String subBook )
	{
		return "1";
	}
	
	/**
	 * Pools question lines from <paperId>_default0.txt through _default<groupId-1>.txt, skipping
	 * each file's five header lines and capping the pool at 1000. It then draws up to count lines
	 * at random, each pool slot at most once.
	 */
	int loadDefaultQuestions( String paperId, int groupId, int count, List<String> quesList )
	{
		String[] pool = new String[ 1000 ];
		int      quesPool = 0;
		
		for( int i=0; i<groupId; i++ )
		{
			String fileLines[] = anUtils.readRawLines( String.format( "%s_default%d.txt", paperId, i ) );
			for( int j=0; j<fileLines.length-5; j++ )
			{
				pool[quesPool] = fileLines[j+5];
				quesPool++;
				if( quesPool >= 1000 )
					break;
			}
			if( quesPool >= 1000 )
				break;
		}

		// 随机抽取题目, 已抽取的位置置空
		int quesSize = 0;
		// Makes quesPool random picks. A pick that lands on an already emptied slot adds nothing,
		// so the result can fall below count.
		for( int i=0; i<quesPool; i++ )
		{
			int index = StrCls.randomInRange( 0, quesPool-1 );
			if( pool[index] != "" )
			{
				quesList.add( pool[index].trim() );
				pool[index] = "";
				quesSize++;
			}
			if( quesSize >= count )
				break;
		}
		
		return quesSize;
	}

	/**
	 * Writes a paper into quesList: five header lines (bookId, title and three blanks), then
	 * question lines. Midterm and final titles take 20 random default questions instead. Other
	 * titles take lines from matching saved papers and then fill up from
	 * <bookId>_default<versionCount>.txt. Growth stops once count questions are present.
	 */
	int buildPaperQuestions( String bookId, String title, int versionCount, int count, List<String> quesList )
	{
		List<EXAMHIS_PAPER> hisList =  new ArrayList<EXAMHIS_PAPER>();
		List<String> fileLines = new ArrayList<String>();
		
		quesList.add( bookId );
		quesList.add( title );
		quesList.add( "" );
		quesList.add( "" );
		quesList.add( "" );
		
		if( (title.equals("期中测试") || title.equals("期末测试")))
			return loadDefaultQuestions( bookId, versionCount, 20, quesList )+5;

		int paperCount = queryHistory( bookId, title, hisList, 100 );
		if( paperCount > 0 )
		{
			String[] paperIds = new String[100];
			for( int i=0; i<count; i++ )
				paperIds[i+5] = hisList.get(StrCls.randomInRange( 0, paperCount-1 )).paperId;
			for( int i=0; i<paperCount; i++ )
			{
				fileLines.clear();
				int quesCount = FileCls.readLines( dataDir+"exampaper_"+hisList.get(i).paperId+".ini", fileLines );
				for( int j=5; j<count+5&&j<quesCount&&quesList.size()<count+5; j++ )
					if( StrCls.isEqualNonEmpty( paperIds[j], hisList.get(i).paperId ) )
						quesList.add( fileLines.get(j) );
			}
		}

		String defaultLines[] = anUtils.readRawLines( String.format( "%s_default%d.txt", bookId, versionCount ) );
		int quesCount = defaultLines.length;
		// Default lines fill only the positions still missing, reading from the same line indexes
		// as the header-offset slots.
		for( int j=5; j<count+5&&j<quesCount&&quesList.size()<count+5; j++ )
			quesList.add( defaultLines[j] );
		// Returns the intended line count, count+5, not the number of lines actually added.
		return count+5;
	}
	
	/**
	 * Searches the first quesCount 'key:name' items for chapter. It returns the name, or the key
	 * when the name is empty. chapter itself is returned when nothing matches.
	 */
	public String findDisplayName( String chapter, List<String> paperItems, int quesCount )
	{
		for( int i=0; i<quesCount; i++ )
		{
			String items[] = StrCls.splitPadded( paperItems.get(i), ":", 2 );
			if( chapter.equals( items[0] )  )
				return items[1].equals("")?items[0]:items[1];
		}

		return chapter;
	}

	void doNothing(){}
	public void ignoreMessage( String msg )
	{
	}
}
