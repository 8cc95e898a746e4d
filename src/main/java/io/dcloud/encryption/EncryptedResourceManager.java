/*
 * Holds per-app maps from resource path to decryption key and turns encrypted resource bytes back
 * into readable content. loadResourceKeys fills the shared singleton from an app's "resources"
 * JSON. openResourceStream later looks up the key for a requested file's app-relative path, reads
 * the file directly or through the platform input stream, and AES-decrypts it when a key is found.
 * Wap2app template files use keys stored under a fixed template appid and keep their decrypted
 * bytes in BaseInfo.mW2AE, so each is decrypted once. decryptData separately unpacks a blob whose
 * header carries an RSA-wrapped AES key and returns the decrypted text.
 */
package io.dcloud.encryption;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.io.DHFile;
import io.dcloud.common.adapter.ui.webview.WebResUtil;
import io.dcloud.common.adapter.util.InvokeExecutorHelper;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.PdrUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来存放App 的key ，main和子 页面的wap2app模板 key
 */

public class EncryptedResourceManager {

    public static final String TAG = EncryptedResourceManager.class.getSimpleName();

    /**
     * Keyed by appid or by the fixed wap2app template id. Each value maps an app-relative resource
     * path to its key string. putAppKeys replaces a stored map whole and never merges into it.
     */
    private HashMap<String,Map<String,String>> appResourceKeys;

    private EncryptedResourceManager(){
        appResourceKeys = new HashMap<>();
    }
    /**
     * The holder class defers creating the singleton until getInstance first touches it, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class InstanceHolder{
        public static final EncryptedResourceManager INSTANCE = new EncryptedResourceManager();
    }

    public static EncryptedResourceManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Replaces any map already stored for appid. The map is stored by reference, so later changes
     * made by the caller show through here.
     */
    public void putAppKeys(String appid,Map<String,String> keys){
        appResourceKeys.put(appid,keys);
    }
    public void removeAppKeys(String appid){
        appResourceKeys.remove(appid);
    }
    public Map<String,String> getAppKeys(String appid){
        return appResourceKeys.get(appid);
    }

