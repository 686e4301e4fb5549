/*
 * Shows a modal confirm dialog: a title, a read-only multi-line message box, an optional read-only
 * input field tied to the shared BaseDialog keyboard, and OK and Cancel buttons. Layout is worked
 * out in design units and converted to pixels through centeredRect. Either button hides the dialog
 * and the keyboard before calling the matching public listener. While visible, the dialog reports
 * touch-down and touch-up as handled.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnelor.common.CGRect;

public class fsMsgView extends fsItemView {

   fsImage backImage;
   float scaleX;
   float scaleY;
   fsEdit inputEdit;
   public View.OnClickListener okListener = null;
   public View.OnClickListener cancelListener = null;

   public fsMsgView(CGRect r, Context c, float scaleX, float scaleY, String title, String message, boolean suggestEnabled) {
      super(r, c);
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      addImage("rect_back.png", new CGRect(0, 0, r.width, r.height));
      addImage("rect_back.png", new CGRect(0, 0, r.width, r.height));
      // r is in pixels, so dividing by the scale converts back to design units: a 720 px wide
      // dialog at scaleX 1.5 gives centerX 240 and layoutWidth 480.
      float centerX = r.width / scaleX / 2;
      float centerY = r.height / scaleY / 2;
      float middleY = centerY;
      float layoutWidth = centerX * 2;
      addLabel(title, centeredRect(centerX, 30, layoutWidth, 30), Color.BLACK, 24, 0);
      
      int bodyMargin = 20; 
      // The message box is centered vertically, so it spans from 70 design units below the top to
      // 70 above the bottom.
      float messageHeight = 2 * centerY - 140;
      fsEdit edit = new fsEdit(centeredRect(centerX, centerY, layoutWidth - bodyMargin, messageHeight), c, "", null);
      edit.multiLine = true;
      edit.textSize = 18;
      edit.singleLine = false;
      edit.setText(message);
      addView(edit);
      if(suggestEnabled) {
         // The input row sits 40 units below the center, and its background image is 20 units
         // wider than the field, 10 on each side.
         middleY += 40;
         addImage("suggestedit.png", centeredRect(centerX, middleY, layoutWidth - 40, 50));
         inputEdit = new fsEdit(centeredRect(centerX, middleY, layoutWidth - 60, 50), c, "", BaseDialog.keyBoard);
         inputEdit.readOnly = true;
         addView(inputEdit);
      }
      int buttonMargin = 80;
      int buttonY = 100;
      // Buttons are centered 80 units left and right of the middle and 100 below it; at centerX
      // 240 the OK button spans 90 to 230 design units.
      addButton("确定", centeredRect(centerX - buttonMargin, centerY + buttonY, 140, 50), "button_n.png", "button_p.png", okClickListener);
      addButton("取消", centeredRect(centerX + buttonMargin, centerY + buttonY, 140, 50), "button_n.png", "button_p.png", cancelClickListener);
   }

   public CGRect scaledRect(float left, float top, float width, float height) {
      return new CGRect(left * scaleX, top * scaleY, width * scaleX, height * scaleY);
   }
   
   /**
    * Treats x and y as the rectangle's center rather than its top-left corner, both in design
    * units.
    */
   public CGRect centeredRect(float x, float y, float width, float height) {
      return scaledRect(x - width/2, y - height/2, width, height);
   }

   /**
    * Has no effect when the dialog was built without the input field.
    */
   public void setMasked(boolean value) {
      if (inputEdit != null) {
         inputEdit.masked = value;
      }
   }
   
   public String getInputText() {
      if (inputEdit != null) {
         return inputEdit.getText();
      }
      else {
         return "";
      }
   }
   
   /**
    * Reports the touch as handled even when no child used it; a hidden dialog returns false
    * instead.
    */
   @Override
   public boolean onTouchDown(int x, int y) {
      if (!visible) {
         return false;
      }
      super.onTouchDown(x, y);
      return true;
   }
   
   @Override
   public boolean onTouchUp(int x, int y) {
      if (!visible) {
         return false;
      }
      super.onTouchUp(x, y);
      return true;
   }
   
   /**
    * Hides the dialog and the shared keyboard before forwarding, so the listener finds both
    * already hidden; exceptions are printed and swallowed.
    */
   View.OnClickListener okClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         try {
            visible = false;
            BaseDialog.keyBoard.visible = false;
            if (okListener != null) {
               okListener.onClick(v);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };
   View.OnClickListener cancelClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         try {
            visible = false;
            BaseDialog.keyBoard.visible = false;
            if (cancelListener != null) {
               cancelListener.onClick(v);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };

}
