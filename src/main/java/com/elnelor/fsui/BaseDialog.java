/*
 * Provides a base class for full-surface dialogs drawn on a canvas and driven by a
 * BaseSurfaceView, which stacks dialogs through pushDialog and popDialog. Child views are laid out
 * in a fixed design coordinate space, set by setDesignSize, and mapped to screen rectangles by
 * scaleX, scaleY and the localBounds offset. Input, messages and drawing walk the children list,
 * with the last-added child treated as topmost for hit testing. A timed wait overlay blocks key
 * and touch-down/up input until it expires. The class also offers helpers for system alerts,
 * handler messages, a log view and a keyboard shared by every dialog.
 */
package com.elnelor.fsui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;

import java.util.ArrayList;
import java.util.List;

// 对话框基类
public class BaseDialog extends fsItemView  {
    // 获得的缩放比例
    public float scaleX;
    /**
     * Ratio of screen size to design size, recomputed by setDesignSize and setLocalBounds; 1.0
     * until one of them runs.
     */
    public float scaleY;
    /**
     * When true, makeCellRect treats its position as the cell's centre rather than its top-left
     * corner.
     */
    public boolean centered;
    protected Context context;
    // 应用程序资源
    public Resources resources;
    // UI消息处理器
    public Handler handler;
    // 小号字体
    public static int smallTextSize = 16;
    // 中号字体
    public static int mediumTextSize = 24;
    // 大号字体
    public static int largeTextSize = 32;
    /**
     * Static, so one keyboard created by initKeyBoard serves every dialog instance.
     */
    public static fsKeyBoard keyBoard = null;
    public BaseSurfaceView surfaceView;
    fsImage waitImage;
    public fsLabel waitLabel;
    fsItemView itemParent;
    /**
     * Set by showDialog on the dialog being shown, pointing back to the dialog that opened it.
     */
    BaseDialog parentDialog;
    fsEdit logEdit = null;
    /**
     * Holds every appended log line; only the newest ones are rendered into logEdit.
     */
    List<String> logLines = new ArrayList<String>();
    /**
     * Written by showDialog from its keep argument for the dialog being pushed.
     */
    public boolean keepBackground = true;
    // 启用日志编辑框
    public boolean logEnabled = false;
    // 等待显示的开始时间
    long waitStartTime = 0;
    /**
     * Lifetime of the wait overlay in seconds, compared against waitStartTime by onDraw and
     * isWaiting.
     */
    int waitSeconds = 30;
    /**
     * Time of the last confirm box shown, used to drop repeat requests within one second.
     */
    long lastConfirmTime = 0;
    /**
     * Index in children of the single-line edit that last took a touch; -1 means none.
     */
    int focusedIndex = -1;
    public boolean closeOnBack = false;
    // 只发送返回消息，而不自己关闭
    public boolean messageOnly = false;

    public BaseDialog(Context context, Resources resources, Handler handler, CGRect localBounds) {
        super(localBounds, context);
        this.context = context;
        this.resources = resources;
        this.handler = handler;
        this.localBounds = localBounds;
        scaleX =  1.0f;
        scaleY = 1.0f;
        centered = true;
    }

    /**
     * Shared listener that closes this dialog, used by addBackHomeButton; errors are printed and
     * not rethrown.
     */
    protected View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                closeDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 添加全屏后的背景图片
     * @param imagePath 图片文件路径
     */
    public void addFullImage(String imagePath) {
        addImage(imagePath, new CGRect(0, 0, localBounds.width, localBounds.height));
    }

    /**
     * 添加全屏后的背景图片
     * @param imagePath 图片文件路径
     */
    public void addScreenImage(String imagePath) {
        // Passes the design centre and full design size; because makeCellRect treats the position
        // as a centre when centered is true, the image then covers the whole design area.
        addImageFile(imagePath, bounds.getWidth() / 2, bounds.getHeight() / 2,
                bounds.getWidth(), bounds.getHeight());
    }

