/*
 * Checks three helpers of the base core library under Robolectric. AppSystem reads version data
 * from the manifest and creates folders under external storage. JsonUtil uses a shared Jackson
 * mapper. ZipUtil packs and unpacks archives. JsonUtil returns null on bad input instead of
 * throwing, and ZipUtil reports success as a boolean, so each test asserts those return values
 * directly.
 */
package com.neusoft.si.base.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.si.base.core.helper.AppSystem;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.base.core.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 29: AppSystem, JsonUtil and ZipUtil of the si base core library. */
@RunWith(RobolectricTestRunner.class)
public class BaseCoreTest {

    /**
     * A fresh temporary folder is made for each test and deleted afterwards, so archives and
     * unpacked files never leak between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Public fields let Jackson bind without accessors. The boxed Integer lets a missing balance
     * stay null rather than 0.
     */
    public static class Card {
        public String name;
        public Integer balance;
    }

    @Test
    public void appSystemReadsTheManifestAndMakesTheAppFolders() {
        Context ctx = RuntimeEnvironment.getApplication();
        // These values come from the version code and version name in the test manifest.
        assertEquals(2, AppSystem.getVersionCode(ctx));
        assertEquals("1.0.1", AppSystem.getVersionName(ctx));

        // The app path is a folder named after the package under the external storage root.
        // getAppDataPath and getDefAppPath create their sub-folders when called, which is why
        // isDirectory holds.
        File root = new File(Environment.getExternalStorageDirectory(), ctx.getPackageName());
        assertEquals(root, AppSystem.getAppPath(ctx));
        File data = AppSystem.getAppDataPath(ctx);
        assertEquals(new File(root, "data"), data);
        assertTrue(data.isDirectory());
        assertTrue(AppSystem.getDefAppPath(ctx, "down").isDirectory());
    }

    @Test
    public void jsonUtilEncodesDecodesAndGivesNullForBadInput() throws Exception {
        Card card = new Card();
        card.name = "si";
        String json = JsonUtil.encode(card);
        // JsonUtil omits null fields, so only the name is written.
        assertFalse("null fields are left out", json.contains("balance"));

        Card back = JsonUtil.decode(json, Card.class);
        assertEquals("si", back.name);
        assertNull(back.balance);
        // unknown fields are skipped
        assertEquals(Integer.valueOf(7), JsonUtil.decode("{\"balance\":7,\"other\":1}", Card.class).balance);
        List<Card> list = JsonUtil.decode("[{\"name\":\"a\"},{\"name\":\"b\"}]", new TypeReference<List<Card>>() {});
        assertEquals("b", list.get(1).name);
        // The JsonNode overload converts an already parsed tree. A small JSON integer comes back
        // as an Integer, so it equals the int 1.
        Map<String, Object> map = JsonUtil.decode(JsonUtil.om.readTree("{\"k\":1}"), new TypeReference<Map<String, Object>>() {});
        assertEquals(1, map.get("k"));

        // Both malformed text and a type mismatch (an array for a String field) come back as null
        // rather than raising an exception.
        assertNull(JsonUtil.decode("{not json", Card.class));
        assertNull(JsonUtil.decode("{\"name\":[1]}", new TypeReference<Card>() {}));
    }

    @Test
    public void zipUtilPacksAFolderAndUnpacksTheSameBytes() throws Exception {
        File src = tmp.newFolder("src");
        byte[] a = "first file".getBytes(StandardCharsets.UTF_8);
        // Unlike the short text file, this 10000-byte pattern of i*31 cut to a byte checks that
        // binary content comes through the round trip unchanged.
        byte[] b = new byte[10000];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i * 31);
        }
        Files.write(new File(src, "a.txt").toPath(), a);
        // The nested folder checks that relative paths under src are kept in the archive and
        // rebuilt on unpack.
        new File(src, "img").mkdirs();
        Files.write(new File(src, "img/b.bin").toPath(), b);

        File zip = new File(tmp.getRoot(), "out.zip");
        assertTrue(ZipUtil.doPackage(src, zip));

        File dest = tmp.newFolder("dest");
        assertTrue(ZipUtil.doUnpackageFull(zip, dest));
        assertArrayEquals(a, Files.readAllBytes(new File(dest, "a.txt").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dest, "img/b.bin").toPath()));
        // an archive with directory entries, as other tools write them
        File dirs = new File(tmp.getRoot(), "dirs.zip");
        // This archive is built directly with ZipOutputStream and includes a bare "doc/" directory
        // entry with no data. Unpacking has to accept that entry and still write doc/c.txt.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(dirs))) {
            z.putNextEntry(new ZipEntry("doc/"));
            z.putNextEntry(new ZipEntry("doc/c.txt"));
            z.write(a);
        }
        // It unpacks into the same dest folder, which already holds the earlier files.
        assertTrue(ZipUtil.doUnpackageFull(dirs, dest));
        assertArrayEquals(a, Files.readAllBytes(new File(dest, "doc/c.txt").toPath()));

        // a single-file archive unpacks to the given path; a missing archive is reported
        File one = new File(tmp.getRoot(), "one.zip");
        // The list overload packs just the given files, here one, with no folder walk.
        assertTrue(ZipUtil.doPackage(List.of(new File(src, "a.txt")), one));
        File target = new File(tmp.getRoot(), "x/one.txt");
        // The single entry is written to the target path even though its parent folder x does not
        // exist yet.
        assertTrue(ZipUtil.doUnpackageFile(one, target));
        assertArrayEquals(a, Files.readAllBytes(target.toPath()));
        // A missing archive gives false rather than an exception.
        assertFalse(ZipUtil.doUnpackageFull(new File(tmp.getRoot(), "missing.zip"), dest));
    }
}
