/*
 * Fills a vault camera folder with files named by every millisecond of the next two seconds, then
 * moves one photo into the vault and checks that VaultStorage.moveToVault takes a free name
 * instead of reusing a taken one. The photo's source must be gone, the folder must gain one entry
 * and the moved file must hold the photo's own bytes.
 */
package com.vellevel.securitytoday.privacysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.vellevel.securitytoday.privacysafe.storage.VaultStorage;
import com.vellevel.securitytoday.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Vault files are named by the millisecond: files moved in the same millisecond each keep their own. */
@RunWith(RobolectricTestRunner.class)
public class VaultStorageTest {

    @Test
    public void aVaultNameAlreadyTakenMovesOnToAFreeOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreStandIn.register();
        File folder = new File(CommonUtils.getSafeImagesDirectory(context), "Camera");
        folder.mkdirs();
        // every name of the next two seconds is taken
        long now = System.currentTimeMillis();
        // With now at 1000, the files 1000 through 2999 are created, so names drawn from the clock
        // during the move hit taken ones for as long as the two-second range lasts.
        for (long name = now; name < now + 2000; name++) {
            new File(folder, String.valueOf(name)).createNewFile();
        }
        // The photo's content is expected to be the text a.jpg, which the last assertion reads
        // back.
        File photo = MediaStoreStandIn.addMedia(context,
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg"), "image/jpeg", 1000);

        File target = VaultStorage.moveToVault(context, photo);

        assertFalse(photo.exists());
        // 2000 files made in advance plus the moved photo give 2001; a count of 2000 would mean a
        // taken name was overwritten.
        assertEquals(2001, folder.list().length);
        // The target must hold the photo's bytes, not the empty content of a file made in advance.
        assertEquals("a.jpg", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }
}
