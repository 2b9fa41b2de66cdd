/*
 * Sends a WebView's content to the Android print framework as a job named "PDF Document", with A4
 * preselected as the paper size.
 */
package com.belveren.enotes.help

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.webkit.WebView

class WebViewPrinter {

    fun printWebView(webView: WebView, context: Context) {
        val printManager =
            context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printAdapter: PrintDocumentAdapter =
            webView.createPrintDocumentAdapter("PDF Document")
        val builder = PrintAttributes.Builder()
        // The built attributes carry only the media size; every other print setting is left to the
        // print dialog.
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        printManager.print("PDF Document", printAdapter, builder.build())

    }
}
