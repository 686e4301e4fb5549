/*
 * Renders a text page onto its background image. loadPage decodes the page picture and picks size
 * defaults for the screen class. When a "<pageName>_script.txt" file exists under the resource
 * path, it loads the "AndroidUI" settings and draws the script lines of section "Page<index>" over
 * the bitmap. drawPage dispatches each line by its first "|" field to the title, text, pinyin,
 * memo and image helpers, which centre text on a given x through the inherited drawText. The size
 * fields are shared state: loadConfig rescales them, SetUI lines reload them mid-page, and
 * drawPage falls back to fixed sizes for any that are zero or negative.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;

import java.util.ArrayList;
import java.util.List;

public class PageTextView extends PageView {


	/**
	 * Ratio of the screen width to a 640-pixel reference width, used by readScaledSetting; on a
	 * 1080-wide screen it is 1.6875.
	 */
	float scale = anUtils.screenWidth / 640.0f;
	
	String pageName;
	String scriptPath;    //脚本文件
	/**
	 * Read from the script's System/Enc key with true as default; when set, every Text, Pinyin,
	 * Title, Memo and PyText payload passes through StrCls.decryptText before drawing.
	 */
	boolean isEncrypted;  //是否启用加密

	public int titleSize; // 标题高度
	public int rowHeight; // 行高
	public int bodyTextSize; //字体大小
	public int pinyinSize; //拼音大小
	public int memoSize; 
	/**
	 * textOffset and pyOffset start at 0 and loadPage never resets them, so a value read from one
	 * page's script stays in effect for later pages whose script lacks the key.
	 */
	public int textOffset;
	public int pyOffset;

	int textColor;
	int titleColor;
	int pinyinColor;
	/**
	 * 0 on short screens, 1 on very tall ones, 2 otherwise; selects which comma-separated value of
	 * a setting readScaledSetting uses.
	 */
	public int screenIndex;


	public PageTextView(Context context, int width, int height, String name) {
		super(context, width, height);
		pageName = name;
	}

	/**
	 * Overrides the base loader, so every page the slide logic loads, current or neighbour, gets
	 * its script text painted into the returned bitmap.
	 */
	@Override
	Bitmap loadPage(int index) {
		String name = database.getPageImageName(index);
		Bitmap bitmap = loadBitmapPreferFile(anUtils.resourcePath + name, name, ScreenSize.width, ScreenSize.height);
		

		// Screen-dependent defaults, may be overridden by the script file
		screenIndex = anUtils.isShortScreen() ? 0 : (anUtils.isVeryTallScreen() ? 1 : 2);
		rowHeight = anUtils.isShortScreen() ? 22 : (anUtils.isVeryTallScreen() ? 38 : 28);
		titleSize = anUtils.isShortScreen() ? 18 : (anUtils.isVeryTallScreen() ? 35 : 27);
		bodyTextSize = anUtils.isShortScreen() ? 17 : (anUtils.isVeryTallScreen() ? 30 : 25);
		pinyinSize = anUtils.isShortScreen() ? 8 : (anUtils.isVeryTallScreen() ? 13 : 12);
		memoSize = anUtils.isShortScreen() ? 10 : (anUtils.isVeryTallScreen() ? 15 : 14);
		
		// The script file is chosen by this view's pageName, not by the page; the index only
		// selects which "Page<index>" section is drawn.
		String script = anUtils.resourcePath + String.format("%s_script.txt", pageName);
		
		// Without a script the bare background image is returned, and the size defaults above stay
		// in the fields.
		if (FileCls.fileExists(script)) {
			loadConfig(script, "AndroidUI");
			drawPage(bitmap, script, index);
		}
		
		return bitmap;
	}
	
	/**
	 * Turns a space-separated pinyin line into fixed columns: each syllable is left-justified to
	 * six characters and "-" becomes nine spaces, so "ni - hao" gives "ni    ", nine spaces, then
	 * "hao   ".
	 */
	String formatPinyinLine(String line) {
		String[] list = StrCls.splitKeepingTrailing(line, " ");
		int count = list.length;
		String ret = "";
		for (int i = 0; i < count; i++) {
			if (list[i].equals("-")) {
				ret = ret + "         ";
			} else {
				ret = ret + String.format("%-6s", list[i]);
			}
		}
		return ret;		
	}

	/**
	 * Takes the even tokens of a pinyin/character pair line, formatted as in formatPinyinLine; "ni
	 * 你 hao 好" yields "ni    hao   ". An unpaired last token is dropped because the loop runs
	 * count/2 times.
	 */
	String formatPinyinKeys(String line) {
		String[] list = StrCls.splitKeepingTrailing(line, " ");
		int count = list.length;
		String ret = "";
		for (int i = 0; i < count/2; i++) {
			if (list[i * 2].equals("-")) {
				ret = ret + "         ";
			} else {
				ret = ret + String.format("%-6s", list[i * 2]);
			}
		}
		return ret;		
	}

	/**
	 * Takes the odd tokens of the same pair line, each followed by one space, so "ni 你 hao 好"
	 * gives "你 好 "; a "-" in a text slot becomes nine spaces.
	 */
	String getText(String line) {
		String[] list = StrCls.splitKeepingTrailing(line, " ");
		int count = list.length;
		String ret = "";
		for (int i = 0; i < count/2; i++) {
			if (list[i * 2 + 1].equals("-")) {
				ret = ret + "         ";
			} else {
				ret = ret + String.format("%s ", list[i * 2 + 1]);
			}
		}
		return ret;		
	}

	
	/**
	 * Picks the value at index part from a comma-separated script value such as "10,18,14", so
	 * screenIndex 1 reads 18. The value comes from database.getScriptValue under section and key,
	 * not from filePath. A missing key, an out-of-range part or text that does not parse falls
	 * back to defaultValue.
	 */
	int readScaledSetting(String filePath, String section, String key, int part, int defaultValue) {
		String val = database.getScriptValue(section, key, "");
			
		String[] list = StrCls.splitPadded(val, ",", 3);
			
		int count = list.length;
		if (count == 1) {
			StrCls.parseIntOrDefault(val, defaultValue);
		}
		
		int res;
		
		if (part >= 0 && part < count)
			res = StrCls.parseIntOrDefault(list[part], Integer.MIN_VALUE);
		else
			res = Integer.MIN_VALUE;

		// A value read is scaled by screenWidth/640 and then doubled. On a 1280-wide screen a
		// value of 20 becomes 80. The default is returned as it is, so a missing key keeps the
		// size already in the field.
		return res == Integer.MIN_VALUE ? defaultValue : (int)(scale * res * 2);
	}
	
	/**
	 * Loads the image from BaseDB.dataDir, decoded for w by h, and draws it at the page's screen
	 * offset.
	 */
	void drawImage(String path, float x, float y, float w, float h, Canvas canvas) {
		Bitmap bitmap = loadBitmapPreferFile(BaseDB.dataDir + path, path, w, h);
		drawBitmap(canvas, bitmap, ScreenSize.offsetX, ScreenSize.offsetY);
	}
	
	/**
	 * The draw helpers take x as the centre and pass x - width/2 as the left edge; height is not
	 * used. They set the shared boldText flag before each call, so titles and body text are bold
	 * and pinyin is not.
	 */
	void drawTitle(String text, float x, float y, float width, float height, Canvas canvas) {
		boldText = true;
		drawText(text, canvas, x - width / 2, y, width, titleColor, titleSize, 0);				

	}
	
	void drawText(String text, float x, float y, float width, float height, Canvas canvas) {
		boldText = true;
		drawText(text, canvas, x - width / 2, y, width, textColor, bodyTextSize, 0);				
	}

	void drawPinyin(String text, float x, float y, float width, float height, Canvas canvas) {
		boldText = false;				
		drawText(text, canvas, x - width / 2, y, width, pinyinColor, pinyinSize, 0);
	}	

	
	/**
	 * Breaks text greedily by character width, measured with a sans-serif Paint at textSize. When
	 * a character pushes the running width past width, the text before it becomes a line and that
	 * character starts the next; with width 100 and 30-pixel characters, lines hold three. An
	 * empty string yields an empty list.
	 */
	List<String> wrapText(String text, int width, int textSize) {
		List<String> res = new ArrayList<String>();
		
		Paint pt = new Paint();
		pt.setTextSize(textSize);    
		pt.setTypeface(Typeface.SANS_SERIF);		

        int strLen = text.length();
        float[] widths = new float[strLen];
        pt.getTextWidths(text, widths);
        float lineWidth = 0;
        int lastPos = 0;
        for (int i = 0; i < strLen; i++) {
        	lineWidth += widths[i];
        	if (lineWidth > width) {
        		res.add(text.substring(lastPos, i));
        		lineWidth = widths[i];
        		lastPos = i;
        	}
        }
        
        if (lineWidth > 0) {
        	res.add(text.substring(lastPos, strLen));
        }
		return res;
	}
	
	
	/**
	 * Draws memo text in black from y downward, with its left edge at x - width/2, wrapping each
	 * CRLF-separated line to width at memoSize.
	 */
	void drawMemo(String text, float x, float y, float width, float height, Canvas canvas) {
		boldText = false;				
		ellipsize = false;
		
		if (StrCls.isEmpty(text))
			return;
		
		float left = x - width / 2;
		
		String[] lines = StrCls.splitKeepingTrailing(text, "\r\n");
		
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			
			List<String> texts = wrapText(line, (int)width, memoSize);
			for (int j = 0; j < texts.size(); j++) {
				// Wrapped lines step down by memoSize + 5 pixels. y moves past each source line, so
				// lines split on CRLF follow one another.
				float y2 = y + memoSize / 2 + (memoSize + 5) * j;
				drawText(texts.get(j), canvas, left, y2, ScreenSize.width, Color.BLACK, memoSize, -1);				
			}			
			// An empty source line still advances one step through Math.max, so blank lines keep
			// their space.
			y += (memoSize + 5) * Math.max(texts.size(), 1);
		}
		
	}	

	/**
	 * Each read uses the current field as its default, so keys absent from section leave earlier
	 * values in place and a SetUI line can override only some sizes.
	 */
	void loadConfig(String fileName, String section) {
		scriptPath = fileName;
		isEncrypted = FileCls.readIniBool(scriptPath, "System", "Enc", true);

		rowHeight = readScaledSetting(scriptPath, section, "RowHeight", screenIndex, rowHeight);
		titleSize = readScaledSetting(scriptPath, section, "TitleSize", screenIndex, titleSize);
		bodyTextSize = readScaledSetting(scriptPath, section, "TextSize", screenIndex, bodyTextSize);
		pinyinSize = readScaledSetting(scriptPath, section, "PinyinSize", screenIndex, pinyinSize);
		memoSize = readScaledSetting(scriptPath, section, "MemoSize", screenIndex, memoSize);
		textOffset = readScaledSetting(scriptPath, section, "textOffset", screenIndex, textOffset);
		pyOffset = readScaledSetting(scriptPath, section, "pyOffset", screenIndex, pyOffset);
	}
	

	void drawPage(Bitmap bitmap, String scriptFile, int index) {
		
		// Fallback sizes are applied once, before the script lines are drawn.
		if (titleSize <= 0) {
			titleSize = 35;
		}

		if (bodyTextSize <= 0) {
			bodyTextSize = 30;
		}

		if (pinyinSize <= 0) {
			pinyinSize = 13;
		}

		if (memoSize <= 0) {
			memoSize = 15;
		}

		if (rowHeight <= 0) {
			rowHeight = 40;
		}

		// Init color
		titleColor = Color.BLACK;
		textColor = 0xFFA52A2A;
		pinyinColor = Color.BLACK;
		
		Canvas canvas = new Canvas(bitmap);
	
		// Read content from database
		List<String> list = new ArrayList<String>();
		// getScriptLines fills list and returns the count the loop runs over.
		int row = database.getScriptLines(String.format("Page%d", index), list);
		
		// Draw text body
		int id = 0;
		// id counts the rows used so far; each drawn entry sits at y = 30 + rowHeight * id, so
		// with rowHeight 28 the entry at id 2 is drawn at 86.
		for (int i = 0; i < row; i++) {
			String line = list.get(i);
			
			// Lines that are empty or contain "//" anywhere are skipped and take no row.
			if (StrCls.isEmpty(line) || StrCls.contains(line, "//"))
				continue;
			
			// Padding to ten fields lets optional fields, such as the pinyin shift in parts[2], be
			// read without a length check.
			String[] parts = StrCls.splitPadded(line, "|", 10);
			float y = 30 + rowHeight * id;
			
			if (StrCls.compareIgnoreCase(parts[0], "Text") == 0) {
				String val = parts[1];
				
				if (isEncrypted)
					val = StrCls.decryptText(val, "");
				
				drawText(val, ScreenSize.width / 2.0F + textOffset, y, ScreenSize.width, rowHeight, canvas);
			}
			else if (StrCls.compareIgnoreCase(parts[0], "Pinyin") == 0) {
				String val = parts[1];
				
				if (isEncrypted)
					val = StrCls.decryptText(val, "");
				
				val = formatPinyinLine(val);
				// parts[2] gives a per-line pinyin shift; if it does not parse, pyOffset is used.
				int pof = StrCls.parseIntOrDefault(parts[2], pyOffset);
				
				drawPinyin(val, ScreenSize.width / 2.0F + textOffset + pof, y, ScreenSize.width, rowHeight, canvas);								
			}
			else if (StrCls.compareIgnoreCase(parts[0], "Title") == 0) {
				String val = parts[1];
				
				if (isEncrypted)
					val = StrCls.decryptText(val, "");
				
				drawTitle(val, ScreenSize.width / 2.0F, y, ScreenSize.width, rowHeight, canvas);								
			}
			else if (StrCls.compareIgnoreCase(parts[0], "Memo") == 0) {
				// A memo of rows rows is centred by moving y down by half the extra rows; 3 rows
				// at rowHeight 28 move it 28 pixels. id grows by rows - 1 here and by 1 at the
				// end, so the memo uses rows rows in all.
				int rows = StrCls.parseIntOrDefault(parts[1], 1);
				
				y += (rows - 1) * rowHeight / 2;
				
				String val = parts[2];
				
				if (isEncrypted)
					val = StrCls.decryptText(val, "");
				
				// "<br>" in the script marks a line break for drawMemo.
				val = val.replaceAll("<br>", "\r\n");
				
				drawMemo(val, ScreenSize.width / 2.0F, y, ScreenSize.width - 100, rows * rowHeight, canvas);				
				id += (rows - 1);
			}
			else if (StrCls.compareIgnoreCase(parts[0], "PyText") == 0) {
				// draw pinyin row and text row
				String pyText = parts[1];			
				
				if (isEncrypted)
					pyText = StrCls.decryptText(pyText, "");

				// One PyText entry takes two rows: the pinyin keys at y and the characters one
				// rowHeight below, with id bumped here and again at the end.
				String val = formatPinyinKeys(pyText);
				int pof = StrCls.parseIntOrDefault(parts[2], pyOffset);
				
				drawPinyin(val, ScreenSize.width / 2.0F + textOffset + pof, y, ScreenSize.width, rowHeight, canvas);
				id++;
				val = getText(pyText);
				
				drawText(val, ScreenSize.width / 2.0F + textOffset, y + rowHeight, ScreenSize.width, rowHeight, canvas);
			}
			else if (StrCls.compareIgnoreCase(parts[0], "Image") == 0) {          // Image
				String path = parts[1];			
				
				// rect is "x,y,w,h"; missing or unparsable numbers become 0.
				String[] rect = StrCls.splitPadded(parts[2], ",", 4);
				int x1 = StrCls.parseIntOrZero(rect[0]);
				int y1 = StrCls.parseIntOrZero(rect[1]);
				int w = StrCls.parseIntOrZero(rect[2]);
				int h = StrCls.parseIntOrZero(rect[3]);
				
				drawImage(path, x1, y1, w, h, canvas);
				// Images do not advance id, so the following lines are placed as if the image were
				// absent.
				continue;
			}
			else if (StrCls.compareIgnoreCase(parts[0], "SetUI") == 0) {          // SetUI		
				// From this line on, sizes come from another section of the script; the line
				// itself takes no row.
				loadConfig(scriptFile, parts[1]);		
				continue;
			}
			else if (StrCls.compareIgnoreCase(parts[0], "None") == 0) {          // None	
				// None leaves an empty row.
				id++;				
				continue;
			}
			else {
				// Unknown entries take no row
				continue;
			}
			
			id++;
		}

	}

}
