/*
 * Holds a label's frame, its current and original text, and two bitmaps; useAltImage decides which
 * image is returned.
 */
package com.elnelor.uictrl;

import android.graphics.Bitmap;

import com.elnelor.common.CGRect;

class ImageLabel {

    public CGRect bounds;
    public boolean useAltImage = false;
    private String text;
    private String originText;
    private Bitmap image;
    private Bitmap altImage;

    ImageLabel(CGRect bounds, String text, Bitmap image, Bitmap altImage){

        this.bounds =bounds;
        this.text = text;
        this.originText = text;

        this.image = image;
        this.altImage = altImage;
    }

    public void setText(String text){

        this.text = text;
        // originText is replaced only while it is empty, so the first text set after an empty
        // start becomes the original.
        if(originText.isEmpty())
            originText = text;

    }

    public String getText(){
        return this.text;
    }

    public void setOriginText(String originText){
        this.originText = originText;
    }

    public String getOriginText(){
        return this.originText;
    }

    public Bitmap getImage(){

        // Returns altImage whenever the flag is set, even if altImage is null.
        if(useAltImage)
            return altImage;

        return image;
    }

    public void setImage(Bitmap image){

        this.image = image;
    }

    public void setAltImage(Bitmap altImage){

        this.altImage = altImage;
    }

}
