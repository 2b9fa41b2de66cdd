/*
 * Fetches the HTML title of a page given its URL. fetchTitle opens a connection, finds the
 * Content-Type header through readContentType, and reads the body only when that header is missing
 * or names exactly text/html. The charset comes from the header when it is supported, otherwise
 * the platform default.
 */
package com.belveren.enotes.sharetoapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitleFetcher {
   /**
    * Greedy with DOTALL, so the match spans line breaks and runs to the last closing tag in the
    * text read. For example, "<title>A</title><title>B</title>" yields "A</title><title>B", which
    * is cleaned to "A /title title B".
    */
   private static final Pattern titlePattern = Pattern.compile(
           "<title>(.*)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

   private static Charset parseCharset(ContentType contentType) {
      if (contentType != null && contentType.charset != null && Charset.isSupported(contentType.charset))
         return Charset.forName(contentType.charset);
      return null;
   }

   private static ContentType readContentType(URLConnection connection) {
      // Header indices are walked until both key and value are null; a null key alone does not end
      // the scan. The key must be exactly "Content-Type".
      for (int i = 0;; i++) {
         String headerName = connection.getHeaderFieldKey(i);
         String headerValue = connection.getHeaderField(i);
         if (headerName != null && headerName.equals("Content-Type"))
            return new ContentType(headerValue);
         if (headerName == null && headerValue == null)
            return null;
      }
   }

   public static String fetchTitle(String url) throws IOException {
      URL _url = new URL(url);
      URLConnection connection = _url.openConnection();
      ContentType contentType = readContentType(connection);

      if (contentType == null || contentType.mimeType.equals("text/html"))
      {
         Charset charsetOpt = parseCharset(contentType);
         Charset charset = charsetOpt == null ? Charset.defaultCharset() : charsetOpt;
         InputStream in = connection.getInputStream();
         BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
         char[] cbuf = new char[1024];
         int totalRead = 0;
         StringBuilder sb = new StringBuilder();
         // Reads in 1024-char chunks until end of stream or at least 8192 characters, so at most
         // 9215 characters are searched.
         while (totalRead < 8192) {
            int read = reader.read(cbuf, 0, cbuf.length);
            if (read == -1)
               break;
            totalRead += read;
            sb.append(cbuf, 0, read);
         }
         reader.close();
         Matcher matcher = titlePattern.matcher(sb);
         return matcher.find() ? matcher.group(1).replaceAll("[\\s<>]+", " ").trim() : null;
      }
      else return null;
   }

   private static final class ContentType {
      private static final Pattern charsetPattern = Pattern.compile(
              "charset=([-_a-zA-Z0-9]+)", Pattern.CASE_INSENSITIVE
                      | Pattern.DOTALL);
      private String mimeType;
      private String charset;

      private ContentType(String headerValue) {
         if (headerValue == null)
            throw new IllegalArgumentException(
                    "ContentType must be constructed with a not-null headerValue");
         // Example: "text/html; charset=UTF-8" gives mimeType "text/html" and charset "UTF-8";
         // without a semicolon, the whole value is the mimeType and charset stays null.
         int semicolon = headerValue.indexOf(";");
         if (semicolon != -1) {
            mimeType = headerValue.substring(0, semicolon);
            Matcher matcher = charsetPattern.matcher(headerValue);
            if (matcher.find())
               charset = matcher.group(1);
         } else {
            mimeType = headerValue;
         }
      }
   }
}