    /**
     * Reads fJsonData.resources, whose entries look like {"a.js": {"algorithm": ..., "key": ...}},
     * and keeps only path -> key. An entry missing either field, or one that is not an object
     * (JSONException), is skipped. Example:
     * {"resources":{"a.js":{"algorithm":"x","key":"k1"},"b.js":{"key":"k2"}}} stores
     * {"a.js":"k1"}.
     */
    public static void loadResourceKeys(String appid,JSONObject fJsonData){
        if(fJsonData != null && fJsonData.has("resources")){
            JSONObject keys = JSONUtil.getJSONObject(fJsonData, "resources");
            if(keys != null){
                Map<String,String> aKeys = new HashMap<String,String>();
                Iterator<String> iterator = keys.keys();
                while (iterator.hasNext()){
                    String fKey = iterator.next();
                    if(keys.has(fKey)){
                        try {
                            JSONObject temp = keys.getJSONObject(fKey);
                            if(temp!= null && temp.has("algorithm") && temp.has("key")){
                                temp.getString("algorithm");
                                String key = temp.getString("key");
                                aKeys.put(fKey,key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // When no usable entry is found, the keys already stored for appid are left in
                // place rather than cleared.
                if(aKeys.size() > 0){
                    EncryptedResourceManager.getInstance().removeAppKeys(appid);
                    EncryptedResourceManager.getInstance().putAppKeys(appid, aKeys);
                }
            }
        }
    }

    /**
     * Unwraps the AES key with the RSA public key that the header selects, then AES-decrypts the
     * rest of the blob, passed as a hex string, with that key and KeyProvider's IV, and returns
     * the text. Returns null when the header does not match, when the blob is 8 bytes or shorter,
     * or when any step inside the try throws.
     */
    public static String decryptData(Context context,byte[] data){
        // 数据头：前4字节为标识，5、6字节为RSA加密key的长度，7字节为公钥序号
        if(data!= null && data.length > 8 && data[0] == 0x05 && data[1] == 0X0F && data[2] == 0X35 && data[3] == 0X2B){
            byte index = data[7];
            String alength = Integer.toHexString(data[5] & 0xff);
            String blength = Integer.toHexString(data[6] & 0xff);
            // Builds a big-endian length from the bytes at index 5 and 6; the hex string round
            // trip yields the same unsigned values. For example, 0x01, 0x00 gives 1 * 256 + 0 =
            // 256 bytes of wrapped key at offsets 8 to 263.
            int keyLength = Integer.parseInt(alength,16) * 256 + Integer.parseInt(blength,16);
            byte[] encryptedKey = new byte[keyLength];
            for (int i = 0; i < keyLength;i++ ){
                encryptedKey[i] = data[i + 8];
            }
            try {
                String pkey = KeyProvider.getPublicKey(context,index);
                // The RSA and AES helpers are called reflectively through InvokeExecutorHelper, so
                // their results come back as Object and are cast.
                PublicKey key = (PublicKey) InvokeExecutorHelper.RSAUtils.invoke("loadPublicKey",new Class[]{String.class},pkey);
                Object keyBytes = InvokeExecutorHelper.RSAUtils.invoke("decryptDataWithPublicKey",new Class[]{byte[].class,PublicKey.class},encryptedKey,key);
                // The RSA-decrypted bytes become the AES key string through the platform default
                // charset.
                String aesKey = new String((byte[])keyBytes);
                // Everything after the header and the wrapped key is ciphertext. With a 300-byte
                // blob and keyLength 256, that is 300 - 256 - 8 = 36 bytes.
                byte[] encryptedData = new byte[data.length - keyLength - 8];
                for(int i=0 ; i < data.length  - keyLength - 8 ;i++){
                    encryptedData[i] = data[i + keyLength + 8];
                }
                Object dataHex = InvokeExecutorHelper.AesEncryptionUtil.invoke("byte2hex",new Class[]{byte[].class},encryptedData);
                return (String) InvokeExecutorHelper.AesEncryptionUtil.invoke("decrypt",new Class[]{String.class,String.class,String.class},dataHex,aesKey,KeyProvider.getAesIv());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 返回非加密资源和解密后的资源
     *
     * @param absViewFilePath
     * @param _app
     */
    public static InputStream openResourceStream(String absViewFilePath,IApp _app){
        //又加密文件的情况下如果解密失败应该返回空
        if(TextUtils.isEmpty(absViewFilePath) || _app == null) {
            return null;
        }
        // Network URLs are not served from here; null is returned for them.
        if(URLUtil.isNetworkUrl(absViewFilePath)){
            return null;
        }
        // The untouched path, still carrying query and anchor, is what the running-mode-1 branch
        // hands to PlatformUtil. The stripped path is used for the key lookup and for File.
        String fOriginalPath = absViewFilePath;
        absViewFilePath = PdrUtil.stripAnchor(absViewFilePath);
        absViewFilePath = PdrUtil.stripQuery(absViewFilePath);
        // aRelatedPath is the app-relative path, the same form as the keys stored by
        // loadResourceKeys.
        String aRelatedPath = WebResUtil.getRelPath(absViewFilePath,_app);
        String appid = _app.obtainAppId();
        boolean isPAndL = false;
        //是否有key 的wap2app 模板资源
        boolean isTemplate = false;
        String key = null;
        //这里处理wap2app 的模板 小写 w2a e 为模板的key
        File originalFile = null;
        // A wap2app template file resolves to its template location and takes its key from the map
        // stored under the fixed template appid. Setting originalFile here skips the ordinary
        // app-key lookup below, even when no template key exists.
        if(WebResUtil.isWap2appTemplateFile(_app.getActivity(), aRelatedPath) && BaseInfo.isWap2AppAppid(appid)) {
            String w2aAppid = "__w2a__template__";
            Map<String, String> w2AKeys = EncryptedResourceManager.getInstance().getAppKeys(w2aAppid);
            String absFilePath = WebResUtil.handleWap2appTemplateFilePath(aRelatedPath);
            originalFile = new File(absFilePath);
            if(w2AKeys != null && w2AKeys.containsKey(aRelatedPath)){
                isTemplate = true;
                key = w2AKeys.get(aRelatedPath);
            }
        }
        // In running mode 1 the stream is opened through PlatformUtil from the original path
        // instead of from a File, except for template files.
        if(_app.obtainRunningAppMode() == 1){
            isPAndL = true;
        }
        //非模板资源
        if(originalFile == null){
            //具备加密的条件
            Map<String,String> keys = EncryptedResourceManager.getInstance().getAppKeys(appid);
            if(keys != null && keys.containsKey(aRelatedPath)){
                key = keys.get(aRelatedPath);
            }
            if(absViewFilePath.startsWith("file://")) {
                originalFile = new File(URI.create(absViewFilePath));
            } else {
                originalFile = new File(absViewFilePath);
            }
        }
        InputStream fis = null;
        InputStream reallyIs = null;
        if(originalFile != null || isPAndL){
            try {
                if(isPAndL && !isTemplate){
                    fis = PlatformUtil.getInputStream(fOriginalPath,0);
                }else if(originalFile != null && originalFile.exists()){
                    fis = new FileInputStream(originalFile);
                }
                // With a key, the whole stream is read into memory and decrypted. Without one, the
                // raw stream is returned as is, and the caller must close it.
                if(!TextUtils.isEmpty(key)){
                    byte[] byteData = null;
                    // Template files look in BaseInfo.mW2AE first, so a template decrypted once is
                    // served from memory afterwards.
                    if(isTemplate){
                        byteData = BaseInfo.mW2AE.get(aRelatedPath);
                    }
                    if(byteData == null){
                        DataInputStream in = new DataInputStream(fis);
                        byte[] reallyData = IOUtil.getBytes(in);
                        IOUtil.close(in);
                        //先解一次
                        byteData = (byte[])InvokeExecutorHelper.AesEncryptionUtil.invoke("decrypt",new Class[]{byte[].class,String.class,String.class},reallyData, key, KeyProvider.getAesIv());
                        if(byteData == null){
                            //再解一次
                            byteData = (byte[])InvokeExecutorHelper.AesEncryptionUtil.invoke("decrypt",new Class[]{byte[].class,String.class,String.class},reallyData, key, KeyProvider.getAesIv());
                        }
                        //这里处理 wap2app 的缓存
                        if(isTemplate && byteData != null){
                            BaseInfo.mW2AE.put(aRelatedPath,byteData);
                        }
                    } else {
                        // The cached bytes are served, so the source stream is not read.
                        IOUtil.close(fis);
                    }
                    // A failed decryption leaves byteData null, so reallyIs stays null and the
                    // method returns null rather than the encrypted bytes.
                    if(byteData != null)
                        reallyIs = new ByteArrayInputStream(byteData);
                }else {
                    reallyIs = fis;
                }
            } catch (FileNotFoundException e) {
                // Exceptions are logged and leave reallyIs null.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When a key existed but no stream was produced, the source file is copied into an
            // encry folder under the app's crash-logs directory.
            if((isPAndL || originalFile != null) && !TextUtils.isEmpty(key) && reallyIs == null){
                DHFile.copyFile(originalFile.getAbsolutePath(), BaseInfo.getCrashLogsPath(_app.getActivity())+ _app.obtainAppId() + "/encry");
            }
        }
        // Every call that passes the early checks also copies the app's manifest.json into the
        // same encry folder.
        DHFile.copyFile(BaseInfo.sCacheFsAppsPath + _app.obtainAppId() + "/www/manifest.json", BaseInfo.getCrashLogsPath(_app.getActivity())+ _app.obtainAppId() + "/encry");
        return reallyIs;
    }
}
