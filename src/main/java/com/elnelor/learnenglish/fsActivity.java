/*
 * Activity subclass holding shared UI helpers: placing views created in code inside a
 * ConstraintLayout by dp coordinates, toasts, alert and confirm dialogs, starting activities with
 * two string extras, and a timed progress dialog. All placement helpers end in setViewFrame, which
 * pins a view to the layout's top-left corner with margins. One progress dialog is reused.
 * showProgress stamps a fresh tag and starts an fsTimer with progressHandler. A timeout dismisses
 * the dialog only while that tag is still current, so hideProgress or a later showProgress turns
 * earlier timeouts into no-ops.
 */
package com.elnelor.learnenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;

public class fsActivity  extends AppCompatActivity {

    int getScreenHeightDp(){
        return anUtils.heightDp;
    }
    int getScreenWidthDp(){
        return anUtils.widthDp;
    }
    int getHalfScreenWidthDp(){
        // Integer division rounds down, so a width of 411 dp gives 205.
        return anUtils.widthDp /2;
    }
    int getHalfScreenHeightDp(){
        return anUtils.heightDp /2;
    }
 //坐标点转换，px 转为 dp
    public  CGPoint toPoint(float x, float y){
        // Takes raw pixel coordinates, such as those of a touch event, and converts each axis
        // separately into the dp space used by the other helpers.
        float rx =anUtils.pxToDp(x);
        float ry =anUtils.pxToDp(y);
        return new CGPoint(rx,ry);

    }
    //设置frame方法
    public  void setViewFrame(View view,int left, int top, int width, int height, ConstraintLayout contentView){
        // Margins and sizes here are in pixels; callers holding dp values go through the overload
        // with bDpToPx set to true.
        ConstraintLayout.LayoutParams lp;
        // Only when both width and height are zero does the view keep its current layout params,
        // and so its current size; placeViewAt relies on this to move a view without resizing it.
        if (width==0 && height==0)
            lp = new ConstraintLayout.LayoutParams(view.getLayoutParams());
        else
            lp = new ConstraintLayout.LayoutParams(width, height);
        {
            // Constraining top and left to the parent and using margins as the offset makes the
            // margins act as absolute x and y inside the layout.
            lp.topToTop = contentView.getId();//top 上对齐
            lp.leftToLeft = contentView.getId();//left 左对齐
            lp.topMargin = top;
            lp.leftMargin = left;
            view.setLayoutParams(lp);
            view.requestLayout();
        }

    }
    public  void setViewFrame(View view, int left, int top, int width, int height, ConstraintLayout contentView, boolean bDpToPx){
        // All four values are converted together, so callers must give position and size in the
        // same unit.
        if (bDpToPx==true){
            left = (int)anUtils.dpToPx(left);
            top = (int)anUtils.dpToPx(top);
            width = (int)anUtils.dpToPx(width);
            height = (int)anUtils.dpToPx(height);
        }
        setViewFrame(view, left, top, width, height, contentView);

    }
     //简单的定位view
    public  void placeViewAt(View view, int ax, int ay, ConstraintLayout contentView){
        // Passes zero width and height so that setViewFrame keeps the view's existing size and
        // changes only its position.
        setViewFrame(view,(int)anUtils.dpToPx(ax), (int)anUtils.dpToPx(ay),0,0, contentView);

}

