/*
 * Uploads a local file to storage in stages: it hashes the file with MD5, asks the server for an
 * upload token for that hash, sends the bytes to the token's URL with the token's method and
 * headers, then registers the object ID. The public entry points all funnel into UploadObject,
 * which chains these stages through nested IServerRequestHandler callbacks. It picks the last
 * stage from the object type and target user: a chat message, a profile object, or, for body-show
 * types, handing the token back. UploadBodyShow chains a photo upload and an optional recording
 * upload before adding the post.
 */
package com.telvelin.cecommon.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.UploadToken;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ObjectUploadUtil {
    final static String TAG = ObjectUploadUtil.class.getSimpleName();
    protected static OkHttpClient client = new OkHttpClient();

    public static void UploadChatObject(String objectPath, final CoreEnums.MessageContentType contentType,
                                        final long toUserId,
                                        final IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send> handler,
                                        final Context context) {
        // Zero is the value UploadObject reads as "no chat target", so a chat upload with it would
        // be registered through SetOrAddObject instead of sent.
        if(toUserId == 0)
            throw new IllegalArgumentException("toUserId cannot be 0, you should specify it");

        CoreEnums.CloudObjectType objectType = null;
        // Only Photo and Recording map to a cloud object type; every other content type is
        // rejected before any hashing or network work.
        switch (contentType) {
            case Photo:
                objectType = CoreEnums.CloudObjectType.ChatPhoto;
                break;
            case Recording:
                objectType = CoreEnums.CloudObjectType.ChatRecording;
                break;
            default:
                throw new IllegalArgumentException("content type should be entites(Photo, Recording)!");
        }
        // Because toUserId is non-zero here, the upload ends in ServerUtil_MessageV2.SendSync,
        // which is given this handler.
        UploadObject(objectPath, objectType, toUserId, contentType, handler, context, true, initDialog(context));
    }

    public static void UploadMySimpleObject(final String objectPath, CoreEnums.CloudObjectType cloudObjectType,
                                            final IServerRequestHandler<Member> handler,
                                            final Context context) {
        // Passing toUserId 0 routes the upload to SetOrAddObject; the Txt content type is never
        // read on that path, since contentType is only used when sending a chat message.
        UploadObject(objectPath, cloudObjectType, 0, CoreEnums.MessageContentType.Txt, handler, context, true, initDialog(context));
    }

    public static void UploadBodyShow(final String photoPath, final String recordingPath, final String content,
                                      final IServerRequestHandler<List<BodyShow>> handler) {
        // No dialog is used here. The photo is required and goes first; AddBodyShow runs once,
        // after the photo and, if given, the recording have uploaded.
        if (StringUtil.isNullOrEmpty(photoPath))
            throw new IllegalArgumentException("Bodyshow must contain photo");

        // BodyShowPhoto makes UploadObject return the token itself instead of registering it,
        // which is how the photo's object ID reaches this callback.
        UploadObject(photoPath, CoreEnums.CloudObjectType.BodyShowPhoto, 0, CoreEnums.MessageContentType.Txt,
                new IServerRequestHandler<UploadToken>() {
                    @Override
                    public void success(UploadToken data) {
                        final String photoObjectId = data.ObjectID;
                        if (StringUtil.isNullOrEmpty(recordingPath)) {
                            // With no recording, the post is added with an empty string in place
                            // of the recording ID.
                            ServerUtil_BodyShow.AddBodyShow("", content, photoObjectId, "", handler, null, false);
                        } else
                            UploadObject(recordingPath, CoreEnums.CloudObjectType.BodyShowRecording, 0, CoreEnums.MessageContentType.Txt,
                                    new IServerRequestHandler<UploadToken>() {
                                        @Override
                                        public void success(UploadToken recordingData) {
                                            // Runs only after both uploads have finished, so both
                                            // IDs reach the single AddBodyShow call; the
                                            // recording's token request was made with async false,
                                            // inside the photo's success callback.
                                            final String recordingObjectId = recordingData.ObjectID;
                                            ServerUtil_BodyShow.AddBodyShow("", content,
                                                    photoObjectId, recordingObjectId, handler, null, false);
                                        }

                                        @Override
                                        public void fail(Request request, @Nullable Response response, Exception e) {
                                            // A failure in either stage goes to the same caller
                                            // handler; with a null handler it is dropped.
                                            if (handler != null)
                                                handler.fail(request, response, e);
                                        }
                                    }, null, false, null);
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                        if (handler != null)
                            handler.fail(request, response, e);
                    }
                }, null, true ,null);

    }

    /**
     * The handler is a raw type because what it receives depends on the path: the UploadToken for
     * body-show types, or whatever SendSync or SetOrAddObject pass it. The dialog comes from the
     * caller and may be null.
     */
    private static void UploadObject(final String objectPath, final CoreEnums.CloudObjectType cloudObjectType,
                                     final long toUserId, final CoreEnums.MessageContentType contentType,
                                     final IServerRequestHandler handler, final Context context,
                                     boolean async, final ProgressDialog dialog) {
        String md5 = null;

        // Hashing runs synchronously on the caller's thread; an unreadable file throws a
        // RuntimeException out of this method before any request is made and without calling the
        // handler.
        md5 = getMD5Checksum(objectPath);

        // The file's hash, object type and target user go to the server; the UploadToken delivered
        // to success carries the URL, method, headers and object ID used below.
        ServerUtil_UserV2.GetObjectUploadToken(md5, cloudObjectType, toUserId,
                new IServerRequestHandler<UploadToken>() {
                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                        if (handler != null)
                            handler.fail(request, response, e);
                    }

                    @Override
                    public void success(UploadToken data) {
                        // Becomes true once the file is stored, so later exceptions, from
                        // handler.success or from the registration calls that already hold the
                        // handler, are not also reported through fail here.
                        boolean handlerUsed = false;
                        try {
                            // The dialog covers only the byte transfer, not the token request or
                            // the registration step.
                            ViewUtil.safelyShowDialog(dialog);
                            UploadObjectToCDN(data, objectPath);
                            ViewUtil.safelyDismissDialog(dialog);
                            handlerUsed = true;
                            // Body-show uploads stop here and give the token to the caller, which
                            // registers both objects itself through AddBodyShow.
                            if (cloudObjectType == CoreEnums.CloudObjectType.BodyShowPhoto
                                    || cloudObjectType == CoreEnums.CloudObjectType.BodyShowRecording) {
                                handler.success(data);
                            } else {
                                if (toUserId != 0) {
                                    // No dialog: request shows it on the calling thread, a network thread here.
                                    ServerUtil_MessageV2.SendSync(toUserId, data.ObjectID, contentType, handler, null);
                                } else {
                                    // With no target user, the object ID is registered under its
                                    // cloud object type.
                                    ServerUtil_UserV2.SetOrAddObject(data.ObjectID, cloudObjectType, handler, null, false);
                                }
                            }
                        } catch (Exception e) {
                            // Also dismissed on failure, so a failed transfer does not leave the
                            // dialog showing.
                            ViewUtil.safelyDismissDialog(dialog);
                            if (handler != null && !handlerUsed)
                                handler.fail(null, null, e);
                        }

                    }
                }, context, async);
    }

    private static ProgressDialog initDialog(Context showloadingContext) {
        // A null context yields no dialog, which is also what UploadBodyShow passes directly.
        return showloadingContext != null ? ViewUtil.newLoadingDialog(showloadingContext) : null;
    }

    /**
     * Sends the file as the raw request body using the token's method and every header it lists,
     * and treats only HTTP 200 as success; any exception is logged and rethrown to UploadObject's
     * catch.
     */
    private static void UploadObjectToCDN(UploadToken token, String path) throws Exception {
        String actionUrl = token.Url;
        Log.d(TAG, "Start:Upload " + path + " to CDN " + actionUrl);
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod(token.Method);

            Iterator<Map.Entry<String, String>> iter = token.Headers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                con.setRequestProperty(key, value);
            }

            // Opening the output stream starts the request, so the method and headers above must
            // already be set.
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            File file = new File(path);
            FileInputStream fStream = new FileInputStream(file);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length = -1;
            // Copies the file in chunks of up to 1024 bytes, so it is never held in memory whole.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }

            fStream.close();
            ds.flush();

            // getInputStream completes the exchange; for statuses of 400 and above
            // HttpURLConnection throws an IOException here, so those end in the catch below rather
            // than the status check.
            InputStream is = con.getInputStream();
            int ch;
            int len = con.getContentLength();
            System.out.println(len);
            // The response body is read only when its length is declared; with -1 (unknown) it is
            // skipped. For example, a declared length of 700 could be filled by a 512-byte read
            // and then a 188-byte read.
            if (len != -1) {
                byte[] img = new byte[len];
                byte[] buf = new byte[512];
                int pos = 0;
                while ((ch = is.read(buf)) > 0) {
                    System.arraycopy(buf, 0, img, pos, ch);
                    pos += ch;
                }
                System.out.println(new String(img));
            }
            ds.close();
            // Only exactly 200 counts as success; any other status reaching this point raises an
            // exception.
            if (con.getResponseCode() != 200) {
                Log.d(TAG, "Fail:Upload " + path + " to CDN " + actionUrl);
                throw new Exception("Upload to CDN fail, httpcode=" + con.getResponseCode());
            } else {
                Log.d(TAG, "Finish:Upload " + path + " to CDN " + actionUrl);
            }
        } catch (Exception e) {
            // Rethrowing lets UploadObject dismiss the dialog and report the failure to the
            // handler.
            Log.d(TAG, "Fail:Upload " + path + " to CDN " + actionUrl);
            Log.e(TAG, StringUtil.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Streams the file through an MD5 digest 1024 bytes at a time and returns the 16-byte digest;
     * an empty file still yields the digest of zero bytes.
     */
    public static byte[] createChecksum(String filename) throws Exception {
        InputStream fis = new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest complete = null;

        complete = MessageDigest.getInstance("MD5");

        int numRead;
        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close();
        return complete.digest();
    }

    /**
     * Hex-encodes the MD5 digest into a 32-character lowercase string; a missing or unreadable
     * file surfaces as a RuntimeException wrapping the cause.
     */
    public static String getMD5Checksum(String filename) {
        byte[] b = new byte[0];
        try {
            b = createChecksum(filename);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String result = "";

        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero:
            // byte 0x0A gives 266, "10a", "0a"; byte -1 masks to 255, giving 511, "1ff", "ff".
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}
