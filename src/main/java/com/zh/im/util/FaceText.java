/*
 * Holds one public text string, set through the constructor.
 */
package com.zh.im.util;

public class FaceText {
    public String text; //文字

    public FaceText(String text) {
        this.text = text;
    }

}