    public CGRect CGRectMake(int cx, int cy, int width, int height){
        // Turns a center point into a top-left rectangle, for example cx=100, cy=50, width=40,
        // height=20 gives origin (80,40); odd sizes lose half a unit to integer division.
        return new CGRect(cx - width / 2, cy - height / 2, width, height);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    TextView addLabel(String text, int cx, int cy, int width, int height, ConstraintLayout contentView, boolean topLeftMode){
        TextView ctrl;
        ctrl = new TextView(this);
        ctrl.setText(text);
        ctrl.setTextColor(Color.BLACK);
        ctrl.setTextSize(12);
        // When topLeftMode is true, cx and cy are treated as the label's center and moved to its
        // top-left corner: cx=100 with width=60 gives left=70. Text is also centered only in this
        // mode.
        if (topLeftMode==true){
            cx = cx - width/2;
            cy = cy - height/2;
            ctrl.setGravity(Gravity.CENTER);
        }
        // All coordinates are given in dp and converted to pixels.
        setViewFrame(ctrl, cx,  cy, width,  height, contentView, true);
        contentView.addView(ctrl);
        return ctrl;
    }
    TextView addLabel(String text, int cx, int cy, int width, int height, ConstraintLayout contentView){
        // Passes false, so with this overload cx and cy are the label's top-left corner.
        return addLabel(text,  cx, cy, width,  height, contentView, false);
    }
    ImageView addImage(String imageName, int left, int top, int width, int height,  ConstraintLayout contentView){
        ImageView ctrl = new ImageView(this);
        // FIT_XY stretches the bitmap to the frame without keeping its aspect ratio, so the given
        // width and height decide the shape.
        ctrl.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸填满
        ctrl.setImageBitmap(anUtils.loadBitmap(imageName));
        setViewFrame(ctrl, (left), (top), width, height, contentView, true);
        contentView.addView(ctrl);
        return ctrl;

    }

    CheckBox addCheckBox(String text, int left, int top, int width, int height, ConstraintLayout contentView){
        CheckBox ctrl = new CheckBox(this);
        ctrl.setText(text);
        setViewFrame(ctrl, left, top,  width,  height, contentView, true);
        contentView.addView(ctrl);
        return ctrl;
    }
    Button addButton(String text, int cx, int cy, int width, int height,   int resId, ConstraintLayout contentView, boolean topLeftMode) {
        Button ctrl = new Button(this);
        // The background comes from a resource ID and the text is white, so the resource has to
        // give enough contrast.
        ctrl.setBackgroundResource(resId);
        ctrl.setText(text);
        ctrl.setTextColor(Color.WHITE);
        ctrl.setTextSize(12);
        // Same rule as addLabel: true means cx and cy are the center and are moved back by half
        // the size before the frame is set.
        if (topLeftMode==true){
            cx = cx - width/2;
            cy = cy - height/2;
        }
        setViewFrame(ctrl, cx,  cy, width,  height, contentView, true);
        contentView.addView(ctrl);
        return ctrl;
    }
    Button addButton(String text, int cx, int cy, int width, int height,   int resId, ConstraintLayout contentView) {
        // Unlike the short addLabel, this overload passes true, so cx and cy are the button's
        // center.
        return addButton(    text,  cx,  cy,  width,  height,     resId,  contentView,    true);
    }

////////////////////////////////////////////////////////////////////////////////////////////
    protected boolean isViewVisible(View v){
        return  (v.getVisibility()==View.VISIBLE);
    }
    protected void setViewVisible(View v, boolean bOn){
        // INVISIBLE hides the view but still keeps its space in the layout, so other views do not
        // shift.
        if (bOn)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.INVISIBLE);
    }
    protected void setViewHidden(View v, boolean bOn){
        // Inverse of setViewVisible: true hides the view and false shows it.
        if (bOn)
            v.setVisibility(View.INVISIBLE);
        else
            v.setVisibility(View.VISIBLE);
    }
    protected boolean toggleVisibility(View v){
        // Returns the new state; a view that is GONE counts as not visible and so is made VISIBLE.
        if (v.getVisibility()==View.VISIBLE){
            v.setVisibility(View.INVISIBLE);
            return false;
        }
        else{
            v.setVisibility(View.VISIBLE);
            return true;
        }
    }
    protected void setTextById(int id, String text){
        ((TextView)findViewById(id)).setText(text);
    }
////////////////////////////////////////////////////////////////////////////////////////////

    protected void setBackgroundBlack(int color){
        Drawable bg = getResources().getDrawable(R.drawable.blackcolor);
        getWindow().setBackgroundDrawable(bg);
   }
    protected void setBackgroundRes(int id, int resId){
        // A positive id targets that view; zero or a negative id sets the window's background
        // instead.
        if (id>0)
        findViewById(id).setBackgroundResource(resId);
        else{
            this.getWindow().setBackgroundDrawableResource(resId);
        }
    }

