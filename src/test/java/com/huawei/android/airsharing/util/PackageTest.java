/*
 * Tests PackageInfoProperty, which reads a package's name, version name and version code either by
 * package name or from an archive path, and the rules it uses to compare two such records. It also
 * tests PackageCopy, which copies an assets folder into a target folder, including nested folders.
 * The folder test serves a zip built on the fly through a context wrapper, so a custom asset tree
 * can be copied. Failure cases check that every bad input returns false instead of throwing.
 */
package com.huawei.android.airsharing.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PackageInfoProperty and PackageCopy. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(PackageInfoProperty p) {
        // Joins the three fields so that one assertion checks all of them. A record that was never
        // filled shows as "null/null/0".
        return p.packageName + "/" + p.versionName + "/" + p.versionCode;
    }

    private static PackageInfoProperty prop(String name, String version, int code) {
        PackageInfoProperty p = new PackageInfoProperty();
        p.packageName = name;
        p.versionName = version;
        p.versionCode = code;
        return p;
    }

    @Test
    public void packageInfoByNameAndByArchive() {
        PackageInfoProperty own = new PackageInfoProperty().getPackageInfoByUri(app, app.getPackageName());
        assertEquals("com.huawei.shine.camerarc/1.0/1", text(own));
        // An unknown package leaves the returned record at its defaults.
        assertEquals("null/null/0", text(new PackageInfoProperty().getPackageInfoByUri(app, "no.such.pkg")));
        // the resource apk aapt built for this app is a real archive; the CameraRC.apk asset is not
        String built = new File("target/res/resources.ap_").getAbsolutePath();
        // Reading the archive by path gives the same three values as looking the package up by
        // name.
        assertEquals(text(own), text(new PackageInfoProperty().getPackageInfoByPath(app, built)));
        String asset = new File("src/main/assets/apk/CameraRC.apk").getAbsolutePath();
        // The asset cannot be read as a package, so the record stays at its defaults.
        assertEquals("null/null/0", text(new PackageInfoProperty().getPackageInfoByPath(app, asset)));
    }

    @Test
    public void compareRules() {
        // For the same name, a higher version code matches whatever the version name is. A lower
        // code never matches, and an equal code needs an equal version name, so "0.9" at code 2
        // fails.
        PackageInfoProperty base = prop("p", "1.0", 2);
        assertTrue(base.comparePackageInfoProperty(prop("p", "1.0", 2)));
        // An empty name in the argument or a null name in the receiver makes the comparison false.
        assertFalse(base.comparePackageInfoProperty(prop("", "1.0", 2)));
        assertFalse(prop(null, "1.0", 2).comparePackageInfoProperty(base));
        assertFalse(base.comparePackageInfoProperty(prop("p", "", 2)));
        assertFalse(base.comparePackageInfoProperty(prop("q", "1.0", 2)));
        assertFalse(base.comparePackageInfoProperty(prop("p", "9.9", 1)));
        assertTrue(base.comparePackageInfoProperty(prop("p", "0.1", 3)));
        assertFalse(base.comparePackageInfoProperty(prop("p", "0.9", 2)));
    }

    private byte[] appAsset() throws Exception {
        // The bundled asset is read fresh each time and used as the expected bytes for every
        // copied file.
        return app.getAssets().open("apk/CameraRC.apk").readAllBytes();
    }

    @Test
    public void copiesAppAssetFolder() throws Exception {
        File dir = tmp.newFolder();
        assertTrue(PackageCopy.copyAssetsDir(app, "apk", dir.getPath()));
        // The copy keeps the source folder's name inside the target, so the file ends up at
        // apk/CameraRC.apk.
        assertArrayEquals(appAsset(), Files.readAllBytes(new File(dir, "apk/CameraRC.apk").toPath()));
    }

    @Test
    public void copyFailuresAndSubFolders() throws Exception {
        String dir = tmp.newFolder().getPath();
        assertFalse(PackageCopy.copyAssetData(null, "apk/CameraRC.apk", dir));
        // A null context or a null folder name returns false instead of throwing.
        assertFalse(PackageCopy.copyAssetsDir(app, null, dir));
        // the asset's folder must exist in the target first
        assertFalse(PackageCopy.copyAssetData(app, "apk/CameraRC.apk", dir));
        // A target that is a file, not a folder, makes the copy fail.
        assertFalse(PackageCopy.copyAssetsDir(app, "apk", tmp.newFile().getPath()));
        new File(dir, "apk").mkdir();
        // Even once the folder exists, copying an asset that is missing returns false.
        assertFalse(PackageCopy.copyAssetData(app, "apk/missing", dir));

        // the app's CameraRC.apk in a folder and its sub-folder (Robolectric lists folders by their entries)
        File apk = new File(dir, "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"assets/rc/", "assets/rc/sub/", "assets/rc/a.apk",
                    "assets/rc/sub/b.apk"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Entries ending in "/" are folder markers and are written empty, while file
                // entries get the real asset bytes.
                zip.write(name.endsWith("/") ? new byte[0] : appAsset());
            }
        }
        AssetManager assets = new AssetManager();
        // This AssetManager reads only the zip, and the wrapper below returns it so that
        // PackageCopy lists and opens the zip's contents.
        assets.addAssetPath(apk.getPath());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Copying "rc" also goes down into "sub", so both files end up in the target.
        assertTrue(PackageCopy.copyAssetsDir(context, "rc", dir));
        assertArrayEquals(appAsset(), Files.readAllBytes(new File(dir, "rc/a.apk").toPath()));
        assertArrayEquals(appAsset(), Files.readAllBytes(new File(dir, "rc/sub/b.apk").toPath()));
    }
}
