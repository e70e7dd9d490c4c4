// Robolectric's Linux shadow opens every path with RandomAccessFile, which can't open a directory, so
// Os.open(directory, O_RDONLY) fails with EIO here where Android gives a descriptor (the app opens its
// draft directory to fsync it after a rename). This shadow answers a directory with a descriptor of
// its own; fsync and close of it are the instrumented no-ops. Other paths go to Robolectric's shadow.
package stubs.android

import java.io.File
import java.io.FileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLinux

@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
class ShadowLinuxDirectories : ShadowLinux() {
    @Implementation
    override fun open(path: String, flags: Int, mode: Int): FileDescriptor =
        if (File(path).isDirectory) FileDescriptor() else super.open(path, flags, mode)
}