    protected void setBackgroundByName(int id, String drawableName){
        // The name is resolved to a drawable ID at runtime and then passed on with the same id
        // rule as setBackgroundRes.
        Integer resId = anUtils.getDrawableId(drawableName);
        setBackgroundRes(id, resId);
    }

////////////////////////////////////////////////////////////////////////////////////////////
void setImageRes(ImageView v, int resId){
    v.setImageDrawable(getResources().getDrawable(resId));
}
void setImageByName(ImageView v, String drawableName){
    Integer resId = anUtils.getDrawableId(drawableName);
    v.setImageDrawable(getResources().getDrawable(resId));
}
    void setImageBitmap(ImageView v, String imageName){
        v.setImageBitmap(anUtils.loadBitmap(imageName));
    }
    void setImageBitmapById(int id, String imageName){
        ImageView v = findViewById(id);
        v.setImageBitmap(anUtils.loadBitmap(imageName));
    }
    void setImageButtonBitmap(ImageButton v, String imageName) {
        v.setImageBitmap(anUtils.loadBitmap(imageName));
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
// 打开指定activity
    protected void openActivity(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        // The result comes back through onActivityResult with this requestCode.
        startActivityForResult(intent,requestCode);
    }
    // 打开指定activity
    protected void openActivityWithParams(Class<?> cls,int requestCode, String param1, String param2) {
        Intent intent = new Intent(this, cls);
        Bundle b = new Bundle();
        // The keys "Param1" and "Param2" must match the ones readIntentParams reads on the
        // receiving side.
        b.putString("Param1", param1);
        b.putString("Param2", param2);
        intent.putExtras(b);
        startActivityForResult(intent,requestCode);
    }
    String firstParam;
    String secondParam;

    protected String readIntentParams() {
        Intent intent = this.getIntent();
        Bundle bundle=intent.getExtras();
        // Both values are kept in fields so the second stays available after this call, which
        // returns only the first.
        firstParam  = bundle.getString("Param1");
        secondParam = bundle.getString("Param2");
        return firstParam;

    }
    protected void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
///////////////////////////////////////////////////////////////////////////////////////
    protected void showToast(String text){
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
    void showToastAt(String text, int left, int top){
        Toast toast = Toast.makeText(getApplicationContext(),
                text,
                Toast.LENGTH_SHORT);
        // The offsets are measured from the screen's top-left corner because of the LEFT and TOP
        // gravity.
        toast.setGravity(Gravity.LEFT | Gravity.TOP, left, top);
                toast.show();

    }
////////////////////////////////////////////////////////////////////////////////////////////////////
public void showAlert(String message, final View.OnClickListener listener){
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setTitle("提示");
    builder.setMessage(message);
    // Without a listener the OK button just closes the dialog; with one, the listener is called
    // with a null View after the click.
    if(listener==null) {
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }else{
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onClick(null);
            }
        });
    }
    builder.show();
}
public void showAlert(String message){
    showAlert(  message,  null);
}

    public void showConfirmDialog(String title, String message, final View.OnClickListener listenerOK, final View.OnClickListener listenerCancel ){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        // Each button forwards to its own optional listener with a null View; a null listener
        // means that button only closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listenerOK != null) listenerOK.onClick(null);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listenerCancel != null) listenerCancel.onClick(null);
            }
        });
        builder.show();
    }

    public void showConfirmDialog(String title, String message, String okButtonText, final View.OnClickListener listenerOK, String cancelButtonText, final View.OnClickListener listenerCancel ){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listenerOK != null) listenerOK.onClick(null);
            }
        });
        builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listenerCancel != null) listenerCancel.onClick(null);
            }
        });
        builder.show();
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void copyToClipboard(String text){
        ClipboardManager svcClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Confirms the copy with a toast as soon as the text is set.
        svcClipboard.setText(text);
        this.showToast("复制成功");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //切换软键盘
    protected void toggleKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown; the
        // flags limit which hides it will do.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////
//计时器相关函数
     public void sendHandlerMessage(Handler handler, int msgtype, String json ){
        // A null handler makes this a silent no-op. Otherwise the message carries msgtype in what
        // and the string in obj.
        if (handler == null) return;
        Message message = new Message();
        message.what = msgtype;
        message.obj = json;
        handler.sendMessage(message);
    }
    public void startTimer(   int millisecond, boolean autoRepeat, final View.OnClickListener listener) {
        new fsTimer(millisecond, autoRepeat, listener);
    }

    /**
     * Unlike the listener overload, this returns the timer so the caller keeps a reference to it.
     */
    public fsTimer startTimer(   int millisecond,  boolean autoRepeat, Handler handler, int msgType) {
        return new fsTimer(millisecond,  autoRepeat, handler ,  msgType);
    }

    /**
     * Start time of the current progress dialog in milliseconds; set to 0 when it ends by hiding
     * or by timeout.
     */
    long timerStart = 0;
    int timeoutSeconds = 30;
    /**
     * Identifies the latest showProgress call; onProgressTimeout compares against it to ignore
     * timers from earlier calls.
     */
    String timerTag = "";
    ProgressDialog progressDialog;
    /**
     * The what code progressHandler treats as a progress timeout; other codes are ignored.
     */
    static int MSG_TIMEOUT = 10;
    View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any exception from finish is printed and swallowed, so the click that calls it
            // cannot crash.
            try{finish();}catch (Exception ex){ex.printStackTrace();}
        }
    };
    /**
     * Built when the activity object is created, so it uses that thread's Looper. Exceptions in
     * handling are printed rather than thrown.
     */
    public Handler progressHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
            if (msg.what == MSG_TIMEOUT){
                // The message's obj is cast to String and used as the tag of the timer that fired.
                onProgressTimeout((String) msg.obj );
            }//end if()
            }catch (Exception ex){ex.printStackTrace();}
        }


    };
    public void showProgress( String message, int maxSeconds){
        timeoutSeconds = maxSeconds;
        timerStart = System.currentTimeMillis();
        // The dialog is created once and reused. It cannot be cancelled by the user, so it closes
        // only through hideProgress or a timeout.
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

        }
        progressDialog.setMessage(message);
        progressDialog.show();
        // A fresh tag per call means a timeout started by an earlier call no longer matches and
        // will not close the dialog now shown.
        timerTag = String.valueOf(System.currentTimeMillis());
        // The timeout is given in seconds and the timer takes milliseconds, so 30 becomes 30000.
        new fsTimer(maxSeconds* 1000, false, progressHandler,  MSG_TIMEOUT, timerTag);
    }

    public void showProgress( String message){
        showProgress(message, 30);
    }
    public void updateProgressMessage(String message){
        // Does nothing if showProgress has never been called.
        if (progressDialog!=null){
            progressDialog.setMessage(message);
        }
    }

    public void onProgressTimeout(String tag){//timeout
        timerStart = 0;
        // Dismisses only if the tag matches the current one. After hideProgress the tag is empty,
        // so a timer still pending does nothing.
        if (progressDialog!=null && timerTag.equals(tag)){
            progressDialog.dismiss();
        }
    }

    public void hideProgress(){
        timerStart = 0;
        // Clearing the tag makes any pending timeout from the last showProgress a no-op.
        timerTag="";
        if (progressDialog!=null ){
            progressDialog.dismiss();
        }

    }
    String formatStackTrace(Throwable ex, int maxFrames){
        StackTraceElement[] ste = ex.getStackTrace();
        if (ste == null ) return "";
        // String concatenation turns a null message into the text "null". The message is followed
        // by one line per frame, capped at maxFrames, so zero or a negative value gives only the
        // message line.
        String error = ex.getLocalizedMessage()+"\r\n";
        for (int i = 0;  i < ste.length && i < maxFrames;  i ++){
            // Frames are numbered from 1, for example "[1] [Main.java:42] com.x.Main.run()".
            error = error + String.format("[%d] [%s:%d] %s.%s()\n",i+1, ste[i].getFileName(), ste[i].getLineNumber(),ste[i].getClassName(),ste[i].getMethodName());
        }

        return error;
    }
    public static void  hideKeyboard(Activity act){

        InputMethodManager inputMethodManager =  (InputMethodManager)act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the window's decor view token, so it works whichever view has focus. If the
            // service is unavailable, the call is skipped.
            inputMethodManager.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    public void doNothing(){
    }

}
