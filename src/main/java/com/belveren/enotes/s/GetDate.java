/*
 * Builds a file name from the current time as year, month, day, hour, minute and second joined by
 * hyphens, followed by ".text".
 */
package com.belveren.enotes.s;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetDate {

    static private SimpleDateFormat dateFormat;
    static private Date date;

    GetDate(){
    };

    static public String fnFileStampDotText(){
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        date = new Date();
        return (dateFormat.format(date)+".text");
    }
}
