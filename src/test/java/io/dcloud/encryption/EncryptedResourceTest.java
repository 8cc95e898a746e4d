/*
 * Checks EncryptedResourceManager: file reads that decrypt by per-file keys, the RSA-headed
 * decryptData format, key loading, and the cases where openResourceStream gives nothing. Each case
 * writes AES-CBC files with KeyProvider's IV under a fresh temporary apps folder. It then reads
 * them back through openResourceStream with a PageHost as the app.
 */
package io.dcloud.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.IOUtil;
import io.dcloud.feature.ad.PageHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's files lie in a www folder under BaseInfo.sCacheFsAppsPath; the input is encrypted
 * here, with the private key under src/test/resources.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedResourceTest {
    /**
     * Sixteen ASCII bytes, so AES-128.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * Each PageHost takes a new appid, so keys loaded in one case cannot leak into another case's
     * app.
     */
    private final PageHost mApp = new PageHost();
    private File mWww;

    @Before
    public void setUp() throws Exception {
        File apps = Files.createTempDirectory("apps").toFile();
        // The manager builds file locations from this path plus the appid plus "/www".
        BaseInfo.sCacheFsAppsPath = apps + "/";
        mWww = new File(apps, mApp.mAppId + "/www");
        mWww.mkdirs();
    }

    /**
     * Follows the format the reader expects: AES/CBC/PKCS5Padding with the shared IV. A
     * one-character text becomes one 16-byte block.
     */
    private static byte[] aes(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(KeyProvider.getAesIv().getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void keys(String appid, String resources) throws Exception {
        // Wraps the per-file map in the {resources: ...} object that loadResourceKeys reads.
        EncryptedResourceManager.loadResourceKeys(appid, new JSONObject("{resources:" + resources + "}"));
    }

    private String write(File dir, String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        // The absolute path is what open passes as the resource's location.
        return file.getAbsolutePath();
    }

    private String open(String path) throws Exception {
        InputStream in = EncryptedResourceManager.openResourceStream(path, mApp);
        // A null stream stays null, so the branch checks can compare the result directly.
        return in == null ? null : new String(IOUtil.getBytes(in), StandardCharsets.UTF_8);
    }

    @Test
    public void keysThenAnEncryptedFile() throws Exception {
        keys(mApp.mAppId, "{'js/a.js':{algorithm:'AES',key:'" + KEY + "'}}");
        // The "?v=2#top" suffix is removed before the key lookup and the file read, so a.js's key
        // still applies.
        assertEquals("var a = 1;", open(write(mWww, "js/a.js", aes("var a = 1;", KEY)) + "?v=2#top"));
        // With no key entry, the bytes are returned as written.
        assertEquals("<p>plain</p>", open(write(mWww, "b.html", "<p>plain</p>".getBytes())));
    }

    @Test
    public void decryptData() throws Exception {
        // The AES key, encrypted with the private half of key 0.
        byte[] der = Base64.getDecoder().decode(new String(getClass().getResourceAsStream("/private_key.b64").readAllBytes()).trim());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Encrypting with the private half means decryptData can recover the AES key with the
        // public key from KeyProvider.
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        byte[] block = rsa.doFinal(KEY.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // An eight-byte header in which bytes 5 and 6 hold the RSA block's length, high byte
        // first. For example, a 256-byte block gives 0x01, 0x00. The RSA block follows, then the
        // AES ciphertext.
        data.write(new byte[]{0x05, 0x0F, 0x35, 0x2B, 0, (byte) (block.length >> 8), (byte) block.length, 0});
        data.write(block);
        data.write(aes("secret text", KEY));
        byte[] bytes = data.toByteArray();
        assertEquals("secret text", EncryptedResourceManager.decryptData(mApp.mActivity, bytes));
        // Changing a single header byte makes decryptData give null rather than throw.
        bytes[3] = 0x2C;
        assertNull(EncryptedResourceManager.decryptData(mApp.mActivity, bytes));
    }

    @Test
    public void loadResourceKeysKeepsOnlyEntriesWithAlgorithmAndKey() throws Exception {
        // b.js lacks an algorithm and c.js is not an object, so only a.js is kept.
        keys("k1", "{'a.js':{algorithm:'AES',key:'k'},'b.js':{key:'k'},'c.js':'text'}");
        assertEquals(Map.of("a.js", "k"), EncryptedResourceManager.getInstance().getAppKeys("k1"));
        // A later load with no valid entry leaves the earlier keys in place instead of emptying
        // them.
        keys("k1", "{'d.js':{algorithm:'AES'}}");
        assertEquals(Map.of("a.js", "k"), EncryptedResourceManager.getInstance().getAppKeys("k1"));
    }

    @Test
    public void openResourceStreamBranches() throws Exception {
        // An empty path, a null app and a remote URL each give null before any file is touched.
        assertNull(EncryptedResourceManager.openResourceStream("", mApp));
        assertNull(EncryptedResourceManager.openResourceStream(mWww + "/a.js", null));
        assertNull(EncryptedResourceManager.openResourceStream("https://example.com/a.js", mApp));

        // A key that does not decrypt the file gives nothing.
        keys(mApp.mAppId, "{'a.js':{algorithm:'AES',key:'fedcba9876543210'},'m.js':{algorithm:'AES',key:'" + KEY + "'}}");
        // A wrong key fails the padding check, so null comes back instead of garbled text.
        assertNull(open(write(mWww, "a.js", aes("a", KEY))));

        // Running mode 1 reads through PlatformUtil.
        mApp.mRunningMode = 1;
        assertEquals("m", open(write(mWww, "m.js", aes("m", KEY))));
        mApp.mRunningMode = 0;

        // A wap2app template file with a template key is decrypted once, then served from memory.
        BaseInfo.sWap2AppAppids.add(mApp.mAppId);
        keys("__w2a__template__", "{'t.js':{algorithm:'AES',key:'" + KEY + "'}}");
        File template = new File(BaseInfo.sCacheFsAppsPath + "__w2a__template__/www");
        write(template, "t.js", aes("template", KEY));
        assertEquals("template", open(mWww + "/t.js"));
        // The file is replaced with plain text, yet the next read still gives the first
        // decryption, which proves the content is served from memory.
        assertTrue(new File(template, "t.js").delete());
        write(template, "t.js", "changed".getBytes());
        assertEquals("template", open(mWww + "/t.js"));
        // Served from memory, the template's file is not left open.
        int fds = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            open(mWww + "/t.js");
        }
        assertTrue(new File("/proc/self/fd").list().length < fds + 20);
    }
}