    public CGRect CGRectMake(int x, int y, int cx, int cy) {
        // Maps a top-left corner and size from design units to screen units. With localBounds.left
        // 0 and scaleX 2, x 10 and cx 50 give left 20 and width 100.
        return new CGRect(localBounds.left + scaleX * x, localBounds.top + scaleY * y,
                scaleX * cx, scaleY * cy);
    }

    public CGRect CGRectMake(float x, float y, float cx, float cy) {
        return new CGRect(localBounds.left + scaleX * x, localBounds.top + scaleY * y,
                scaleX * cx, scaleY * cy);
    }

    public CGRect makeCellRect(int pos_x, int pos_y, int size_x, int size_y) {
        // Example with scale 2 and offset 0: pos_x 100 and size_x 40 give left 2*(100-20) = 160
        // and width 80. size_x/2 is integer division, so an odd size such as 41 uses 20.
        if (centered) {
            return new CGRect(localBounds.left + scaleX * (pos_x - size_x / 2),
                    localBounds.top + scaleY * (pos_y - size_y / 2),
                    scaleX * size_x, scaleY * size_y);
        }
        return new CGRect(localBounds.left + scaleX * pos_x, localBounds.top + scaleY * pos_y,
                scaleX * size_x, scaleY * size_y);
    }

    public CGRect makeCellRect(float pos_x, float pos_y, float size_x, float size_y) {
        // Fractions are truncated before mapping, so 10.9 is used as 10.
        return makeCellRect((int) pos_x, (int) pos_y, (int) size_x, (int) size_y);
    }

    public CGPoint toLogicalPoint(float x, float y) {
        // Inverse of the CGRectMake mapping: subtracts the screen offset and divides by the scale
        // to recover design coordinates.
        return new CGPoint((x - localBounds.left) / scaleX, (y - localBounds.top) / scaleY);
    }

    public float scaleXValue(float x) {
        return x * scaleX;
    }

    public float scaleYValue(float y) {
        return y * scaleY;
    }

    public void setDesignSize(int designWidth, int designHeight) {
        // Example: localBounds 1280 wide with design width 640 gives scaleX 2. Must run before
        // children are laid out, since makeCellRect and CGRectMake read the scale at call time.
        scaleX = localBounds.width / designWidth;
        scaleY = localBounds.height / designHeight;
        bounds = new CGRect(0, 0, designWidth, designHeight);
        // origin becomes the design centre, which the wait overlay and message views use as their
        // centre position.
        origin = bounds.center;
        if (logEdit != null)
            logEdit.setBounds(CGRectMake(0, 0, 640, 300));
    }

    public void setLocalBounds(CGRect localBounds) {
        this.localBounds = localBounds;
        // Keeps the existing design size in bounds and only rescales, so bounds must already have
        // a nonzero width and height.
        scaleX = this.localBounds.width / this.bounds.width;
        scaleY = this.localBounds.height / this.bounds.height;
    }

