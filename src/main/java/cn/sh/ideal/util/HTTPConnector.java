/*
 * Performs one blocking HTTP request and either returns the status code with the UTF-8 response
 * body, or streams the body into a file while reporting progress to a DownloadListener. transfer
 * checks connectivity, then has prepareConnection build the query string or write the request body
 * (form-encoded, or multipart with one file) before reading the response. On any exception it
 * closes its streams, waits 500 ms and calls itself again until retryCount reaches zero. Failures
 * are returned as a pair of status code and message rather than thrown, with the code left at -1
 * when no response arrived.
 */
package cn.sh.ideal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HTTPConnector {
    /**
     * Exception messages that the catch block compares against to recognise which failure
     * occurred.
     */
    private static final String EXCEPTION_NETWORK_DISABLE = "Network Disabled";
    private static final String EXCEPTION_SERVER_ERROR = "Server System Error";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    public static KeyValuePair<Integer, String> transfer(Context appContext, String requestUrl, String method, Map<String, String> paramMap, Map<String, String> headerMap, String receivePath, File uploadFile, DownloadListener downloadListener, int retryCount, boolean isDownload) {
        if (appContext != null) {
            AppUtil.checkIfRunOnTaskThread(appContext);
        }
        // Stays -1 if the failure happens before a status line is read, and that -1 is what the
        // error pair then carries.
        int responseCode = -1;
        String content = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Declared outside the try so onError can report how far a download got before it failed.
        long totalSize = 0L;
        long downloaded = 0L;
        try {
            // A null context skips the connectivity check entirely.
            if (appContext != null && !isNetworkConnected(appContext)) {
                throw new Exception(EXCEPTION_NETWORK_DISABLE);
            }
            HttpURLConnection connection = prepareConnection(requestUrl, method, paramMap, headerMap, uploadFile);
            responseCode = connection.getResponseCode();
            // Only a 200 with isDownload streams to a file; a download that gets any other status
            // takes the else branch and ends as an error pair.
            if (responseCode == 200 && isDownload) {
                String size = connection.getHeaderField("content-length");
                // A missing header leaves totalSize at 0, which listeners receive as the total; a
                // non-numeric value, or one above 2147483647, throws and is handled like any other
                // failure.
                if (size == null) {
                    totalSize = 0L;
                } else {
                    totalSize = Integer.parseInt(size);
                }
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(totalSize);
                }
                // receivePath must be non-null; an existing file is truncated, and a retry
                // restarts the file from byte zero.
                File saveFile = new File(receivePath);
                outputStream = new FileOutputStream(saveFile);
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                long lastNotifyTime = System.currentTimeMillis();
                while (true) {
                    int len = inputStream.read(buffer);
                    // A finished download returns null, not a pair, so callers tell download
                    // success apart by the null.
                    if (len == -1) {
                        outputStream.close();
                        inputStream.close();
                        if (downloadListener != null) {
                            downloadListener.onDownloadComplete();
                        }
                        return null;
                    }
                    downloaded += len;
                    outputStream.write(buffer, 0, len);
                    // 每隔一秒通知一次下载进度
                    if (downloadListener != null && System.currentTimeMillis() - lastNotifyTime > 1000) {
                        downloadListener.onDownloading(totalSize, downloaded);
                        lastNotifyTime = System.currentTimeMillis();
                    }
                }
            } else {
                String size = connection.getHeaderField("content-length");
                if (size == null) {
                    totalSize = 0L;
                } else {
                    totalSize = Integer.parseInt(size);
                }
                inputStream = connection.getInputStream();
                // The body is read one byte at a time into boxed Bytes and then copied into an
                // array; an empty body leaves content null.
                List<Byte> list = new ArrayList<Byte>();
                while (true) {
                    int b = inputStream.read();
                    if (b == -1) {
                        break;
                    }
                    list.add(Byte.valueOf((byte) b));
                }
                inputStream.close();
                if (list.size() > 0) {
                    byte[] buffer = new byte[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        buffer[i] = list.get(i).byteValue();
                    }
                    //保存内容
                    content = new String(buffer, "utf8");
                }
                // A non-200 body is read and then discarded; the thrown message becomes the
                // returned description. For status 400 and above getInputStream already throws
                // before this point.
                if (responseCode != 200) {
                    throw new Exception(EXCEPTION_SERVER_ERROR);
                }
                return new KeyValuePair<>(responseCode, content);
            }
        } catch (Exception exception) {
            // Defaults to the raw exception message, which may be null.
            String exceptionDesc = exception.getMessage();
            //关闭输出流
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            //关闭输入流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            exception.printStackTrace();
            // Each retry is a recursive call that rebuilds the connection and repeats the
            // connectivity check, so retryCount 2 allows up to three attempts, 500 ms apart. An
            // interrupt during the wait is only printed and the retry still runs.
            if (retryCount > 0) {
                retryCount--;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                return transfer(appContext, requestUrl, method, paramMap, headerMap, receivePath, uploadFile, downloadListener, retryCount, isDownload);
            }
            // Only the network-disabled case is mapped to a fixed user-facing text; every other
            // message is returned as is.
            if (!TextUtils.isEmpty(exception.getMessage())) {
                String eMsg = exception.getMessage();
                //网络不可用
                if (EXCEPTION_NETWORK_DISABLE.equals(eMsg)) {
                    exceptionDesc = "\u7f51\u7edc\u94fe\u63a5\u9519\u8bef";
                }
            }
            if (paramMap != null) {
                paramMap.containsValue("receive_client_error");
            }
            // Fires once, after retries are used up, with the counts from the last attempt;
            // onDownloadStart may have fired on earlier attempts.
            if (downloadListener != null) {
                downloadListener.onError(totalSize, downloaded);
            }
            return new KeyValuePair<>(responseCode, exceptionDesc);
        }
    }

     //请求服务器
    private static HttpURLConnection prepareConnection(String requestUrl, String method, Map<String, String> paramMap, Map<String, String> headerMap, File uploadFile) throws Exception {

        // Builds and opens the connection, and for POST writes the whole body here, so the request
        // is already sent when transfer asks for the response code. method must be non-null.
        OutputStream outputStream = null;
        byte[] buffer;

        // The query always starts with "?", even if requestUrl already has one; keys are not
        // encoded, null or empty values become "key=", and order follows the map's iteration
        // order, e.g. {a:"x y"} gives "?a=x+y".
        if (method.equalsIgnoreCase("GET") && paramMap != null) {
            StringBuffer sb = new StringBuffer();
            boolean firstParam = true;
            //构造URL
            for (String key : paramMap.keySet()) {
                if (firstParam) {
                    sb.append("?");
                    firstParam = false;
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(TextUtils.isEmpty(paramMap.get(key)) ? "" : URLEncoder.encode(paramMap.get(key), "utf8"));
            }
            requestUrl = requestUrl + sb;
        }
        // Logs the full URL including its query parameters.
        Log.d("TAG", "" + requestUrl);
        URL url = new URL(requestUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        //添加请求头信息
        if(headerMap != null) {
            for(String key: headerMap.keySet()) {
                connection.addRequestProperty(key,headerMap.get(key));
            }
        }
        //请求方式
        connection.setRequestMethod(method);
        //允许读内容
        connection.setDoInput(true);
        //使用缓存
        connection.setUseCaches(true);
        //应用能接收返回数据的超时时间
        connection.setReadTimeout(TIMEOUT);
        //应用系统到网络的超时时间
        connection.setConnectTimeout(TIMEOUT);
        //如果是Post方式
        if (method.equalsIgnoreCase("POST")) {
            //允许写入
            connection.setDoOutput(true);
            //是否上传文件
            if (uploadFile != null) {
                FileInputStream inputStream = null;
                try {
                    // Each form field is preceded by "--" plus the boundary, and its value is
                    // URL-encoded even though the part is declared text/plain.
                    connection.setRequestProperty("Content-Type","multipart/form-data; boundary=-----------------------------UPDATEIMAGE");
                    //头部和尾部
                    StringBuilder title = new StringBuilder(); //普通变量
                    StringBuilder end;  //文件信息
                    if (paramMap != null) { //输入头部的普通变量
                        for (String key : paramMap.keySet()) {
                            title.append("--");
                            title.append("-----------------------------UPDATEIMAGE").append("\r\n");
                            title.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n");
                            title.append("Content-Type: " + "text/plain" + "\r\n");
                            title.append("\r\n" + (TextUtils.isEmpty(paramMap.get(key)) ? "" : URLEncoder.encode(paramMap.get(key), "utf8")) + "\r\n");
                        }
                    }
                    //引入图片文件和数据
                    title.append("--");
                    // The file part always uses the same field name, file name and JPEG content
                    // type, whatever file is passed.
                    end = new StringBuilder();
                    end.append("-----------------------------UPDATEIMAGE").append("\r\n");
                    end.append("Content-Disposition: form-data;" + "name=\"" + "user_icon" + "\";" + "filename=\"" + "user.jpg" + "\"" + "\r\n");
                    end.append("Content-Type: " + "image/jpeg" + "\r\n");
                    end.append("Content-Transfer-Encoding: " + "binary" + "\r\n\r\n");

                    // Content-Length is the sum of the header text, the file-part header, the
                    // closing trailer and the file length cast to int; getBytes uses the default
                    // charset both here and when writing, so the count matches the bytes sent.
                    int fileLength = (int) uploadFile.length(); //文件长度
                    int bytesRead;
                    buffer = new byte[1024]; //缓冲区

                    inputStream = new FileInputStream(uploadFile);
                    //设置长度
                    connection.setRequestProperty("Content-Length", String.valueOf(title.toString().getBytes().length + end.toString().getBytes().length + "\r\n-------------------------------UPDATEIMAGE--\r\n".getBytes().length + fileLength));
                    //输出流
                    outputStream = connection.getOutputStream();
                    //传入头部信息
                    outputStream.write(title.toString().getBytes());
                    //传入文件信息
                    outputStream.write(end.toString().getBytes());//传入文件数据
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    //尾端
                    outputStream.write("\r\n-------------------------------UPDATEIMAGE--\r\n".getBytes());
                    outputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Each failure is printed and rethrown unchanged, so transfer's catch block
                    // decides about retrying.
                    throw e;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    // Closes both streams on success and on failure; each close has its own try,
                    // so one failing close does not skip the other.
                    try {
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else { //不上传文件
                try {
                    //获取输出
                    StringBuffer appendBuffer = new StringBuffer(); //内容
                    if (paramMap != null) {

                        // Builds key=value pairs joined by "&" and removes the trailing "&", e.g.
                        // {a:"1", b:""} gives "a=1&b="; a null map still writes an empty body.
                        for (String key : paramMap.keySet()) {
                            //一个字符串
                            appendBuffer.append(key);
                            appendBuffer.append("=");
                            appendBuffer.append(TextUtils.isEmpty(paramMap.get(key)) ? "" : URLEncoder.encode(paramMap.get(key), "utf8"));
                            appendBuffer.append("&");
                        }

                        if (appendBuffer.length() > 0) {
                            appendBuffer.deleteCharAt(appendBuffer.length() - 1);
                        }
                    }
                    Log.d("TAG", appendBuffer.toString());

                    outputStream = connection.getOutputStream();
                    outputStream.write(appendBuffer.toString().getBytes());

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    try {
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // For GET this opens the connection; for POST it is already connected by getOutputStream,
        // so the call has no further effect.
        connection.connect();
        return connection;
    }
     //网络可用判断
    private static boolean isNetworkConnected(Context appContext) {
        // Returns true when the context is null and false when there is no active network,
        // otherwise the network's availability.
        boolean result = true;
        if (appContext != null) {
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo infoTest = manager.getActiveNetworkInfo();
            if (infoTest != null) {
                result = infoTest.isAvailable();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Callbacks run on the thread that calls transfer: onDownloadStart once per attempt that gets
     * a 200, onDownloading at most once a second, then onDownloadComplete, or onError after the
     * last failed attempt.
     */
    public interface DownloadListener {
        void onDownloadStart(long totalSize);

        void onDownloadComplete();

        void onDownloading(long totalSize, long downloadedSize);

        void onError(long totalSize, long downloadedSize);
    }
}
