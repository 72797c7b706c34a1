package avalon.clockvault.clockvault;

import java.io.File;

/**
 * Plain holder for a file entry. Nothing checks that the fields agree with each other.
 */
public class FileItem {
    public File file;
    public String extension;
    public String name;
    public String path;

    public FileItem(String name, String extension, String path, File file) {
        this.name = name;
        this.extension = extension;
        this.path = path;
        this.file = file;
    }
}