    // 处理视图的可见性
    private void updateVisibility() {
        try {
            // Walks from the topmost child down, tracking one covering rectangle. A visible child
            // lying entirely inside the current rectangle is marked unfocusable and is not drawn
            // by onDraw.
            if (children.size() == 0) return;
            // Starts as an inverted rectangle (left at the right edge, top at the bottom), so no
            // child can lie inside it and the first visible child overlapping the dialog becomes
            // the covering rectangle.
            float curLeft = localBounds.right, curTop = localBounds.bottom;
            float curRight = localBounds.left, curBottom = localBounds.top;
            for (int i = children.size() - 1; i >= 0; i--) {
                fsView view = children.get(i);
                if (!view.visible) {
                    view.focusable = false;
                    continue;
                }
                if (view.localBounds.left >= curLeft && view.localBounds.top >= curTop
                        && view.localBounds.right <= curRight
                        && view.localBounds.bottom <= curBottom) {
                    view.focusable = false;
                    continue;
                }
                view.focusable = true;
                // The covering rectangle is replaced only by a child that strictly encloses it on
                // all four sides. Example: a 0,0,800,600 child on top of an 800x600 dialog becomes
                // the rectangle, and every child inside it below is then skipped.
                if (view.localBounds.left < curLeft && view.localBounds.top < curTop
                        && view.localBounds.right > curRight
                        && view.localBounds.bottom > curBottom) {
                    curLeft = view.localBounds.left;
                    curTop = view.localBounds.top;
                    curRight = view.localBounds.right;
                    curBottom = view.localBounds.bottom;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible) return;
        try {
            long now = System.currentTimeMillis();
            // The wait overlay expires here during drawing; waitSeconds*1000 turns seconds into
            // milliseconds, so 30 gives 30000.
            if (waitStartTime > 0 && now - waitStartTime > waitSeconds * 1000)
                hideWaitMessage();
            canvas.drawColor(Color.WHITE);
            // Must run before the draw loop, because only children marked focusable are drawn.
            updateVisibility();
            for (int i = 0; i < children.size(); i++) {
                fsView view = children.get(i);
                // A child flagged as selected is taken out of the list, and the loop ends for this
                // frame.
                if (view.selected) {
                    children.remove(i);
                    break;
                }
                if (view.focusable)
                    view.onDraw(canvas);
            }
            // The wait overlay and log view are drawn after all children, so they appear on top.
            if (waitImage != null)
                waitImage.onDraw(canvas);
            if (waitLabel != null)
                waitLabel.onDraw(canvas);
            if (logEdit != null)
                logEdit.onDraw(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 消息处理函数
     * @param message 消息代码
     * @param object 参数
     * @return 是否已处理此消息
     */
    @Override
    public boolean onMessage(int message, String object) {
        if (!visible) return false;
        // Offers the message to children from topmost down; the first one that returns true stops
        // the walk. Hidden and pressed children are skipped.
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            if (view.visible && !view.pressed) {
                if (view.onMessage(message, object))
                    return true;
            }
        }
        return false;
    }

    public void appendLog(String log) {
        if (!logEnabled) return;
        try {
            logLines.add(log);
            log = "";
            // Builds the text newest line first. The break stops once 50 lines have been added,
            // so at most the newest 50 lines appear. logLines itself keeps growing without limit.
            for (int i = logLines.size() - 1; i >= 0; i--) {
                log = log + "\n" + logLines.get(i);
                if (logLines.size() - i >= 50) break;
            }
            // The log edit is created lazily on the first log line, sized 640x800 in design units.
            if (logEnabled && logEdit == null) {
                logEdit = new fsEdit(CGRectMake(0, 0, 640, 800), context, "", null);
                logEdit.multiLine = true;
            }
            if (logEdit != null) logEdit.setText(log);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!visible) return false;
        // While the wait overlay is active, key input is ignored entirely, including the back key.
        if (isWaiting()) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            if (view.visible && !view.pressed) {
                if (view.onKeyDown(keyCode, event))
                    return true;
            }
        }
        // Back closes the dialog only when no child has consumed the key first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        if (!visible) return false;
        if (isWaiting()) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            if (view.visible && !view.pressed && view.bounds.contains(x, y)) {
                // A single-line child taking a touch is treated as an fsEdit and connected to the
                // shared keyboard. The previously focused edit gets readOnly false, and this one
                // gets readOnly true.
                if (view.singleLine) {
                    if (focusedIndex >= 0 && focusedIndex != i)
                        children.get(focusedIndex).readOnly = false;
                    view.readOnly = true;
                    fsEdit edit = (fsEdit) view;
                    edit.keyBoard = keyBoard;
                    keyBoard.setKeyListener(edit.keyBoardListener);
                    focusedIndex = i;
                }
                if (view.onTouchDown(x, y))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        if (!visible) return false;
        // As in onTouchDown, touch-up is ignored while the wait overlay is active. onTouchMove has
        // no such check.
        if (isWaiting()) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            if (view.visible && !view.pressed && view.bounds.contains(x, y)) {
                if (view.onTouchUp(x, y)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchMove(int x, int y) {
        if (!visible) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            if (view.visible && !view.pressed) {
                // The child that accepts the move gets setUserData(normalState), and so does every
                // visible, unpressed child below it. Children above that did not accept it
                // received the same call as they were passed.
                if (view.bounds.contains(x, y) && view.onTouchMove(x, y)) {
                    for (int j = i - 1; j >= 0; j--)
                        children.get(j).setUserData(normalState);
                    return true;
                }
                else
                    view.setUserData(normalState);
            }
        }
        return false;
    }

    public void onHook() {
    }

    public void setItemView(fsItemView itemView) {
        itemParent = itemView;
    }

    public void clearItemView() {
        itemParent = null;
    }

    @Override
    public void addView(fsView view) {
        // While an item view is set, new children go into it instead of this dialog; clearItemView
        // restores normal adding.
        if (itemParent == null)
            children.add(view);
        else
            itemParent.addView(view);
    }

    public void startTimer(int delay, boolean repeat,
                           View.OnClickListener clickListener) {
        // The created timer is not kept, so this dialog cannot cancel it afterwards.
        new fsTimer(delay, repeat, clickListener);
    }

    public fsLabel addLabel(String text, CGRect rect, int color,
                            int size, int align, fsItemView view) {
        fsLabel label = new fsLabel(rect);
        label.text = text;
        label.textColor = color;
        label.textSize = size;
        label.style = align;
        // The label is added to the given view rather than to this dialog directly.
        view.addView(label);
        return label;
    }

    public fsLabel addLabel(String text, int pos_x, int pos_y, int size_x, int size_y,
                            int color, int size) {
        // Uses CGRectMake, so pos_x and pos_y are the top-left corner here, not a centre, and the
        // rectangle has zero height.
        return addLabel(text, CGRectMake(pos_x, pos_y, size_x, 0), color, size, -1);
    }

    public fsLabel addSmallLabel(String text, int pos_x, int pos_y, int size_x, int size_y) {
        return addLabel(text, pos_x, pos_y, size_x, size_y, Color.BLACK, smallTextSize);
    }

    public fsLabel addMediumLabel(String text, int pos_x, int pos_y, int size_x, int size_y) {
        return addLabel(text, pos_x, pos_y, size_x, size_y, Color.BLACK, mediumTextSize);
    }

    public fsLabel addLargeLabel(String text, int pos_x, int pos_y, int size_x, int size_y) {
        return addLabel(text, pos_x, pos_y, size_x, size_y, Color.BLACK, largeTextSize);
    }

    /**
     * 显示对话框
     * @param dialog 对话框
     */
    public void showDialog(BaseDialog dialog, boolean keep) {
        dialog.keepBackground = keep;
        // Connects the new dialog to this one and to the same surface view before pushing it, so
        // that its own closeDialog can pop it later. surfaceView must already be set.
        dialog.parentDialog = this;
        dialog.surfaceView = surfaceView;
        surfaceView.pushDialog(dialog);
    }

    /**
     * 关闭对话框
     */
    public void closeDialog() {
        // In message-only mode the dialog stays open and just reports RESULT_CODE_0 to the
        // handler.
        if (messageOnly) {
            sendMessage2(handler, anUtils.RESULT_CODE_0, "");
            return;
        }
        // Flags this dialog as selected, hides the shared keyboard, releases resources and pops
        // this dialog off the surface view's stack.
        selected = true;
        if (keyBoard != null)
            keyBoard.visible = false;
        recycleResources();
        surfaceView.popDialog();
        System.gc();
    }

    public fsImage addPicture(String imagePath, int pos_x, int pos_y, int size_x, int size_y) {
        fsImage image = addImage(imagePath, makeCellRect(pos_x, pos_y, size_x, size_y));
        // The path is also stored on the image after addImage returns it.
        image.imagePath = imagePath;
        return image;
    }

    /**
     * 添加一幅图片
     * @param imagePath 图片路径
     * @param pos_x X坐标
     * @param pos_y Y坐标
     * @param size_x 宽度
     * @param size_y 高度
     * @return 图片对象
     */
    public fsImage addImageFile(String imagePath, int pos_x, int pos_y, int size_x, int size_y) {
        // Position and size go through makeCellRect, so with centered true pos_x and pos_y are the
        // image centre.
        fsImage image = new fsImage(makeCellRect(pos_x, pos_y, size_x, size_y));
        image.loadFromPath(imagePath);
        addView(image);
        return image;
    }

    /**
     * 添加一幅图片
     * @param imageName 图片路径
     * @param pos_x X坐标
     * @param pos_y Y坐标
     * @param size_x 宽度
     * @param size_y 高度
     * @return 图片对象
     */
    public fsImage addResourceImage(String imageName, int pos_x, int pos_y, int size_x, int size_y) {
        fsImage image = new fsImage(makeCellRect(pos_x, pos_y, size_x, size_y));
        // Loads the named image from the resourcePath directory through resources, unlike
        // addImageFile, which loads from a file path.
        image.loadImageFromDir(resources, anUtils.resourcePath, imageName);
        addView(image);
        return image;
    }

    public fsButton addButton(String text, int pos_x, int pos_y, int size_x, int size_y,
                              String image1, String image2, View.OnClickListener clickListener) {
        return addButton(text, makeCellRect(pos_x, pos_y, size_x, size_y),
                image1, image2, clickListener);
    }

    public fsButton addHighlightButton(String text, int pos_x, int pos_y, int size_x, int size_y,
                                       View.OnClickListener clickListener) {
        // Passes empty image names; the button is styled as blue underlined text instead.
        fsButton button = addButton(text, makeCellRect(pos_x, pos_y, size_x, size_y),
                "", "", clickListener);
        button.underlined = true;
        button.textColor = Color.BLUE;
        return button;
    }

    public void showDialog(BaseDialog dialog) {
        showDialog(dialog, true);
    }

    public void removeView(fsView view) {
        // Removes only the first occurrence, matched by identity, not equals; a view that is
        // absent leaves the list unchanged.
        for (int i = 0; i < children.size(); i++) {
            if (view == children.get(i)) {
                children.remove(i);
                break;
            }
        }
    }

    public void showAlert(String message, final View.OnClickListener okClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage(message);
        builder.setPositiveButton("\u786e\u5b9a", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The OK listener is optional and is called with a null View.
                if (okClickListener != null)
                    okClickListener.onClick(null);
            }
        });
        builder.show();
    }

    public void showAlert(String message) {
        showAlert(message, null);
    }

    public void showConfirm(String title, String message, final View.OnClickListener okClickListener,
                            final View.OnClickListener cancelClickListener) {
        // Debounce: a request within 1000 ms of the previous confirm box is silently dropped, and
        // neither listener is called.
        if (System.currentTimeMillis() - lastConfirmTime < 1000)
            return;
        lastConfirmTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("\u786e\u5b9a", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (okClickListener != null)
                    okClickListener.onClick(null);
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (cancelClickListener != null)
                    cancelClickListener.onClick(null);
            }
        });
        builder.show();
    }

    public void showConfirm(String title, String message, String okCaption,
                            final View.OnClickListener okClickListener, String cancelCaption,
                            final View.OnClickListener cancelClickListener) {
        // Same one-second debounce as the other showConfirm, sharing lastConfirmTime, so the two
        // overloads also throttle each other.
        if (System.currentTimeMillis() - lastConfirmTime < 1000)
            return;
        lastConfirmTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okCaption, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (okClickListener != null)
                    okClickListener.onClick(null);
            }
        });
        builder.setNegativeButton(cancelCaption, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (cancelClickListener != null)
                    cancelClickListener.onClick(null);
            }
        });
        builder.show();
    }

    /**
     * 显示一个短暂的等待提示信息
     * @param message 信息内容
     */
    public void showWaitMessage(String message) {
        showWaitMessage(message, 30);
    }

    /**
     * 显示一个很短暂的等待提示信息
     * @param message 信息内容
     */
    public void showBriefWaitMessage(String message) {
        showWaitMessage(message, 1);
    }

    public void showWaitMessage(String message, int seconds) {
        // Restarting with a new duration resets the expiry clock for both isWaiting and onDraw.
        waitSeconds = seconds;
        waitStartTime = System.currentTimeMillis();
        // The image and label are created on the first call only and reused afterwards, centred on
        // origin at 100x60 and 100x30 design units.
        if (waitImage == null) {
            waitImage = addPicture("wait_back.png", origin.x, origin.y, 100, 60);
            waitLabel = addLabel("", makeCellRect(origin.x, origin.y, 100, 30),
                    Color.BLACK, smallTextSize, 0);
            waitLabel.textColor = Color.WHITE;
        }
        // Bounds are recomputed on every call, so the label follows the current origin and scale.
        waitLabel.bounds = makeCellRect(origin.x, origin.y, 100, 30);
        waitLabel.text = message;
        waitLabel.visible = true;
        waitImage.visible = true;
    }

    public void showWaitMessageAt(String message, int seconds, CGRect rect) {
        // Unlike showWaitMessage, this adds a fresh image and label on every call, and the earlier
        // pair stays in children, so it is hidden first.
        hideWaitMessage();
        waitSeconds = seconds;
        waitStartTime = System.currentTimeMillis();
        waitImage = addImage("wait_back.png", rect);
        waitLabel = addLabel("", rect, Color.BLACK, smallTextSize, 0);
        waitLabel.textColor = Color.WHITE;
        waitLabel.text = message;
        waitLabel.visible = true;
        waitImage.visible = true;
    }

    public void hideWaitMessage() {
        // Zero start time makes isWaiting return false, because now minus 0 is far larger than any
        // wait window.
        waitStartTime = 0;
        if (waitImage != null)
            waitImage.visible = false;
        if (waitLabel != null) {
            waitLabel.text = "";
            waitLabel.visible = false;
        }
    }

    public fsMsgView addMessageView(String title, String message,
                                    View.OnClickListener okClickListener,
                                    View.OnClickListener cancelClickListener) {
        // Both views are a 400x300 design-unit box centred on origin; the last flag chooses
        // between message and choice mode.
        fsMsgView msgView = new fsMsgView(makeCellRect(origin.x, origin.y, 400, 300),
                context, scaleX,scaleY, title, message, false);
        msgView.okListener = okClickListener;
        msgView.cancelListener = cancelClickListener;
        addView(msgView);
        return msgView;
    }

    public fsMsgView addChoiceView(String title, String choices,
                                   View.OnClickListener okClickListener,
                                   View.OnClickListener cancelClickListener) {
        fsMsgView msgView = new fsMsgView(makeCellRect(origin.x, origin.y, 400, 300),
                context, scaleX, scaleY, title, choices, true);
        msgView.okListener = okClickListener;
        msgView.cancelListener = cancelClickListener;
        addView(msgView);
        return msgView;
    }

    private boolean isWaiting() {
        long now = System.currentTimeMillis();
        // Example: with waitSeconds 30, input is blocked until 30000 ms after waitStartTime; after
        // hideWaitMessage it is never blocked.
        if (now - waitStartTime > waitSeconds * 1000)
            return false;
        return true;
    }

    // 消息传递
    public void sendMessage(Handler handler, int code, String content) {
        // Wraps the code and text into a new Message and sends it through the given handler;
        // handler must not be null.
        Message msg = new Message();
        msg.what = code;
        msg.obj = content;
        handler.sendMessage(msg);
    }

    /**
     * 发送模块消息给主窗口
     * @param content 信息
     */
    public void sendAppMessage(String content) {
        // Reports to the main window with RESULT_CODE_1; sendSystemMessage uses RESULT_CODE_5
        // instead.
        sendMessage2(handler, anUtils.RESULT_CODE_1, content);
    }

    /**
     * 发送消息给主窗口
     * @param content 信息
     */
    public void sendSystemMessage(String content) {
        sendMessage2(handler, anUtils.RESULT_CODE_5, content);
    }

    public boolean isNarrowScreen() {
        return anUtils.isShortScreen();
    }

    public boolean isTallScreen() {
        return anUtils.isTallScreen();
    }

    /**
     * 增加文本行
     * @param text 显示的文本
     * @param pos_x X坐标
     * @param pos_y Y坐标
     * @param size_x 宽度
     * @param size_y 高度
     * @return 对象
     */

    public fsEdit addEdit(String text, int pos_x, int pos_y, int size_x, int size_y) {
        fsEdit edit = new fsEdit(makeCellRect(pos_x, pos_y, size_x, size_y), context, "", null);
        edit.multiLine = true;
        // Text size is 13 on short screens and 17 otherwise, and the edit is forced to multi-line.
        edit.textSize = anUtils.isShortScreen() ? 13 : 17;
        edit.singleLine = false;
        edit.setText(text);
        addView(edit);
        return edit;
    }

    public void addTitleLabel(String title) {
        // Centred horizontally on origin, with its centre 80 design units from the top.
        addLabel(title, makeCellRect(origin.x, 80, 500, 30),
                Color.BLACK, isNarrowScreen() ? mediumTextSize : largeTextSize, 0);
    }

    public void addNoticeLabel(String text) {
        // The label centre is y/2, so 30 on short screens and 50 otherwise.
        int y = anUtils.isShortScreen() ? 60 : 100;
        addLabel(text, makeCellRect(origin.x, y / 2, 500, 30),
                Color.BLACK, isNarrowScreen() ? smallTextSize : mediumTextSize, 0);
    }

    public fsButton addBackHomeButton() {
        // The button is 60 or 100 units square, centred at half its length, so with centered true
        // its top-left corner sits at the design origin.
        int length = anUtils.isShortScreen() ? 60 : 100;
        return addButton("", length / 2, length / 2, length, length,
                "btn_backhome.png", "btn_backhome.png", closeListener);
    }

    /**
     * 取得带语言前缀的字符串键
     * @param key 标识键
     * @return 带前缀的键
     */
    public String localizeKey(String key) {
        // Prefixes the key with "ch_" or "en_" according to the global language flag.
        if (anUtils.chineseText)
            return "ch_" + key;
        else
            return "en_" + key;
    }

    public boolean isChineseText() {
        return anUtils.chineseText;
    }

    public void initKeyBoard() {
        // Created only once for all dialogs; later calls keep the first keyboard and its size.
        if (keyBoard == null) {
            // Keyboard height is the design width times the rate, placed at the bottom of the
            // design area. Example: width 640 and rate 0.55 give height 352, with its top at
            // bottom minus 352.
            float widthRate = isNarrowScreen() ? 0.35f : 0.55f;
            keyBoard = new fsKeyBoard(context, "key_n.png", "key_p.png",
                    "keysp_n.png", "keysp_p.png", CGRectMake(0, bounds.bottom - bounds.width * widthRate,
                    bounds.width, bounds.width * widthRate));
            keyBoard.detached = true;
        }
    }

}
