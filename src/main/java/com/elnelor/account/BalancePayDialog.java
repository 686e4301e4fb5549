/*
 * Shows a full-screen dialog where a member picks question-bank slots and pays for them from the
 * account balance. The constructor loads products, finds the group code for the current book,
 * builds the labels, check boxes and password field, and then prices the initial selection. Each
 * check-box click toggles that box and calls refreshPriceLabels again. refreshPriceLabels sets
 * discountPrice and payAmount, and buyListener reads both. buyListener checks the balance and
 * password, then sends the check mask and price through syncClient. onMessage handles reply code
 * 248 by storing the new balance and points.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.MsgQueue;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsCheckBox;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsKeyBoard;
import com.elnelor.fsui.fsLabel;
import com.elnelor.struct.PRODUCT_INFO;

import java.util.ArrayList;
import java.util.List;

public class BalancePayDialog extends BaseDialog {
	/**
	 * Fixes the number of slots. Bit i of a check mask maps to checkBoxes[i], so masks use bits 0
	 * to 11.
	 */
	int checkBoxCount = 12;

	fsCheckBox[] checkBoxes = new fsCheckBox[checkBoxCount];
	
	List<PRODUCT_INFO> productList = new ArrayList<PRODUCT_INFO>();
	int productCount;

    /**
     * Set only by refreshPriceLabels. buyListener compares it with the balance.
     */
    float payAmount;									// 需要支付的总金额
    /**
     * Tier price picked by how many boxes are checked. It is sent to the server unchanged, not the
     * discounted payAmount.
     */
    int discountPrice;									// 优惠价格
	fsLabel priceLabel;									// 价格标签
	fsLabel payableLabel;								// 需付款标签
	fsLabel balanceLabel;								// 当前余额标签
	fsLabel pointsLabel;
	fsLabel tipLabel;									// 购买多个年级的提示

	String configName;

	fsEdit passwordEdit;

	MsgQueue messageQueue;

    int unusedCounter;

    SyncClient syncClient = GlobalCache.syncClient;
    LocalDatabase localDatabase = GlobalCache.localDb;
    KeyData keyData = GlobalCache.keyData;
    DebugCls debugCls = GlobalCache.debugLog;

	public BalancePayDialog(Context context, Resources resources,
			Handler handler, CGRect bounds) {
		super(context, resources, handler, bounds);

		// The design width is 640 and the height keeps the screen's aspect ratio. For example,
		// bounds of 1080x1920 give 640*1920/1080 = 1137.
		setDesignSize(640, (int) (this.bounds.height * 640.0f / this.bounds.width));

		addFullImage("word_back.png");

		productCount = localDatabase.loadProductList(productList);

		int buyButtonCX = isNarrowScreen() ? 130 : 210;
		int buyButtonCY = isNarrowScreen() ? 50 : 80;

		// 返回主页
		int CX,CY;
		if (anUtils.isShortScreen()) {
			CX = CY = 60;
		} else {
			CX = CY = 100;
		}

		this.addNoticeLabel("会员余额购买");

		addButton("", CX/2, CY/2, CX, CY, "btn_backhome.png", "btn_backhome.png", backHomeListener);

		if (isNarrowScreen()) {
			addButton("购买记录", this.bounds.getRight() - 50, 30, 80, 40, "colorbutton_n.png", "colorbutton_n.png", purchaseRecordListener);
		} else {
			addButton("购买记录", this.bounds.getRight() - 70, 50, 130, 60, "colorbutton_n.png", "colorbutton_n.png", purchaseRecordListener);
		}

		// 扫描的题库
		this.configName =  localDatabase.findGroupCode(localDatabase.getBookId());
		this.addLabel(localDatabase.getBookCategoryName(this.configName), makeCellRect(this.origin.x, 90, 300, 60), Color.BLACK, 20, 0);
		
		// The ini must be present before loadCheckBoxes reads it from BaseDB.dataDir.
		anUtils.copyRawIfNeeded(configName + ".ini");

		// 购买多个年级的提示
		tipLabel = this.addLabel("余额购买多个年级，需下载安装多个APP，并登录会员即可解锁", makeCellRect(this.origin.x, 120, 640, 60), Color.RED, 15, 0);
		// Stays hidden until refreshPriceLabels finds more than two boxes checked.
		tipLabel.visible = false;

		this.loadCheckBoxes(this.configName);
		
		// 余额购买
		this.priceLabel = this.addLabel("余额购买", makeCellRect(this.origin.x, 250, 640, 50), Color.RED, 25, 0);

        pointsLabel = this.addLabel("", makeCellRect(this.origin.x, 290, 600, 50), Color.BLACK, 16, 0);

		payableLabel = this.addLabel("", makeCellRect(this.origin.x, 340, 500, 50), Color.RED, 32, 0);
        payableLabel.bold = true;

        balanceLabel = this.addLabel("", makeCellRect(this.origin.x, 450, 500, 50), Color.BLUE, 28, 0);
        balanceLabel.bold = true;

		String msgInfo;
		
		msgInfo = "        会员使用余额购买一次性购买的越多，折扣也越多，购买后立即解锁。\r\n";
		msgInfo += "\r\n";
		msgInfo += "        如有问题可联系QQ客服:" + "10000001";
		
		this.addEdit(localDatabase.getTextConfig("BalancePay", msgInfo), this.origin.x, 550, 620, 100);

		this.addLabel("密码", makeCellRect(200, 650, 150, 40), Color.BLACK,
                this.mediumTextSize, Color.WHITE);
		passwordEdit = new fsEdit(makeCellRect(this.origin.x + 50, 650, 300, 60), context, "edit.png", null);
		passwordEdit.masked = true;
		this.addView(passwordEdit);

		this.addButton("购买", this.origin.x, 750, buyButtonCX, buyButtonCY, "button_n.png", "button_n.png", buyListener);

		// Must run after every label exists, because it writes their text. It also sets
		// discountPrice and payAmount before any buy.
		refreshPriceLabels();
		
		// 软键盘
		keyBoard.updateKeyLabels(fsKeyBoard.MODE_SYMBOL);
		keyBoard.visible = false;
		this.addView(keyBoard);
	}

	void loadCheckBoxes(String bookCode) {
		// 创建checkbox，初始时都是选中和隐藏的
		for (int i = 0; i < checkBoxCount; i++) {
			// Lays the boxes out in 4 columns and 3 rows. For example, i=6 gives row 1, column 2,
			// so x=410 and y=180.
			int y = i / 4;
			int x = i % 4;

			checkBoxes[i] = new fsCheckBox(makeCellRect(x * 150 + 110, 120 + 30 + (y * 30), 160, 30), context, "check_n.png", "check_p.png", "", 15);
			// Turning off self-toggling lets checkBoxClickListener do the toggle and recompute the
			// price in one place.
			checkBoxes[i].toggleable = false;
            checkBoxes[i].setChecked(true);
			// The tag stores the slot index, so the shared click listener can find its box.
			checkBoxes[i].setTag(StrCls.intToString(i));
			checkBoxes[i].setOnClick(checkBoxClickListener);
			// Every slot starts hidden and checked. Only slots named by an ini line become
			// visible.
			checkBoxes[i].setHidden(true);
			this.addView(checkBoxes[i]);
		}

		List<String> books = new ArrayList<String>();
		int booksAll = FileCls.readLines(BaseDB.dataDir + bookCode + ".ini", books);

		for (int i = 0; i < booksAll; i++) {
			String strBook = books.get(i);
			
			// Lines of two characters or fewer are skipped, as are lines starting with //.
			if (strBook.length() > 2) {
				if (strBook.length() >= 2) {
					char c1 = strBook.charAt(0);
					char c2 = strBook.charAt(1);
					
					// 以//开头的行直接忽略
					if (c1 == '/' && c2 == '/')
						continue;
				}
				
				String line[] = StrCls.splitPadded(strBook, "|", 10);

				// Field 6 picks the slot and field 2 supplies its caption. A later line with the
				// same index overwrites the earlier caption.
				int index = StrCls.parseIntOrZero(line[6]);
				
				checkBoxes[index].setHidden(false);
				checkBoxes[index].setText(line[2]);
			}
		}
	}

	/**
	 * Takes a comma list where position i feeds slot i. An empty entry hides that slot. This is
	 * the inverse of getCheckBoxesText.
	 */
	void setCheckBoxesFromText(String text) {
		String line[] = StrCls.splitPadded(text, ",", checkBoxCount);

		for (int i = 0; i < checkBoxCount; i++) {
			if (StrCls.isEmpty(line[i])) {
				checkBoxes[i].setHidden(true);
			} else {
				checkBoxes[i].setText(line[i]);
				checkBoxes[i].setHidden(false);
			}
		}
	}
	
	String getCheckBoxesText() {
		String text[] = new String[checkBoxCount];
		
		// Hidden slots give empty strings, so each position in the joined text still matches its
		// slot index.
		for (int i = 0; i < checkBoxCount; i++) {
			if (checkBoxes[i].visible == false) {
				text[i] = "";
			} else {
				text[i] = checkBoxes[i].getText();
			}
		}
		
		return StrCls.join(text, ",", checkBoxCount);
	}

	// 设置复选框选择状态
	void applyCheckMask(int checkMask) {
		// Only visible boxes change. A negative mask checks all of them; otherwise bit i sets box
		// i. The mask is stored under ScanBookCheck as given, including negative values.
		for (int i = 0; i < checkBoxCount; i++) {
			if (checkBoxes[i].visible) {
				if (checkMask < 0) {
					checkBoxes[i].checked = true;
				} else {
					checkBoxes[i].checked = StrCls.isBitSet(checkMask, i);
				}
			}
		}
		
		this.localDatabase.setSystemInt("ScanBookCheck", checkMask);
	}
	
	int getCheckMask() {
		int mask = 0;
		
		for (int i = 0; i < checkBoxCount; i++) {
			// For example, visible checked boxes 0 and 2 give 1 + 4 = 5.
			if (checkBoxes[i].visible && checkBoxes[i].checked) {
				mask = StrCls.setBit(mask, i, 1);
			}
		}
		
		return mask;
	}

	// 获得复选框选中的数量
	int getCheckedCount() {
		int count = 0;
		// Hidden boxes never count, even though they start checked. This count chooses the price
		// tier.
		for (int i = 0; i < checkBoxCount; i++) {
			if (checkBoxes[i].visible) {
				if (checkBoxes[i].checked) {
					count++;
				}
			}
		}

		return count;
	}

	View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The index comes from the tag set in loadCheckBoxes.
			int index = StrCls.parseIntOrZero(v.getTag().toString());
			checkBoxes[index].setChecked(!checkBoxes[index].checked);

			refreshPriceLabels();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hides the soft keyboard and is then passed on to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyBoard.visible = false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Applies a stored or supplied mask, then reprices. Exceptions are printed, not thrown.
	 */
	public void applyMaskAndRefresh(int checkMask) {
		try {
			// 按掩码设置题库checkbox
			this.applyCheckMask(checkMask);
			refreshPriceLabels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	View.OnClickListener backHomeListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				sendMessage2(handler, anUtils.RESULT_CODE_0, "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener purchaseRecordListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				showWaitMessage("请等待...");
				
				// bookSubtitle is set to "buy" before AccountTransDialog is created.
				localDatabase.bookSubtitle = "buy";

		   		AccountTransDialog dlg = new AccountTransDialog(context, resources, handler, localBounds);
           		
    	    	BalancePayDialog.this.showDialog(dlg, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs whether showDialog succeeds or throws, so the wait message is always removed.
			BalancePayDialog.this.hideWaitMessage();
		}
	};

	View.OnClickListener buyListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String password = passwordEdit.getText().trim();
				
				// 余额不足
				float balance = StrCls.parseFloatOrDefault(localDatabase.account.balance, 0);
				// resolvePayable allows a shortfall under 0.5. With a balance of 9.8 and payAmount
				// 10.2, it returns 9.8 and the buy goes ahead. With a balance of 9.6, it returns
				// 10.2 and the alert shows.
				if (balance < resolvePayable(payAmount, balance)) {
					showAlert("您的余额不足");
					return;
				}

				// The password is checked only after the balance. Anything shorter than 4
				// characters is refused without contacting the server.
				if (password.length() == 0) {
					showAlert("请输入会员登录密码");
					return;
				} else if (password.length() < 4) {
					showAlert("密码错误");
					return;
				}
				
				int checkMask = getCheckMask();

				// 购买题库
				syncClient.balanceBuy(password, configName, checkMask, discountPrice, localDatabase.account.referrer, handler);
				
				showWaitMessageAt("请等待...", 20, makeCellRect(origin.x, origin.y, 300, 80));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// 应付金额超出余额不足0.5元时，按当前余额计算
	float resolvePayable(float amount, float balance) {
		// 应付金额小于等于当前余额
		if (amount <= balance)
			return amount;
		else {
			// 差距在0.5元以内，也允许购买
			if (amount < (balance + 0.5f)) {
				// Returning the balance makes the caller's balance < payable test false.
				return balance;
			} else {
				// 差距不小于0.5元，返回应付金额
				return amount;
			}
		}
	}

	void refreshPriceLabels() {
		// The comma list holds one price per checked count, so n checked boxes use strPrice[n-1].
		// For example, 3 boxes use strPrice[2], and an unparseable entry gives 98.
		String strPrice[] = StrCls.splitPadded(localDatabase.getPriceDefaults(configName), ",", 12);
		int count = this.getCheckedCount();
		
		if (count > 0) {
			discountPrice = StrCls.parseIntOrDefault(strPrice[count - 1], 98);
		} else {
			discountPrice = 0;
		}

		// 选中了几个题库，只要超过2个就显示提示
		tipLabel.visible = (count > 2);
		
        int level = localDatabase.account.level;
		String levelName = localDatabase.getMemberLevelName(level);
		String discountText = localDatabase.getDiscountText(level, localDatabase.account.referrer);
		float discount = localDatabase.getDiscountRate(level, localDatabase.account.referrer);

		// Three cases: a tier above 1, a tier of exactly 1 (labelled as the original price), or
		// zero when nothing is checked.
		if (discountPrice > 1) {
			if (level == 0) {
				if (localDatabase.account.referrer.equals("")) {
					payAmount = discountPrice;// 原价
					priceLabel.text = String.format("会员优惠价：%d元 ", discountPrice);
				} else {
					// A level-0 member with a referrer pays 95%. For example, 98 becomes 93.1.
					payAmount = discountPrice * 0.95f;// 9.5折
					priceLabel.text = String.format("优惠价：%d元 + 95折(推荐人:%s)", discountPrice, localDatabase.account.referrer);
				}
			} else {
				// Other levels multiply by the rate from getDiscountRate.
				payAmount = discountPrice * discount;
				priceLabel.text = String.format("%s优惠价：%d元 + %s", levelName, discountPrice, discountText);
			}

			if (!localDatabase.account.userId.equals("")) {
				// Promises 10 points per checked slot. It is shown only when userId is non-empty.
				pointsLabel.text = String.format("购买可获得%d积分（解绑一次设备需要20积分）", count * 10);
			}
		} else if (discountPrice == 1) {
			if (level == 0) {
				if (localDatabase.account.referrer.equals("")) {
					payAmount = discountPrice;// 原价
					priceLabel.text = String.format("原价：%d元 ", discountPrice);
				} else {
					payAmount = discountPrice * 0.95f;// 9.5折
					priceLabel.text = String.format("原价：%d元 + 95折(推荐人:%s)", discountPrice, localDatabase.account.referrer);
				}
			} else {
				payAmount = discountPrice * discount;
				priceLabel.text = String.format("%s优惠价：%d元 + %s", levelName, discountPrice, discountText);
			}

			if (!localDatabase.account.userId.equals("")) {
				pointsLabel.text = String.format("购买可获得%d积分（解绑一次设备需要20积分）", count * 10);
			}
		} else {
			// Nothing is checked, so nothing is payable and the points text is cleared.
			payAmount = 0;
			priceLabel.text = "余额购买";
			pointsLabel.text = "";
		}

		payableLabel.text = String.format("需付款：%.2f 元", payAmount);

		balanceLabel.text = String.format("当前余额：%s 元", localDatabase.account.balance);
    }

	@Override
	public boolean onMessage(int nNo, String strResult) {
		// An empty reply for any message number is treated as a connection failure.
		if (strResult.equals("")) {
			this.hideWaitMessage();

			this.showAlert("连接服务器失败");
			
			return true;
		} else {
			// Reply fields are split on |: 0 is the status, 1 the failure text, 2 the new balance,
			// 3 the points.
			String line[] = StrCls.splitPadded(strResult, "|", 10);
			String result = line[0];

			// Only code 248 is handled here. Other codes, and a 248 success, end by returning
			// false.
			if (nNo == 248) {
				this.hideWaitMessage();

				if (result.equals("fail")) {
					if (line[1].equals("")) {
						showAlert("购买失败");
					} else {
						showAlert(line[1], null);
					}

					return true;
				} else if (result.equals("success")) {
					// 余额
					localDatabase.account.balance = line[2];
					// 积分
					localDatabase.account.points = StrCls.parseIntOrZero(line[3]);

					// The new balance and points are saved before the success alert. Closing that
					// alert goes through closeListener.
					localDatabase.saveAccountInfo();

					showAlert("解锁成功", closeListener);
				} else {
					showAlert("购买失败");

					return true;
				}
			}

			return false;
		}
   	}
}
