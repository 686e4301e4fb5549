/*
 * Builds a static membership-level screen entirely in the constructor from the account and config
 * held in the shared local database. It lays out, top to bottom, a level banner (or the level name
 * for level 0), a growth progress bar, next-level text, validity, discount and commission labels,
 * a separator, a benefits image and a configurable explanation text. Agents also get an
 * agent-center button. The two click listeners only build a URL and hand it to sendAppMessage. The
 * database field is filled by its initializer after super() returns, so the constructor body can
 * use it.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.KEY_VALUE_INFO;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LevelDialog extends BaseDialog {

	List<KEY_VALUE_INFO> levelItems=new ArrayList<KEY_VALUE_INFO>();
	
	public LevelDialog(Context context, Resources r, Handler h, CGRect rcDialog) {
		super(context, r, h, rcDialog);


		// Keeps a 640-wide design space with the screen's aspect ratio, e.g. bounds 1080x1920 give
		// a design height of 640*1920/1080 = 1137.
		setDesignSize(640, (int)(bounds.height*640.0F/bounds.width));
		
		addFullImage("word_back.png");
		
		int levelImageHeight=isNarrowScreen()?90:224;
		int levelOffset=isNarrowScreen()?0:60;
		// Baseline for the rows below the banner: 90 on narrow screens, 224-60 = 164 otherwise.
		int levelTop=levelImageHeight-levelOffset;

		int level=database.account.level;
		if (level>=1){
			String levelbg=isNarrowScreen()?String.format("level%d_ipad.jpg",level):String.format("level%d_iphone.jpg",level);
			// Positions appear to be centers, so y = height/2 - offset places the banner's top
			// edge at -offset.
			addPicture(levelbg, origin.x, levelImageHeight/2-levelOffset, 640, levelImageHeight);
		} else {
			addLabel(database.getMemberLevelName(level), makeCellRect(origin.x, isNarrowScreen()?30:60, 360, 30), Color.BLACK, isNarrowScreen()?18:24, 0);
		}
		addBackHomeButton();
		
		if (database.isAgent()){
			if(isNarrowScreen()){
				addButton("代理中心", bounds.getRight()-50, 30, 80, 40, "colorbutton_n.png", "colorbutton_n.png", agentCenterListener);
			} else {
				addButton("代理中心", bounds.getRight()-70, 50, 130, 60, "colorbutton_n.png", "colorbutton_n.png", agentCenterListener);
			}
		}
		int top=levelTop-(isNarrowScreen()?15:45);
		

		//添加标签
		String s=(database.account.growthMax==0)?"":String.format("成长值:%d/%d", database.account.growth,database.account.growthMax);
		
		fsLabel growthLabel=addLabel(s,makeCellRect(origin.x, top-3, 400, 30),Color.BLACK,(isNarrowScreen()?7:12),0);
		if (level>0) growthLabel.textColor=Color.WHITE;
		
		//1.显示成长值
		top=levelTop-(isNarrowScreen()?10:30);
		addPicture("blue_color.png", origin.x, top, 640, isNarrowScreen()?2:4);
		// Percentage with integer truncation, then scaled to 640, e.g. growth 30 of 120 gives 25%
		// and 160 units; at the top level the bar is full width.
		int barWidth=database.account.growthMax==0? 100:(database.account.growth*100/database.account.growthMax);
		barWidth=barWidth*640/100;
		if (barWidth>0){
			// Centered at barWidth/2, so the filled part starts at the left edge; a zero width
			// adds no picture.
			addPicture("blue_line.png", barWidth/2, top, barWidth, isNarrowScreen()?2:4);
		}
		
		top=levelTop-(isNarrowScreen()?5:15);
		// Starts with the growth text but is always overwritten by one of the two branches below.
		fsLabel nextLevelLabel=addLabel(s,makeCellRect(origin.x, top, 600, 30),Color.BLACK,(isNarrowScreen()?7:12),0);
		if (level>0) nextLevelLabel.textColor=Color.WHITE;
		if (database.account.growthMax==0){
			nextLevelLabel.text="您已到达最高会员等级";
		} else {
			nextLevelLabel.text=String.format("下一等级:%s(扫码购买%s，推荐佣金%d%%)",database.getMemberLevelName(level+1),database.getDiscountText(level+1, ""),database.getDiscountAmount(level+1));
		}
		
		//2.显示等级有效期和成长值
		top=levelTop+(isNarrowScreen()?12:30);
		int nFontSize=isNarrowScreen()?14:20;
		// Level 0 shows an unlimited validity; the extra validYear argument is ignored by that
		// format.
		s=(database.account.level==0)?
			String.format("等级有效期：无期限", database.account.validYear):
			String.format("等级有效期：%d-12-31", database.account.validYear)
			;
	
		addLabel(s, CGRectMake(50, top, 350,30), Color.BLACK, nFontSize, Color.WHITE);
		s=String.format("成长值：%d", database.account.growth);
		
		addLabel(s, CGRectMake(400, top, 350,30), Color.BLACK, nFontSize, Color.WHITE);
				
		top=levelTop+(isNarrowScreen()?45:90);

		String discountText=database.getDiscountText(level,database.account.referrer);
		String discountShown=StrCls.isEmpty(discountText)?"无":discountText;
		addLabel("扫码购买折扣："+discountShown, CGRectMake(50, top, 350, 30), Color.BLACK, nFontSize, Color.WHITE);
		//添加推荐佣金信息
		int commissionPercent=database.getDiscountAmount(level);
				
		s=(commissionPercent==0)?"推荐佣金：无":String.format("推荐佣金：%d%%", commissionPercent);
		
		addLabel(s, CGRectMake(400, top, 350, 30), Color.BLACK,nFontSize, Color.WHITE);

		//添加分割线
		top=levelTop+(isNarrowScreen()?90:150);
		addPicture("blue_line.png", origin.x, top, 640, 5);
		
		int levelRightHeight=isNarrowScreen()?196:518;
		// Converts the separator's top into the image's center so that the image's top edge sits
		// 10 units below it.
		int imageTop=levelRightHeight/2+top+10;
		if (isNarrowScreen()){
			addResourceImage("levelright_ipad.jpg", origin.x, imageTop, 620, levelRightHeight);
		} else {
			addResourceImage("levelright_iphone.jpg", origin.x, imageTop, 620, levelRightHeight);
		}
		
		

		addHighlightButton("点击查看详细的推荐说明",origin.x, bounds.getBottom()-50, 400, 40,introduceListener);
		

		//说明文字占用分割线图片下方到底部按钮之间的高度
		top=bounds.getBottom()-top-levelRightHeight-20-50;

		s="        会员等级越高自己购买时折扣越多，推荐给他人下载并填写您的推荐码注册成为会员，可以获得其购买交易的佣金分成，自己的会员等级越高佣金分成比例越高。\r\n"+
			  "        您可以把APP下载二维码和您的推荐码发到微信群，朋友圈，微博中，也可以放入抖音，快手等短视频中，只要别人下载并填写您的推荐码注册成为会员您就有希望不断获得佣金分成收益。";
		// Server config text, if present, replaces the built-in explanation.
		s=database.getTextConfig("Level_Android", s);
		// Centers the text block in that remaining height, 60 units above the bottom.
		addEdit(s, origin.x, bounds.getBottom()-top/2-50-10, 620, top);
		
	}
	
	fsListView listView;
	
	View.OnClickListener introduceListener = new View.OnClickListener() {
				
		@Override
		public void onClick(View view) {
			try {
				String url=database.getMainConfig("Recommend","Introduce","");
				
				sendAppMessage(url);
			} catch (Exception e) {
				e.printStackTrace();
			}  
		}
	};

	
	View.OnClickListener agentCenterListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				String url=database.getMainConfig("Recommend","AgentCenter","http://203.0.113.10:37090/web/user/agent.php");
				// The account name, referral code and token are URL-encoded and appended after
				// "?", so the configured URL is expected to carry no query of its own.
				String userInfo=String.format("?accountname=%s&recommendcode=%s&token=%s",URLEncoder.encode(database.account.accountName,"UTF-8"),URLEncoder.encode(database.account.referralCode,"UTF-8"),URLEncoder.encode(database.account.token,"UTF-8"));
				url=url+userInfo;
				sendAppMessage(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


    SyncClient syncClient=GlobalCache.syncClient;
    LocalDatabase database=GlobalCache.localDb;
	KeyData keyData=GlobalCache.keyData;
	DebugCls debugLog = GlobalCache.debugLog;

	int unusedCount;
}
