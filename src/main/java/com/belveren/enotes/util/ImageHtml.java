package com.belveren.enotes.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belveren.enotes.EnotesApp;

import java.io.File;

public class ImageHtml {

    public ImageHtml() {
    }

    public static String buildPage(String s) {
        // Asking for bounds only makes decodeFile fill outWidth, outHeight and outMimeType without
        // loading any pixels, so large images cost little here.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, options);
        String mimeType = options.outMimeType;
        String name = (new File(s)).getName();
        EnotesApp.copyToClipboard("file://" + s);
        // The file name is HTML-escaped for display. The img src path goes through encodeUrlPath
        // so that it forms a usable file URL.
        return
                "<style>div{background:white;margin:50px;padding: 10px 10px 10px 10px;border-radius:10px;border: 1px solid #90CAF9; box-shadow: 1mm 1mm 2mm rgba(0,0,0,.3);}" +
                "body {background-color:#ccc;background-image: linear-gradient(45deg, #808080 25%, transparent 25%)," +
                " linear-gradient(-45deg, #808080 25%, transparent 25%), linear-gradient(45deg, transparent 75%, #808080 75%)," +
                " linear-gradient(-45deg, transparent 75%, #808080 75%);background-size: 50px 50px;background-position: 0 0, 0 25px, 25px -25px, -25px 0px;}" +
                "p{font-size:10pt;text-align: center;margin:5px;color:#003366;}" +
                "img{max-width:90%;display: block; border: 1px solid #90CAF9; box-shadow: 1mm 1mm 2mm rgba(0,0,0,.3);margin-left: auto;margin-right: auto}</style>" +
                "<div><p><b>Picture path copied to Clipboard.<br>Press back to return to your document.</b></p>" +
                "<p style='text-align:left'><b>Name:</b> " + TextUtils.htmlEncode(name) + "<br>" +
                "<b>Size:</b> " + options.outWidth + " \u00d7 " + options.outHeight + "<br><b>Mime:</b> " +
                mimeType + "</p></div>" +
                "<img src=\"" + ("file://" + EnotesApp.encodeUrlPath(s)) + "\"></img>";
    }
}
