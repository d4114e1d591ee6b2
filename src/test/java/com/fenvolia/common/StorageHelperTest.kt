/*
 * Exercises the storage helpers under Robolectric. They move the app's documents folder into a
 * folder under the public Documents directory, choose the save-folder suffix and check folders for
 * emptiness recursively. They also find storage volumes by name or path, parse document-provider
 * URIs and match persisted tree permissions. Each test builds the file layout, volumes or grants
 * it needs, then asserts on files, returned volumes or URIs.
 */
package com.fenvolia.common

import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so the directory is looked up from Environment each
     * time it is used.
     */
    private val publicDocuments get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)

    /**
     * Creates the named file below the receiver, making parent folders first, and writes its own
     * relative path as contents so a moved file can be identified by reading it.
     */
    private fun File.write(path: String) = File(this, path).apply { parentFile!!.mkdirs(); writeText(path) }

    @Test
    fun moveToSaveLocationMovesTheDocumentsFolderContents() {
        val documents = getDocumentsFolder(app)!!
        documents.write("a.txt")
        documents.write("sub/b.txt")

        // The move puts a.txt and sub/b.txt into Documents/AutoApps with their relative paths
        // kept, and leaves the source tree without files.
        assertTrue(moveToSaveLocation(app))

        val target = File(publicDocuments, "AutoApps")
        assertEquals("a.txt", File(target, "a.txt").readText())
        assertEquals("sub/b.txt", File(target, "sub/b.txt").readText())
        assertTrue(isEmptyRecursively(documents))
    }

    @Test
    fun moveContentsFailsForMissingSourceOrTargetOrEmptyFolder() {
        val source = File(app.cacheDir, "source")
        // The source folder does not exist yet, so the move reports failure.
        assertFalse(moveContents(source, File(app.cacheDir, "t")))
        source.mkdirs()
        // A null target fails even when the source exists.
        assertFalse(moveContents(source, null))
        // An existing but empty source also counts as failure, as there is nothing to move.
        assertFalse(moveContents(source, File(app.cacheDir, "t")))
    }

    @Test
    fun resetSaveFileLocationPicksTheSuffix() {
        // With no AutoApps folder in public Documents, no suffix is saved.
        resetSaveFileLocation(app)
        assertNull(getSavedSuffix())

        File(publicDocuments, "AutoApps").mkdirs()
        // Once AutoApps exists but is empty, the suffix becomes 2 and the move target is
        // AutoApps2. Once it holds a file, the suffix is cleared again.
        resetSaveFileLocation(app)
        assertEquals("2", getSavedSuffix())
        assertEquals(File(publicDocuments, "AutoApps2"), getMoveTargetFolder(app))

        File(publicDocuments, "AutoApps").write("kept.txt")
        resetSaveFileLocation(app)
        assertNull(getSavedSuffix())
    }

    @Test
    fun isEmptyRecursivelyLooksThroughNestedFolders() {
        val root = File(app.cacheDir, "root")
        File(root, "a/b").mkdirs()
        // A folder holding only empty subfolders counts as empty.
        assertTrue(isEmptyRecursively(root))
        root.write("a/b/c.txt")
        assertFalse(isEmptyRecursively(root))
    }

    @Test
    fun volumesAreFoundByNameAndPath() {
        val storageManager = app.getSystemService(StorageManager::class.java)
        // Clears the shadow's default volumes so only the two built here are known.
        shadowOf(storageManager).resetStorageVolumeList()
        val sd = StorageVolumeBuilder("sd", File("/storage/1234-ABCD"), "SD card", android.os.UserHandle.CURRENT, "mounted")
            .setIsPrimary(false).setIsRemovable(true).setFsUuid("1234-ABCD").build()
        val ejected = StorageVolumeBuilder("usb", File("/storage/USB"), "USB", android.os.UserHandle.CURRENT, "unmounted")
            .setIsPrimary(false).setFsUuid("USB").build()
        shadowOf(storageManager).addStorageVolume(sd)
        shadowOf(storageManager).addStorageVolume(ejected)

        // Only the mounted volume is listed; the unmounted USB volume is skipped.
        assertEquals(listOf(sd), getStorageVolumes(app).toList())
        assertSame(sd, findVolumeByName(app, "1234-ABCD"))
        // A file path resolves to the volume whose directory contains it.
        assertSame(sd, findVolumeByPath(app, "/storage/1234-ABCD/Music/a.mp3"))
        // Name lookup only sees listed volumes, so the unmounted one is not found by its uuid.
        assertNull(findVolumeByName(app, "USB"))
        assertNull(findVolumeByPath(app, "/storage/other"))
    }

    @Test
    fun treeAndDocumentUrisParseIntoVolumeAndPath() {
        // The encoded tree id primary%3ADownload%2Fa decodes to primary:Download/a, which splits
        // at the colon into volume primary and path Download/a.
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2Fa")
        val document = Uri.parse("content://com.android.externalstorage.documents/document/1234-ABCD%3AMusic")
        assertTrue(isTreeUri(tree))
        assertEquals(VolumeNameAndPath("primary", "Download/a"), tree.parseTreeUri())
        assertEquals("1234-ABCD:Music", document.parseDocumentVolume()!!.fullPath)
        // A document id without a colon yields no volume.
        assertNull(Uri.parse("content://com.android.externalstorage.documents/document/nocolon").parseDocumentVolume())
    }

    @Test
    fun persistedPermissionIsFoundByVolumeAndContainedPath() {
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload")
        app.contentResolver.takePersistableUriPermission(tree, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The primary volume maps to /storage/emulated/0, so a file inside Download matches the
        // grant on the Download tree.
        assertEquals(tree, findPersistedPermission(app, "/storage/emulated/0/Download/a.txt", "primary")!!.uri)
        assertNull(findPersistedPermission(app, "/storage/emulated/0/Download/a.txt", "1234-ABCD"))
        // Downloads shares the text prefix of Download but is not inside it, and it must not
        // match.
        assertNull(findPersistedPermission(app, "/storage/emulated/0/Downloads", "primary"))
    }
}
